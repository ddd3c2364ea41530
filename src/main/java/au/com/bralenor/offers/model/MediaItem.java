/*
 * Tag and text pair, looked up by tag in views and fields.
 */
package au.com.bralenor.offers.model;

public class MediaItem {

	public String Tag;
	public String Text;
}
