// Stand-in for the Cocos2d-x engine's activity: no renderer and no GL thread, only what the
// game's Java side calls. Work for the GL thread runs at once on the caller's thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {

    private static Context sContext = null;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        setContentView(new FrameLayout(this));
    }

    /**
     * Returns only after the runnable has finished, whereas the engine queues it and returns
     * before it runs.
     */
    public void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
