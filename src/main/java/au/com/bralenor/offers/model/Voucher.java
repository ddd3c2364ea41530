/*
 * Serializable voucher with code, description, content and disclaimer, grouped with summaries
 * through its service method.
 */
package au.com.bralenor.offers.model;

import java.io.Serializable;

public class Voucher implements Serializable, IHasServiceMethod {
	
	public String ServiceMethod;
	public boolean IsRestricted;
	public String VoucherCode;
	public String Description;
	public String Content;
	public String Disclaimer;
	
	@Override
	public String getServiceMethod() {
		return this.ServiceMethod;
	}
}
