/*
 * Screen definition with tagged captions and input fields, each found by a linear scan that
 * returns the first match or null.
 */
package au.com.bralenor.offers.model;

public class View {
	
	public String ViewCode;
	public MediaItem[] MediaItems;
	public Field[] Fields;
	
	public String getCaption(String type) {
		for(MediaItem mediaItem : MediaItems) {
			if(type.equals(mediaItem.Tag))
				return mediaItem.Text;
		}
		
		return null;
	}
	
	public Field getField(String fieldCode) {
		for(Field field : Fields) {
			if(fieldCode.equals(field.FieldCode))
				return field;
		}
		
		return null;
	}
}
