/*
 * Response body with server messages and the list of online stores.
 */
package au.com.bralenor.offers.model.results;

import au.com.bralenor.offers.model.Store;

public class OnlineStoresResult {

	public String[] Messages;
	public Store[] Stores;
}
