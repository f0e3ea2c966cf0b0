/*
 * Static helpers plus process-wide static fields that any screen can read or set: a network check,
 * a toast forwarder and a time-based id.
 */
package com.calsavia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nostra13.universalimageloader.core.ImageLoader;

public class Utils {
    public static boolean mTabType;
    public static int mScreenWidth;
    public static boolean mSize;
    public static String mResponse = "";
    public static Bitmap mBitmap;
    /**
     * Login.onCreate assigns the shared ImageLoader instance here once the loader has been
     * initialised.
     */
    public static ImageLoader imageLoader;

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so that case gives false.
        return info != null && info.isConnected();
    }

    public static void displayToast(Context context, String message) {
        UIUtils.displayToast(context, message);
    }

    public static String getID() {
        // The id is the current time in milliseconds, so two calls within the same millisecond
        // return the same id.
        return String.valueOf(System.currentTimeMillis());
    }
}
