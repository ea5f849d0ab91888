/*
 * Handles a change to a list preference on a widget settings screen. It shows the chosen entry's
 * label as the summary, then records the chosen entry value for one widget id in a JSON map in the
 * default shared preferences. After that it broadcasts an update to LiveViewWidgetProvider for
 * that widget. The four-argument overload first stores the widget id and context in fields that
 * the standard two-argument handler then uses. Preferences that are not lists are accepted without
 * side effects.
 */
package com.quatefen.piko.models;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.quatefen.piko.services.LiveViewWidgetProvider;

import java.util.HashMap;

public class PreferenceChangeListenerCustom implements Preference.OnPreferenceChangeListener {

    int mAppWidgetId = 0;
    Context mContext = null;

    /**
     * Saves the widget id and context, then runs the standard handler. The stored map entry and
     * the update broadcast read these fields, so callers need this overload rather than the
     * two-argument one.
     */
    public boolean onPreferenceChange(Preference preference, Object value,int aAppWidgetId,Context aContext) {

        mAppWidgetId = aAppWidgetId;
        mContext = aContext;
        return onPreferenceChange(preference, value);
    }


    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
// convert to string
        String stringValue = value.toString();
//test object type
        if (preference instanceof ListPreference) {
// get listpreference list entries
            ListPreference listPreference = (ListPreference) preference;
// get position
            int prefIndex = listPreference.findIndexOfValue(stringValue);
// set label and put to listpreference
            preference.setSummary(prefIndex >= 0 ? listPreference.getEntries()[prefIndex]
                    : null);
            // A value that is not among the entry values gives index -1. That case clears the
            // summary and stores nothing.
            if (prefIndex >= 0) {

                // store the selected value per widget id in the shared preferences

                SharedPreferences preferences = PreferenceManager
                        .getDefaultSharedPreferences(preference.getContext());

                GsonBuilder builder = new GsonBuilder();
                String WidgetCfgString;
                // All widgets share one JSON string under a single key. An empty default means no
                // choice has been saved yet.
                WidgetCfgString = preferences.getString(LiveViewWidgetProvider.SHARED_PREFS_SELECTED_WIDGET_ANLAGE_CFG, "");
                HashMap<Integer,Integer> WidgetCfgHashMab = new HashMap<Integer,Integer>();

                Gson gson = builder.create();
                if (WidgetCfgString.length()>0)
                    try
                    {
                        WidgetCfgHashMab = gson.fromJson(WidgetCfgString, new TypeToken<HashMap<Integer, Integer>>() {}.getType());
                    }
                    catch (Exception ex){
                        // Unparseable JSON is replaced by an empty map, so the choices saved for
                        // other widgets are lost when the map is written back below.
                        WidgetCfgHashMab = new HashMap<Integer,Integer>();
                    }

                // The entry value, not the label, is parsed as an int. For example, widget 12
                // choosing value "3" maps 12 to 3 and overwrites any earlier choice for 12. A
                // non-numeric entry value throws NumberFormatException.
                WidgetCfgHashMab.put(mAppWidgetId,Integer.parseInt(listPreference.getEntryValues()[prefIndex].toString()));
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(LiveViewWidgetProvider.SHARED_PREFS_SELECTED_WIDGET_ANLAGE_CFG, gson.toJson(WidgetCfgHashMab));
                // commit writes synchronously, so the new map is already stored when the update
                // broadcast below is sent.
                editor.commit();


                // Push widget update to surface
                // The provider redraws the widget for the new choice from its last data.
                Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, mContext, LiveViewWidgetProvider.class);
                // Only this widget id is listed, so the provider refreshes just this one widget.
                update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { mAppWidgetId });
                mContext.sendBroadcast(update);

            }
        }
// return true to update the state of the Preference with the new value.
        return true;
    }
}
