/*
 * Serializable address whose methods join its public fields into display strings for a store.
 */
package au.com.bralenor.offers.model;

import java.io.Serializable;

public class Address implements Serializable {
	
	public String StreetName;
	
    public String StreetNo;
    
    public String UnitNo;
    
    public String Suburb;
    public String State;
    public String PostalCode;
    
    /**
     * Omits unit, number and postcode.
     */
    public String getDescription() {
    	return String.format("%s %s %s", StreetName, Suburb, State);
    }
    
    public String unitStreetNumberAndName() {
    	StringBuilder sb = new StringBuilder();
    	
    	// The unit prefix appears only when both parts are set, e.g. unit 3 and number 12 give
    	// 3/12.
    	if(UnitNo != null && StreetNo != null)
    		sb.append(String.format("%s/%s", UnitNo, StreetNo));
    	else
    		sb.append(String.format("%s", StreetNo));
    	
    	sb.append(" ");
    	sb.append(StreetName);
    	
    	return sb.toString();
    }
    
    public String suburbStateAndPostCode() {
    	StringBuilder sb = new StringBuilder();
    	
    	sb.append(Suburb);
    	
    	// State and postcode are optional; each is preceded by a space only when present.
    	if(State != null) {
    		sb.append(" ");
    		sb.append(State);
    	}
    	
    	if(PostalCode != null) {
    		sb.append(" ");
    		sb.append(PostalCode);
    	}
    	
    	return sb.toString();
    }
}
