/*
 * Wraps one named, app-private SharedPreferences file with string get, set and remove helpers.
 */
package com.galsarex.youcai.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceHelper {
    SharedPreferences preferences;

    public SharedPreferenceHelper(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    // "" when key is missing: MenuActivity compares with ""
    public String getPreference(String key) {
        return preferences.getString(key, "");
    }

    public void setPreference(String key, String value) {
        // commit writes synchronously, so a getPreference right after it sees the new value.
        preferences.edit().putString(key, value).commit();
    }

    public void removePreference(String key) {
        preferences.edit().remove(key).commit();
    }
}
