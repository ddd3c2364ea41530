/*
 * Service method and content pair, with a comparator that orders summaries by service method text.
 */
package au.com.bralenor.offers.model;

import java.util.Comparator;

public class Summary implements IHasServiceMethod {

	public static final Comparator<Summary> BY_SERVICE_METHOD = new Comparator<Summary>() {

		@Override
		public int compare(Summary a, Summary b) {
			// Uses String natural order, so both summaries need a non-null service method.
			return a.ServiceMethod.compareTo(b.ServiceMethod);
		}
	};
	
	public String ServiceMethod;
	public String Content;
	
	public Summary(String serviceMethod, String content) {
		this.ServiceMethod = serviceMethod;
		this.Content = content;
	}
	
	@Override
	public String getServiceMethod() {
		return this.ServiceMethod;
	}
}
