/*
 * Walks one normal first start and prints where it ends up. The splash runs for its full
 * SPLASH_TIME on the paused main looper and the privacy dialog is accepted. The activity the
 * splash then starts is built from its own intent.
 */
package com.zalrilin.fytx2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.quicksdk.QuickSdkSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The start (README): Robolectric as the host launches the launcher activity, lets the splash
 * end, agrees to the privacy prompt, follows the started intent and prints what it reached.
 * Not part of the test run: its name matches no Surefire include.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {

    @Test
    public void launch() throws ClassNotFoundException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the looper's clock by the splash duration, so the splash's delayed work runs
        // without real waiting.
        ShadowLooper.idleMainLooper(QuickSdkSplashActivity.SPLASH_TIME, TimeUnit.MILLISECONDS);
        AlertDialog privacy = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("Splash ended; privacy prompt: " + shadowOf(privacy).getTitle());
        privacy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted, which is where the next activity gets started.
        ShadowLooper.idleMainLooper();

        Intent started = shadowOf(splash).getNextStartedActivity();
        // The class is loaded by name from the started intent rather than assumed, so the output
        // shows wherever the splash actually went.
        Activity game = Robolectric.buildActivity(
                Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
        System.out.println("Reached " + game.getClass().getName() + " (splash finished: " + splash.isFinishing() + ")");
    }
}
