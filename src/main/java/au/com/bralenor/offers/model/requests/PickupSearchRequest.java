/*
 * Request body carrying the pickup search text beside the request key.
 */
package au.com.bralenor.offers.model.requests;

import au.com.bralenor.offers.model.Request;

public class PickupSearchRequest extends Request {

	public String SearchString;
	
	public PickupSearchRequest(String country) {
		super(country);
	}
}
