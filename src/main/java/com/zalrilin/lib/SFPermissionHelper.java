/*
 * A lazily created singleton that checks and requests runtime permissions against the Activity
 * passed to init. init must be called first, because both other methods use m_context. Below API
 * 23 both methods do nothing, and every permission is reported as granted, since permissions are
 * granted at install there. Results of a request arrive in the activity's
 * onRequestPermissionsResult under permissionRequestCode.
 */
package com.zalrilin.lib;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

public class SFPermissionHelper {

    public static int permissionRequestCode = 10000;

    private Activity m_context = null;

    private static SFPermissionHelper s_instance;

    public static SFPermissionHelper getInstance() {
        if (s_instance == null) {
            s_instance = new SFPermissionHelper();
        }

        return s_instance;
    }

    public void init(Activity context) {
        Log.d("cocos2dx", "initinitinitinitinitinitinit");
        m_context = context;
    }

    /**
     * Checks every entry without stopping early, so every name is logged. An empty array returns
     * true.
     */
    public boolean isAllGranted(String[] states) {
        boolean isOk = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (int i = 0; i < states.length; i++) {
                String s = states[i];
                Log.d("cocos2dx", m_context.toString());
                Log.d("cocos2dx", s);

                if (ContextCompat.checkSelfPermission(m_context, s) != PackageManager.PERMISSION_GRANTED) {
                    isOk = false;
                }
            }
        }

        return isOk;
    }

    public void requestPermissions(String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            m_context.requestPermissions( permissions, permissionRequestCode );
        }
    }
}
