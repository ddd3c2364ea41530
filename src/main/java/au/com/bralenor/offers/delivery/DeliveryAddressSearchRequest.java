/*
 * Request body for an address search that adds a SearchString to the country-bearing base Request.
 */
package au.com.bralenor.offers.delivery;

import au.com.bralenor.offers.model.Request;

public class DeliveryAddressSearchRequest extends Request {
    public DeliveryAddressSearchRequest(String country) {
        super(country);
    }

    public String SearchString;
}
