/*
 * Request body that sends the device id, push token, store number and notification flag along with
 * the request key.
 */
package au.com.bralenor.offers.model.requests;

import au.com.bralenor.offers.model.Request;

public class UpdateUserDeviceInfoRequest extends Request {

	public String DeviceId;
	public String DeviceNotificationToken;
	/**
	 * Boxed fields may be null, and Gson leaves null fields out of the JSON by default.
	 */
	public Integer StoreNo;
	public Boolean IsNotificationActive;
	
	public UpdateUserDeviceInfoRequest(String deviceId,
			String deviceNotificationToken, Integer storeNo,
			Boolean isNotificationActive, String country) {
		
		super(country);
		
		this.DeviceId = deviceId;
		this.DeviceNotificationToken = deviceNotificationToken;
		this.StoreNo = storeNo;
		this.IsNotificationActive = isNotificationActive;
	}
}
