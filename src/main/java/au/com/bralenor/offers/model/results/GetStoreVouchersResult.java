/*
 * Response body listing a store's vouchers and the summaries returned with them.
 */
package au.com.bralenor.offers.model.results;

import au.com.bralenor.offers.model.Summary;
import au.com.bralenor.offers.model.Voucher;

import java.util.List;

public class GetStoreVouchersResult {

	public List<Voucher> Vouchers;
	public List<Summary> Summaries;
}
