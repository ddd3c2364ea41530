/*
 * Checks that a Cookie stores a Store under its key in the Constants.PREFERENCES preferences, so
 * another Cookie with the same key reads the same value back. It also checks that a cleared value,
 * a null value or a value that cannot be read as a Store all count as unset.
 */
package au.com.bralenor.offers.application;

import au.com.bralenor.offers.AppTestBase;
import au.com.bralenor.offers.model.Store;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CookieTest extends AppTestBase {

    @Test
    public void cookieKeepsJsonAndReadsClearedNullOrUnreadableAsUnset() {
        Cookie<Store> cookie = new Cookie<>("store", Store.class);
        assertFalse(cookie.isSet(app));
        Store store = new Store();
        store.StoreNo = 101;
        store.StoreName = "NORTH RYDE";
        cookie.set(store, app);
        assertTrue(cookie.isSet(app));
        assertEquals("NORTH RYDE", cookie.get(app).StoreName);
        // A fresh Cookie with the same key sees store 101, so the value lives in preferences and
        // not in the instance.
        assertEquals(101, new Cookie<>("store", Store.class).get(app).StoreNo);

        cookie.clear(app);
        assertFalse(cookie.isSet(app));
        cookie.set(null, app);
        assertNull(cookie.get(app));
        // A JSON array is written where a Store object is expected, and isSet must then answer
        // false.
        app.getSharedPreferences(Constants.PREFERENCES, 0).edit().putString("store", "[101]").commit();
        assertFalse(cookie.isSet(app));
    }
}
