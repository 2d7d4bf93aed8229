/*
 * Stores the app Settings object as one JSON string in the "pref" SharedPreferences under a given
 * key. Gson is used with the same date pattern for saving and loading, so Date values round-trip.
 */
package app.belrania.ro.helpers;

import android.app.Activity;
import android.content.SharedPreferences;

import app.belrania.ro.core.Constants;
import app.belrania.ro.models.Settings;

import com.google.gson.GsonBuilder;

public class SettingsHelper {

    public static void saveToSharedPreferences (Settings settings, String key, Activity activity) {
        SharedPreferences sp = activity.getSharedPreferences("pref", Activity.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putString(key, new GsonBuilder().setDateFormat("EEE MMM d HH:mm:ss z yyyy").create().toJson(settings));
        // apply() writes to disk in the background; the in-memory preferences update at once.
        spe.apply();
    }

    public static Settings settingsFromSharedPreferences (String key, Activity activity) {
        Settings settings = null;
        try {
            settings = new GsonBuilder().setDateFormat("EEE MMM d HH:mm:ss z yyyy").create().fromJson(activity.getSharedPreferences("pref", Activity.MODE_PRIVATE).getString(key,""), Settings.class);
        } catch (Exception e) {}
        // A missing key, an empty string or unparsable JSON all produce a fresh Settings. That
        // fresh object is saved under Constants.kSettings whatever key was passed in.
        if (settings == null) {
            settings = new Settings();
            SettingsHelper.saveToSharedPreferences(settings, Constants.kSettings, activity);
        }
        return settings;
    }

}
