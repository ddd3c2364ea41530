/*
 * Typed wrapper around one entry in the app's private "preferences" SharedPreferences file,
 * storing the value as Gson JSON under the cookie's name. get returns null when the entry is
 * missing, empty or cannot be parsed, and isSet only checks for that null. clear writes "" instead
 * of removing the key, so a cleared cookie reads back as unset.
 */
package au.com.bralenor.offers.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

public class Cookie<T> {
    private String name;
    private Class<T> tClass;

    public static final String TAG = "Cookie";

    public Cookie( String name, Class<T> tClass ) {
        this.name = name;
        this.tClass = tClass;
    }

    public boolean isSet( Context ctx ) {
        return get(ctx) != null;
    }

    public T get( Context ctx ) {
        SharedPreferences settings = ctx.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE);
        String serializedObject = settings.getString(name, "");
        return "".equals(serializedObject) ? null : deserialize(serializedObject);
    }

    private T deserialize( String serializedObject ) {
        T result = null;
        try {
            // A parse failure is logged and turned into null, so callers cannot tell corrupt data
            // from an unset cookie.
            result = new Gson().fromJson(serializedObject, tClass);
        } catch (Exception ex) {
            Log.e(TAG, "Can't read " + name + " from preferences.", ex);
        }
        return result;
    }

    public void set( T value, Context ctx ) {
        SharedPreferences settings = ctx.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Gson writes a null value as "null", which fromJson reads back as null, so set(null) also
        // leaves the cookie unset.
        editor.putString(name, new Gson().toJson(value));
        // commit writes synchronously on the calling thread before returning.
        editor.commit();
    }

    public void clear( Context ctx ) {
        SharedPreferences settings = ctx.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(name, "");
        editor.commit();
    }
}
