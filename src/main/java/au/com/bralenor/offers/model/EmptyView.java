/*
 * View whose caption joins its name and the requested type, ignoring media items.
 */
package au.com.bralenor.offers.model;

public class EmptyView extends View {
	
	private String name;
	
	public EmptyView(String name) {
		this.name = name;
	}
	
	@Override
	public String getCaption(String type) {
		return String.format("%s %s", name, type);
	}
}
