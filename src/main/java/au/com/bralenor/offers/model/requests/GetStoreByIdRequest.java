/*
 * Request body asking for one store by number, alongside the shared request key.
 */
package au.com.bralenor.offers.model.requests;

import au.com.bralenor.offers.model.Request;

public class GetStoreByIdRequest extends Request {

	public int StoreNumber;

	public GetStoreByIdRequest(String country, int storeNumber) {
		super(country);

		StoreNumber = storeNumber;
	}
}
