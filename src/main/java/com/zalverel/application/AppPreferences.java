/*
 * Static helpers that read and write typed values in one private SharedPreferences file named
 * ZalverelPreferences, reopened through BaseApplication.getContext() on every call. Each getValue
 * overload returns defValue when the key is absent. The String, boolean, int and long putValue
 * overloads skip the write when the key already holds the same value, while the Set overload
 * always writes. The key namespace is shared, so reading a key with a type other than the one it
 * was stored as throws ClassCastException from SharedPreferences.
 */
package com.zalverel.application;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class AppPreferences {
    public static String getValue(String name, String defValue){
        SharedPreferences sharedPreferences = getSharedPreferences();
        return sharedPreferences.getString(name, defValue);
    }

    public static void putValue(String name, String value){
        SharedPreferences sharedPreferences = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // contains is checked first, so the "" default is never what gets compared. For example,
        // with "en" stored, putValue("lang", "en") returns without writing. value must not be
        // null, or equals throws NullPointerException.
        if (sharedPreferences.contains(name) && value.equals(getValue(name, "")))
            return;
        editor.putString(name, value).apply();
        editor.commit();
    }

    public static Set<String> getValue(String name, Set<String> defValue){
        SharedPreferences sharedPreferences = getSharedPreferences();
        return sharedPreferences.getStringSet(name, defValue);
    }

    public static void putValue(String name, Set<String> value){
        SharedPreferences sharedPreferences = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // This overload has no equality check, so every call writes the set.
        editor.putStringSet(name, value).apply();
        editor.commit();
    }

    public static boolean getValue(String name, boolean defValue){
        SharedPreferences sharedPreferences = getSharedPreferences();
        return sharedPreferences.getBoolean(name, defValue);
    }

    public static void putValue(String name, boolean value){
        SharedPreferences sharedPreferences = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // contains is needed because the read uses false as its default. Without it, writing false
        // to an absent key would match that default and be skipped, and the key would never be
        // created.
        if (sharedPreferences.contains(name) && (value==getValue(name, false)))
            return;
        editor.putBoolean(name, value).apply();
        editor.commit();
    }

    public static int getValue(String name, int defValue){
        SharedPreferences sharedPreferences = getSharedPreferences();
        return sharedPreferences.getInt(name, defValue);
    }

    public static void putValue(String name, int value){
        SharedPreferences sharedPreferences = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Same reasoning with 0 as the default: putValue("count", 0) on an absent key still stores
        // 0 because contains is false.
        if (sharedPreferences.contains(name) && (value==getValue(name, 0)))
            return;
        editor.putInt(name, value).apply();
        editor.commit();
    }

    public static long getValue(String name, long defValue){
        SharedPreferences sharedPreferences = getSharedPreferences();
        return sharedPreferences.getLong(name, defValue);
    }

    public static void putValue(String name, long value){
        SharedPreferences sharedPreferences = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Same reasoning with 0L: without contains, writing 0L to an absent key would compare
        // equal to the default and be skipped.
        if (sharedPreferences.contains(name) && (value==getValue(name, 0L)))
            return;
        editor.putLong(name, value).apply();
        editor.commit();
    }

    private static SharedPreferences getSharedPreferences(){
        // Every method goes through here, so BaseApplication.getContext() must return a usable
        // context before any preference is read or written.
        return BaseApplication.getContext().getSharedPreferences("ZalverelPreferences", Context.MODE_PRIVATE);
    }

    public static void removeValue(String name) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Removing a key that is not present leaves the file unchanged.
        editor.remove(name).apply();
        editor.commit();
    }

    /**
     * Removes every key in ZalverelPreferences, not only ones set through this class. commit()
     * writes to disk before returning, as the caller ends the process right after.
     */
    public static void clearSharedPreferences(){
        SharedPreferences sharedPreferences = getSharedPreferences();
        sharedPreferences.edit().clear().commit();
    }
}
