/*
 * Maps a service code to the URL used to reach it.
 */
package au.com.bralenor.offers.model;

public class ServiceLocation {
	
	public String ServiceCode;
	public String URL;
}
