/*
 * Holds a list of vouchers, keeping the reference it was given.
 */
package au.com.bralenor.offers.model;

import java.util.List;

public class VoucherList {
	
	public List<Voucher> vouchers;
	
	public VoucherList(List<Voucher> vouchers) {
		this.vouchers = vouchers;
	}
}
