/*
 * Response listing service locations; each getter returns the URL whose service code matches a
 * fixed name, through one shared linear search.
 */
package au.com.bralenor.offers.model.results;

import au.com.bralenor.offers.model.ServiceLocation;

public class ServiceLocationsResult {
	
	public ServiceLocation[] ServiceLocations;
	public String[] Messages;

	public String getStoreLocatorUrl() {
		return getService("StoreLocator");
	}
	
	public String getAllStoreLocatorUrl() {
		return getService("StoreListingAll");
	}
	
	public String getHomescreenMediaUrl() {
		return getService("HomescreenMedia");
	}
	
	public String getNavigationGraphUrl() {
		return getService("NavigationGraph");
	}
	
	public String getStoreInfoUrl() {
		return getService("StoreInfo");
	}

	/**
	 * Same lookup for the voucher, customer service, pricing and tracking codes.
	 */
	public String getVoucherViewUrl() { return getService("VoucherView"); }
	public String getCustomerServiceUrl() { return getService("CustomerService"); }
	public String getPricingServiceUrl() { return getService("Pricing"); }
	public String getTrackingUrl() { return getService("Tracking"); }

	/**
	 * Returns the first matching URL, so a duplicated code resolves to its earliest entry; an
	 * unknown code yields null.
	 */
	private String getService(String name) {
		for(ServiceLocation serviceLocation : ServiceLocations) {
			if(name.equals(serviceLocation.ServiceCode))
				return serviceLocation.URL;
		}

		return null;
	}
}
