package au.com.bralenor.offers.model.results;

import au.com.bralenor.offers.model.EmptyView;
import au.com.bralenor.offers.model.View;

public class GetNavigationGraphResult {
	
	public View[] Views;
	
	/**
	 * Never returns null, and the first View with an exact ViewCode match wins. Views must be
	 * non-null.
	 */
	public View getView(String viewCode) throws Exception {
		for(View view : Views) {
			if(viewCode.equals(view.ViewCode))
				return view;
		}
		
		// Unknown view codes fall back to a placeholder view
		return new EmptyView(viewCode);
	}
}
