/*
 * Application, version, country and culture values sent with requests; a null or empty country
 * keeps the default.
 */
package au.com.bralenor.offers.model;

import au.com.bralenor.offers.StringUtil;

public class RequestKey {
	
	public String Application = "androidOffers";
	public String Version = "2.4";
	public String Country = "AU";
	public String Culture = "en";
	
	public RequestKey(String country) {
		if(!StringUtil.isNullOrEmpty(country))
			Country = country;
	}
}
