/*
 * Small string helpers: capitalize title-cases text word by word, and isNullOrEmpty treats null
 * and "" the same.
 */
package au.com.bralenor.offers;

public class StringUtil {
    public static String capitalize( String text ) {
        StringBuilder result = new StringBuilder();
        boolean makeNextCharCapital = true;
        for ( char c : text.toCharArray() ) {
            c = makeNextCharCapital ? Character.toUpperCase( c ) : Character.toLowerCase( c );
            result.append( c );
            // A space, apostrophe, hyphen or slash makes the next character upper case and every
            // other character lower case, e.g. "o'NEIL-smith" becomes "O'Neil-Smith".
            makeNextCharCapital = " '-/".indexOf( c ) >= 0;
        }
        return result.toString();
    }

    public static boolean isNullOrEmpty( String value ) {
        return value == null || value.equals( "" );
    }
}
