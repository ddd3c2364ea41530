/*
 * Voucher request body; the constructor sets only the country, leaving store and device unset.
 */
package au.com.bralenor.offers.model.requests;

import au.com.bralenor.offers.model.Request;

public class GetStoreVouchersRequest extends Request {
	
	public int StoreNumber;
	public String DeviceId;
	
	public GetStoreVouchersRequest(String country) {
		super(country);
	}
}
