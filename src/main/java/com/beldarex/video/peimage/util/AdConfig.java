/*
 * Reads ad settings from the app's private SharedPreferences, a file named after the app_name
 * string, and falls back to string resources when a stored list is blank. Two comma-separated
 * lists, intervals and action names, are read by the same action index that AdManager.showAd
 * passes in. The per-action counters are also kept here.
 */
package com.beldarex.video.peimage.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.beldarex.video.peimage.R;

public class AdConfig {

    private SharedPreferences prefs;
    private Context context;

    public AdConfig(Context context){
        this.context = context;
        prefs = context.getSharedPreferences(context.getString(R.string.app_name),
                Context.MODE_PRIVATE);
    }

    private String loadIndexName(){
        return prefs.getString("key_index_name", "");
    }

    private String loadIndexValue(){
        return prefs.getString("key_index_value", "");
    }

    /**
     * Uses the stored list, or the ad_index resource if it is blank, and parses the entry at index
     * as is, so a space after a comma makes parseInt throw. For "0,3", index 1 gives 3; past the
     * end, index 7 gives 120 and index 2 gives 5.
     */
    public int getInterval(int index){
        String strValue = loadIndexValue();
        if(strValue.trim().equalsIgnoreCase(""))
            strValue = context.getResources().getString(R.string.ad_index);
        String [] intervals = strValue.split(",");
        if (intervals.length > index) {
            return Integer.parseInt(intervals[index]);
        } else {
            if (index > 4)
                return 120;
            else
                return 5;
        }
    }

    /**
     * An unset key reads as 1, not 0, so a fresh counter starts at 1.
     */
    public int getInt(String key){
        return prefs.getInt(key, 1);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    /**
     * An index past the end gives "", so all such actions share the key "count_".
     */
    public String getNameAt(int index) {
        String strValue = loadIndexName();
        if(strValue.trim().equalsIgnoreCase(""))
            strValue = context.getResources().getString(R.string.index_name);
        String [] names = strValue.split(",");
        if (names.length > index) {
            return names[index];
        }
        return "";
    }
}
