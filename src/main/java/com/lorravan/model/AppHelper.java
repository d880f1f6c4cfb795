/*
 * Static helpers that reach the application context through MainApp, for debug logging under a
 * fixed tag, short toasts and integer settings in the default shared preferences.
 */
package com.lorravan.model;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.lorravan.smartthermometer.MainApp;

public class AppHelper {
    public static void log(String message){
        Log.d("WiseThermo", message);
    }

    public static void showToast(String message){
        Toast.makeText(MainApp.getAppContext(), message, Toast.LENGTH_SHORT).show();
    }

    public static void savePreference(String key, int value){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MainApp.getAppContext());
        Editor editor = preferences.edit();
        editor.putInt(key, value);
        // commit writes synchronously on the calling thread before returning.
        editor.commit();
    }

    public static int loadPreference(String key){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MainApp.getAppContext());
        // A key never saved reads as 0.
        return preferences.getInt(key, 0);
    }
}
