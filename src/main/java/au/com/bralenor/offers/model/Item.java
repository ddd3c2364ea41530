package au.com.bralenor.offers.model;

/**
 * One home screen media entry of the HomescreenMedia answer. The field names are the JSON keys.
 */
public class Item {

	private String Url;
	private String MediaType;
	private String LastUpdated;
	private String Resolution;

	public String getUrl() {
		return Url;
	}

	public void setUrl(String url) {
		Url = url;
	}

	public String getMediaType() {
		return MediaType;
	}

	public void setMediaType(String mediaType) {
		MediaType = mediaType;
	}

	public String getLastUpdated() {
		return LastUpdated;
	}

	public void setLastUpdated(String lastUpdated) {
		LastUpdated = lastUpdated;
	}

	public String getResolution() {
		return Resolution;
	}
}
