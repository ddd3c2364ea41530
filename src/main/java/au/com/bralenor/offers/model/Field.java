/*
 * Input field constraints plus tagged media texts; getMediaItem returns the first matching tag's
 * text, or null when none match.
 */
package au.com.bralenor.offers.model;

public class Field {
	
	public String FieldCode;
	public Boolean IsMandatory;
	public MediaItem[] MediaItems;
	public Integer MaxLength;
	public Integer MinLength;
	public String RegularExpression;
	
	public String getMediaItem(String type) {
		for(MediaItem mediaItem : MediaItems) {
			if(type.equals(mediaItem.Tag))
				return mediaItem.Text;
		}
		
		return null;
	}
}
