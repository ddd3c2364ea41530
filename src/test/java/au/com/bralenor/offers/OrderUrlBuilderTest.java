/*
 * Checks the query strings that both getUrl overloads of OrderUrlBuilder append to a base URL. The
 * short form takes a voucher and a store. The long form adds customer, address, a delivery note
 * and, optionally, tracking fields.
 */
package au.com.bralenor.offers;

import au.com.bralenor.offers.model.Address;
import au.com.bralenor.offers.model.Customer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The order URLs: parameters in a fixed order, those without a value left out, values URL-encoded. */
public class OrderUrlBuilderTest {

    @Test
    public void leavesOutEmptyValuesAndKeepsTheOrder() {
        OrderUrlBuilder builder = new OrderUrlBuilder();
        // The empty last argument adds no parameter, leaving vc and then storepulseid.
        assertEquals("http://s/order?vc=ABC&storepulseid=101", builder.getUrl("http://s/order", 101, "ABC", ""));

        Customer customer = new Customer();
        customer.name = "Ann";
        customer.email = "";
        Address address = new Address();
        address.StreetNo = "5";
        address.StreetName = "Coxs";
        address.Suburb = "Ryde";
        address.PostalCode = "2112";
        // The empty email and the null and empty tracking arguments add no parameters. Every other
        // parameter keeps its fixed place.
        assertEquals("http://s/delivery?vc=Zx9&servicemethod=Delivery&storepulseid=101&customer.Name=Ann"
                        + "&customer.StreetNo=5&customer.Street=Coxs&customer.Suburb=Ryde&customer.PostCode=2112"
                        + "&customer.deliveryInstructions=Gate&utm_source=offersapp&utm_medium=referral&utm_term=T",
                builder.getUrl("http://s/delivery", "Zx9", "Delivery", 101, customer, address, "Gate",
                        "offersapp", null, "referral", "", "T"));

        customer.name = "Ann & Bo";
        // Values are form-encoded: a space becomes "+", and "+", "&", "=", "#" and "?" become %2B,
        // %26, %3D, %23 and %3F. The shorter overload adds no tracking parameters.
        assertEquals("http://s/delivery?vc=a%2Bb%3D&servicemethod=Delivery&storepulseid=101&customer.Name=Ann+%26+Bo"
                        + "&customer.StreetNo=5&customer.Street=Coxs&customer.Suburb=Ryde&customer.PostCode=2112"
                        + "&customer.deliveryInstructions=Gate+%232%3F+x%3Dy",
                builder.getUrl("http://s/delivery", "a+b=", "Delivery", 101, customer, address, "Gate #2? x=y"));
    }
}
