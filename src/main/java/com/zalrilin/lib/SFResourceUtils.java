/*
 * Resolves string resource names to ids at run time, looking only in the app's own package.
 */
package com.zalrilin.lib;

import android.content.Context;

public class SFResourceUtils {

    // The id of the app's string resource of that name, or 0 when there is none.
    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
