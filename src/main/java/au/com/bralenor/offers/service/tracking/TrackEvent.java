/*
 * Posts analytics events to the service's TrackEvent endpoint. A TrackEvent holds the service base
 * URL, and execute builds a Request from the event type, device id, property map and stored
 * country, turns it into JSON and posts it. propertiesForOrderEvent supplies the property map for
 * order events.
 */
package au.com.bralenor.offers.service.tracking;

import android.content.Context;

import au.com.bralenor.offers.application.Cookies;

import com.koushikdutta.ion.Ion;

import java.util.HashMap;
import java.util.Map;

public class TrackEvent {

    public enum EventType {
        NOTIFICATION_OPENED,
        ORDER_NOW
    }

    private String url;

    public TrackEvent(String url) {
        this.url = url;
    }

    /**
     * The store number becomes its decimal string, so 101 is sent as "101". A null service method
     * or voucher code goes in as a null value, which HashMap accepts.
     */
    public static Map<String, String> propertiesForOrderEvent(int storeNo, String serviceMethod, String voucherCode) {
        Map<String, String> properties = new HashMap<>();
        properties.put("StoreNo", String.valueOf(storeNo));
        properties.put("ServiceMethod", serviceMethod);
        properties.put("VoucherCode", voucherCode);
        return properties;
    }

    /**
     * Posts the event with the stored country. The answer is not waited for.
     */
    public void execute(Context context, EventType eventType, String deviceId, Map<String, String> properties) {
        Ion.with(context)
                .load(url + "/json/TrackEvent")
                .setJsonObjectBody(new Request(eventType, deviceId, properties, Cookies.Country.get(context)).asJsonObject())
                .asString();
    }

    /**
     * The public field names become the JSON keys. AnalyticsTest expects "EventType", "DeviceId",
     * the property keys and a "Country" key, which comes from the base request built by
     * super(country).
     */
    public static class Request extends au.com.bralenor.offers.model.Request {
        public String EventType;
        public String DeviceId;
        public Map<String, String> Properties;

        public Request(TrackEvent.EventType eventType, String deviceId, Map<String, String> properties, String country) {
            super(country);
            // The constant's name is what gets sent, so NOTIFICATION_OPENED goes out as
            // "NOTIFICATION_OPENED", and renaming a constant changes the value on the wire.
            EventType = eventType.name();
            DeviceId = deviceId;
            Properties = properties;
        }
    }
}
