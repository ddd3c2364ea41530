/*
 * Search response whose SearchResults list holds entries of this same type; the activity checks
 * its size and passes it on to the results screen.
 */
package au.com.bralenor.offers.delivery;

import au.com.bralenor.offers.model.Address;

import java.util.List;

public class DeliveryAddressSearchResult {

    public DeliveryAddressSearchResult() {
    }

    public Address Address;
    public List<DeliveryAddressSearchResult> SearchResults;

}
