/*
 * Assembles order links from a base URL plus order, customer, delivery and campaign-tracking
 * values. Each public overload lists its key/value pairs in a fixed order and passes them to
 * buildQueryString, and the result is appended after a "?". The overloads differ only in which
 * groups of pairs they include: order fields alone, order plus utm_ tracking fields, order plus
 * customer and delivery address, or all three. Because empty values are dropped, callers can pass
 * null or "" for any string to omit that parameter.
 */
package au.com.bralenor.offers;

import au.com.bralenor.offers.model.Address;
import au.com.bralenor.offers.model.Customer;

import com.googlecode.totallylazy.Function1;
import com.googlecode.totallylazy.Pair;
import com.googlecode.totallylazy.Predicate;
import com.googlecode.totallylazy.Sequence;
import com.googlecode.totallylazy.Sequences;

import java.net.URLEncoder;

/**
 * Builds order URLs as baseUrl + "?" + query. Values are URL-encoded (UTF-8, a space becomes "+"),
 * so free text such as a name or delivery instructions stays one value.
 */
public class OrderUrlBuilder {
    /**
     * storepulseid is always present because String.valueOf never gives an empty string, even for
     * 0; with a null voucher code, method "Pickup" and store 123, the result is
     * base?servicemethod=Pickup&storepulseid=123.
     */
    public String getUrl(String baseUrl, int storeNumber, String voucherCode, String serviceMethod) {
        Sequence<Pair<String, String>> parameters =
                Sequences.sequence(
                        Pair.pair("vc", voucherCode),
                        Pair.pair("servicemethod", serviceMethod),
                        Pair.pair("storepulseid", String.valueOf(storeNumber)));
        String queryString = buildQueryString(parameters);
        return baseUrl + "?" + queryString;
    }

    /**
     * Adds five utm_ pairs after the three order fields; in this overload storeNumber comes before
     * voucherCode in the parameter list, unlike the two customer overloads.
     */
    public String getUrl(String baseUrl, int storeNumber, String voucherCode, String serviceMethod, String utmSource, String utmCampaign, String utmMedium, String utmContent, String utmterm) {
        Sequence<Pair<String, String>> parameters =
                Sequences.sequence(
                        Pair.pair("vc", voucherCode),
                        Pair.pair("servicemethod", serviceMethod),
                        Pair.pair("storepulseid", String.valueOf(storeNumber)),
                                Pair.pair("utm_source", utmSource),
                                Pair.pair("utm_campaign", utmCampaign),
                                Pair.pair("utm_medium", utmMedium),
                                Pair.pair("utm_content", utmContent),
                                Pair.pair("utm_term", utmterm)
                );
        String queryString = buildQueryString(parameters);
        return baseUrl + "?" + queryString;
    }

    /**
     * Sends the customer's contact details and delivery address under customer.* keys. customer
     * and deliveryAddress are dereferenced directly, so they must be non-null, although any of
     * their fields may be null or empty and will then be left out.
     */
    public String getUrl(String baseUrl, String voucherCode, String serviceMethod, int storeNumber, Customer customer, Address deliveryAddress, String deliveryInstructions) {
        Sequence<Pair<String, String>> parameters =
                Sequences.sequence(
                        // Order details
                        Pair.pair("vc", voucherCode),
                                Pair.pair("servicemethod", serviceMethod),
                                Pair.pair("storepulseid", String.valueOf(storeNumber)),
                                // Customer details
                                Pair.pair("customer.Name", customer.name),
                                Pair.pair("customer.Phone", customer.phoneNumber),
                                Pair.pair("customer.Email", customer.email),
                                // Customer address
                                Pair.pair("customer.UnitNo", deliveryAddress.UnitNo),
                                Pair.pair("customer.StreetNo", deliveryAddress.StreetNo),
                                Pair.pair("customer.Street", deliveryAddress.StreetName),
                                Pair.pair("customer.Suburb", deliveryAddress.Suburb),
                                Pair.pair("customer.State", deliveryAddress.State),
                                Pair.pair("customer.PostCode", deliveryAddress.PostalCode),
                                // Additional data
                                Pair.pair("customer.deliveryInstructions", deliveryInstructions)
                );
        String queryString = buildQueryString(parameters);
        return baseUrl + "?" + queryString;
    }

    /**
     * Combines the customer overload and the utm overload, with the tracking pairs placed after
     * delivery instructions.
     */
    public String getUrl(String baseUrl, String voucherCode, String serviceMethod, int storeNumber, Customer customer, Address deliveryAddress, String deliveryInstructions, String utmSource, String utmCampaign, String utmMedium, String utmContent, String utmterm) {
        Sequence<Pair<String, String>> parameters =
                Sequences.sequence(
                        // Order details
                                Pair.pair("vc", voucherCode),
                                Pair.pair("servicemethod", serviceMethod),
                                Pair.pair("storepulseid", String.valueOf(storeNumber)),
                                // Customer details
                                Pair.pair("customer.Name", customer.name),
                                Pair.pair("customer.Phone", customer.phoneNumber),
                                Pair.pair("customer.Email", customer.email),
                                // Customer address
                                Pair.pair("customer.UnitNo", deliveryAddress.UnitNo),
                                Pair.pair("customer.StreetNo", deliveryAddress.StreetNo),
                                Pair.pair("customer.Street", deliveryAddress.StreetName),
                                Pair.pair("customer.Suburb", deliveryAddress.Suburb),
                                Pair.pair("customer.State", deliveryAddress.State),
                                Pair.pair("customer.PostCode", deliveryAddress.PostalCode),
                                // Additional data
                                Pair.pair("customer.deliveryInstructions", deliveryInstructions),
                                Pair.pair("utm_source", utmSource),
                                Pair.pair("utm_campaign", utmCampaign),
                                Pair.pair("utm_medium", utmMedium),
                                Pair.pair("utm_content", utmContent),
                                Pair.pair("utm_term", utmterm)
                );
        String queryString = buildQueryString(parameters);
        return baseUrl + "?" + queryString;
    }

    /**
     * Drops every pair whose value is null or "". Each remaining pair becomes key=value with the
     * value URL-encoded, and the pairs are joined with "&".
     */
    private String buildQueryString(Sequence<Pair<String, String>> parameters) {
        String queryString = parameters
                .filter(new Predicate<Pair<String, String>>() {
                            @Override
                            public boolean matches(Pair<String, String> parameter) {
                                // The null test must come first because isEmpty on a null value
                                // would throw; a value made only of spaces is kept, e.g. " " is
                                // sent as "+".
                                return parameter.getValue() != null && !parameter.getValue().isEmpty();
                            }
                        })
                .map(new Function1<Pair<String, String>, String>() {
                         @Override
                         public String call(Pair<String, String> parameter) throws Exception {
                             // Only the value is encoded; keys are written as given, which the
                             // fixed keys above allow because they contain only letters, dots and
                             // underscores.
                             return parameter.getKey() + "=" + URLEncoder.encode(parameter.getValue(), "UTF-8");
                         }
                     }
                )
                .toString("&");
        return queryString;
    }
}
