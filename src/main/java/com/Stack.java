package com;

import android.content.ContentResolver;
import android.provider.Settings;

/**
 * Settings lookups used for the device id.
 */
public class Stack {

    public static String secureGetString(ContentResolver resolver, String name) {
        return Settings.Secure.getString(resolver, name);
    }

    public static String systemGetString(ContentResolver resolver, String name) {
        return Settings.System.getString(resolver, name);
    }
}
