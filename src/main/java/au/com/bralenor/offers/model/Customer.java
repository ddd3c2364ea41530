/*
 * Serializable holder of a customer's name, phone number and email.
 */
package au.com.bralenor.offers.model;

import java.io.Serializable;

public class Customer implements Serializable {
	
	public String name;
	public String phoneNumber;
	public String email;
}
