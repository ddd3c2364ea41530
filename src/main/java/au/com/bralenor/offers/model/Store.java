/*
 * Serializable store with location and address; equality and hash code depend only on the store
 * number.
 */
package au.com.bralenor.offers.model;

import au.com.bralenor.offers.StringUtil;

import java.io.Serializable;

public class Store implements Serializable {
	
    public int StoreNo;
    public String StoreName;
    public double Latitude;
    public double Longitude;
    public Address Address;
    
    @Override
    public String toString() {
    	// Capitalized name for display, or null when the name is unset.
    	return StoreName == null ? null : StringUtil.capitalize(StoreName);
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (!(o instanceof Store)) return false;
        
        Store other = (Store)o;
        
        // Stores with the same number are equal even if their names or addresses differ.
        if(StoreNo != other.StoreNo) return false;
        
        return true;
    }
    
    @Override
    public int hashCode() {
        return StoreNo;
    }
}
