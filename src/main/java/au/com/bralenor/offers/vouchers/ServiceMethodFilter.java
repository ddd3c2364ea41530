/*
 * Predicate that matches an IHasServiceMethod whose service method equals the given string,
 * ignoring case. The constructor rejects null. An item that returns null from getServiceMethod
 * never matches.
 */
package au.com.bralenor.offers.vouchers;

import au.com.bralenor.offers.model.IHasServiceMethod;

import com.googlecode.totallylazy.Predicate;

public class ServiceMethodFilter implements Predicate<IHasServiceMethod> {

	private final String serviceMethod;

	public ServiceMethodFilter(String serviceMethod) {
		if (serviceMethod == null)
            throw new IllegalArgumentException("service method can not be null");
		this.serviceMethod = serviceMethod;
	}

	@Override
	public boolean matches(IHasServiceMethod iHasServiceMethod) {
		return this.serviceMethod.equalsIgnoreCase(iHasServiceMethod.getServiceMethod());
	}
	
}
