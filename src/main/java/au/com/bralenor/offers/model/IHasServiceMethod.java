/*
 * Lets Voucher and Summary objects expose their service method through one type.
 */
package au.com.bralenor.offers.model;

public interface IHasServiceMethod {

	String getServiceMethod();
}
