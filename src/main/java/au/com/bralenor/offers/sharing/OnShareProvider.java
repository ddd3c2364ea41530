package au.com.bralenor.offers.sharing;

/**
 * Lets a SharingActivity share a voucher instead of its general text.
 */
public interface OnShareProvider {

    boolean shouldShareVoucher();

    String getVoucherCode();

    String getVoucherDescription();
}
