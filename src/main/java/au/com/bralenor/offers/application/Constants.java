/*
 * Shared string keys and integer codes used across the app: preference and cookie names, intent
 * extra and fragment tag names, fixed utm tracking values, and small integer codes for slide
 * animations, result status and home-screen media messages. Keys that name stored cookies must
 * stay unchanged, or values saved under the old key can no longer be found.
 */
package au.com.bralenor.offers.application;

public class Constants {
	public static final String FROM_NOTIFICATION = "FromNotification";
	public static final String PREFERENCES = "preferences";
	public static final String APP_NAME = "androidOffers";
	public static final String UTM_SOURCE = "offersapp";
	public static final String UTM_CAMPAIGN = "androidOffers";
	public static final String UTM_MEDIUM = "referral";
	public static final String REGISTERED = "registered";
	public static final String VOUCHERS = "Vouchers";
	public static final String VOUCHER_CODE = "VoucherCode";
	public static final String SELECTED_STORE = "SelectedStore";
	public static final String SERVICE_METHOD = "ServiceMethod";
	public static final String VOUCHER = "Voucher";
	public static final String DELIVERY_STORE = "DeliveryStore";
	public static final String STORE_NUMBER = "StoreNumber";
	public static final String DELIVERY_INSTRUCTIONS = "DeliveryInstructions";
	public static final String ENCRYPTED_VOUCHER_CODE = "EncryptedVoucherCode";
	public static final String VOUCHER_PAGER_FRAGMENT = "VoucherPagerFragment";
	public static final String Location = "LocationPermission";
	public static final String DEFAULT_STORE = "defaultStore";
	public static final String ANDROID_ID = "AndroidId";
	public static final String FRAGMENT_CONTAINER = "FragmentContainer";
	public static final String BACK_FRAGMENT = "BackFragment";
	public static final String STORE = "Store";
	public static final String VIEW = "view";
	public static final String DELIVERY = "Delivery";
	public static final String PICKUP = "Pickup";
	public static final String ADDRESS = "Address";
	public static final String ACCEPTS_VOUCHER = "AcceptsVoucher";
	public static final String IN_APP_BROWSING_EXTRA = "InAppOLOUrl";
	public static final String IN_APP_BROWSING = "InAppOLO";
	public static final String CUSTOMER = "customer";
	public static final String DELIVERY_ADDRESS = "deliveryAddress";
	public static final String COUNTRY = "Country";
	public static final int FADE_IN_TIME = 700; //miliseconds
	public static final String LastMediaUpdate = "LastMediaUpdate";
	public static final String CachedMediaType = "CachedMediaType";
	public static final String CachedMediaUrl = "CachedMediaUrl";
	public static final String HOMESCREEN_VIDEO = "video";
	public static final String HOMESCREEN_IMAGE = "image";
	public static final String OLO_DEEP_LINK_SOURCE = "from-offers-menu";
	public static final String OFFERS_EXTRA_STRING_DATA = "offers-extra-string-data";
	public static final String OFFERS_EXTRA_NUM_DATA = "offers-extra-num-data";
	public static final String OFFERS_ORDERS_URL = "offers-orders-url";
	public static final int TIME_TO_RESET = 1;
	/**
	 * 1 * 1000 * 60 * 60 * 12 = 43,200,000 ms, which is 12 hours per unit of TIME_TO_RESET; int
	 * arithmetic stays in range only while TIME_TO_RESET is at most 49.
	 */
	public static final int RESET_TIME_OUT = (TIME_TO_RESET * 1000 * 60 * 60 * 12);
	public static final int HOMESCREEN_VIDEO_DOWNLOADED = 1;
	public static final int HOMESCREEN_MEDIA_RESPONSE_EVALUATED = 2;
	/**
	 * Animation codes passed to BaseActivity.launchActivity, as MyWebViewClient does with
	 * SLIDE_LEFT_TO_RIGHT.
	 */
	public static final int SLIDE_DEFAULT = 0;
	public static final int SLIDE_LEFT_TO_RIGHT = 1;
	public static final int SLIDE_RIGHT_TO_LEFT = 2;
	public static final int SUCCESS = 0;
	public static final int FAILURE = -1;
}
