/*
 * Stores, reads and wipes string values in one private shared-preferences file named "KEY", so
 * every key written by saveSession is read back by getSession and removed by clearSession.
 */
package com.calsavia.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtil {
    public static final String TENTKOTTA = "JOURNAL";

    public static void saveSession(String key, String value, Context con) {
        SharedPreferences prefe;
        SharedPreferences.Editor edito;
        prefe = con.getSharedPreferences("KEY", Context.MODE_PRIVATE);
        edito = prefe.edit();
        edito.putString(key, value);
        // commit writes synchronously before returning, so a getSession called right after sees
        // the new value.
        edito.commit();
    }

    public static String getSession(String key, Context con) {
        SharedPreferences preferen;
        preferen = con.getSharedPreferences("KEY", Context.MODE_PRIVATE);
        // A missing key yields the empty string rather than null, so callers can call
        // equalsIgnoreCase on the result directly.
        return preferen.getString(key, "");
    }

    public static void clearSession(final Context con) {
        SharedPreferences pref = con.getSharedPreferences("KEY", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();
    }
}
