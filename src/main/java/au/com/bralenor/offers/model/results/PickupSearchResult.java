/*
 * Pickup search result shaped like a store, possibly with nested results; toStore copies its
 * fields into a new Store.
 */
package au.com.bralenor.offers.model.results;

import au.com.bralenor.offers.model.Address;
import au.com.bralenor.offers.model.Store;

import java.util.List;

public class PickupSearchResult {
	
	public int StoreNo;
	public String StoreName = "";
	
	public double Latitude;
	public double Longitude;
	
	public Address Address;
	
	public List<PickupSearchResult> SearchResults;
	
	public Store toStore() {
		Store store = new Store();
		
		store.StoreNo = this.StoreNo;
		store.StoreName = this.StoreName;
		// The address object is shared with the new store, not copied.
		store.Address = this.Address;
		store.Latitude = this.Latitude;
		store.Longitude = this.Longitude;
		
		return store;
	}
}
