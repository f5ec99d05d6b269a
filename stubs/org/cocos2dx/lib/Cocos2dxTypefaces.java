// Stand-in for the engine's typeface cache: loads a font file from the app's assets once and
// keeps it; a missing file throws, as Typeface.createFromAsset does.
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class Cocos2dxTypefaces {

    private static final HashMap<String, Typeface> sTypefaceCache = new HashMap<String, Typeface>();

    public static synchronized Typeface get(Context context, String assetName) {
        if (!sTypefaceCache.containsKey(assetName)) {
            // Reads only from assets; the engine opens a name starting with "/" as a file instead.
            sTypefaceCache.put(assetName, Typeface.createFromAsset(context.getAssets(), assetName));
        }
        return sTypefaceCache.get(assetName);
    }
}
