/*
 * Gson target for the JSON message of a "ui.link.open" command; it carries only href.
 */
package au.com.bralenor.offers.vouchers;

public class Link {
	public String href;
}
