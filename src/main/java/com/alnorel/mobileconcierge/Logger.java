package com.alnorel.mobileconcierge;

import android.util.Log;

/**
 * Every method logs only when BuildConfig.DEBUG is true. It is false in this build, so all of
 * them, logErrorException included, write nothing.
 */
public class Logger {
    public static void logDebugInfo(String strTag, String strMsg) {
        // For maintaining the log during development process
        if(BuildConfig.DEBUG){
            Log.d(strTag, strMsg);
        }
    }

    public static void logVerboseInfo(String strTag, String strMsg) {
        // For maintaining the log during development process and monitoring
        if(BuildConfig.DEBUG){
            Log.v(strTag, strMsg);
        }
    }

    public static void logInfo(String strTag, String strMsg) {
        // For giving info to the developer
        if(BuildConfig.DEBUG){
            Log.i(strTag, strMsg);
        }
    }

    public static void logErrorException(String strTag, String strMsg) {
        // For logging errors that occur during runtime or while executing code
        if(BuildConfig.DEBUG){
            Log.e(strTag, strMsg);
        }
    }
}
