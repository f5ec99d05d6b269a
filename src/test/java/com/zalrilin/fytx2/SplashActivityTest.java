/*
 * Tests the splash start-up flow. It covers the privacy consent kept in the GamePrefs preferences,
 * the process exit on refusal and the three-second delay after storage is granted. It also covers
 * the settings-dialog loop while storage stays denied. Each test launches through launch, then
 * reads which activities the splash started from the shadow's queue of started intents.
 */
package com.zalrilin.fytx2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.Button;

import com.quicksdk.QuickSdkSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static java.util.concurrent.TimeUnit.MILLISECONDS;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * The order matters: assertArrayEquals later checks the re-request against this exact array.
     */
    private static final String[] STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * One granted and one denied result, paired with STORAGE. The tests show this is enough to
     * bring up the settings dialog.
     */
    private static final int[] DENIED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED};

    private final Application app = RuntimeEnvironment.getApplication();

    private SplashActivity launch() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // setup alone leaves the splash's delayed work pending. Idling the paused looper for
        // SPLASH_TIME lets it finish, and that is when the privacy dialog appears.
        ShadowLooper.idleMainLooper(QuickSdkSplashActivity.SPLASH_TIME, MILLISECONDS);
        return controller.get();
    }

    private static boolean enteredGame(Activity activity) {
        // getNextStartedActivity removes each intent it returns. A later call therefore sees only
        // intents started since, and this loop drains the queue up to the first MainActivity
        // intent.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && MainActivity.class.getName().equals(next.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    private static void click(AlertDialog dialog, int which) {
        Button button = dialog.getButton(which);
        button.performClick();
        // Idles after the click so work posted by the button's listener has run before the test
        // asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void firstLaunchAsksConsentAndAgreeingEntersTheGame() {
        SplashActivity splash = launch();
        assertFalse(enteredGame(splash));
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);

        // Consent is stored as 1 under agreePrivace in GamePrefs.
        assertEquals(1, app.getSharedPreferences("GamePrefs", Activity.MODE_PRIVATE).getInt("agreePrivace", 0));
        assertTrue(enteredGame(splash));
        assertTrue(splash.isFinishing());

        // The reset means the null check below sees only dialogs from the second launch. The
        // stored consent survives, so that launch goes straight to the game.
        ShadowAlertDialog.reset();
        SplashActivity later = launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(enteredGame(later));
    }

    @Test
    public void refusingConsentEndsTheProcess() {
        SplashActivity splash = launch();
        AlertDialog privacy = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button ends the process with status 0, which ExitTrap catches and returns.
        assertEquals(0, ExitTrap.statusOf(() -> click(privacy, DialogInterface.BUTTON_NEGATIVE)));
        assertFalse(enteredGame(splash));
        // Refusal stores nothing, so the default 0 comes back.
        assertEquals(0, app.getSharedPreferences("GamePrefs", Activity.MODE_PRIVATE).getInt("agreePrivace", 0));
    }

    @Test
    public void allStorageGrantedEntersAfterThreeSeconds() {
        SplashActivity splash = launch();
        // 10000 is the request code the splash uses for storage, as the later
        // getLastRequestedPermission check confirms.
        splash.onRequestPermissionsResult(10000, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper(2999, MILLISECONDS);
        assertFalse(enteredGame(splash));
        // 2999 ms is not enough but one more millisecond is, so entry happens exactly 3000 ms
        // after the grant.
        ShadowLooper.idleMainLooper(1, MILLISECONDS);
        assertTrue(enteredGame(splash));
    }

    @Test
    public void deniedStorageShowsTheSettingsDialogUntilGranted() {
        SplashActivity splash = launch();
        splash.onRequestPermissionsResult(10000, STORAGE, DENIED);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog shadow = shadowOf(dialog);
        assertEquals("Permission needed", shadow.getTitle().toString());
        assertEquals("Storage permission is missing. Open Settings > Apps > fytx2 > Permissions to allow it.", shadow.getMessage().toString());
        assertEquals("Settings", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Not cancelable, so back or an outside tap cannot dismiss it without a choice.
        assertFalse(shadow.isCancelable());

        // Cancel does not leave; it re-requests the same storage permissions with the same code.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(10000, shadowOf(splash).getLastRequestedPermission().requestCode);
        assertArrayEquals(STORAGE, shadowOf(splash).getLastRequestedPermission().requestedPermissions);

        splash.onRequestPermissionsResult(10000, STORAGE, DENIED);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // Settings is started for a result, so its return makes the splash check the permissions
        // again.
        Intent settings = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.zalrilin.fytx2", settings.getData().toString());

        // Returning with nothing granted shows the dialog again, regardless of the result code.
        shadowOf(splash).receiveResult(settings, Activity.RESULT_CANCELED, null);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again.isShowing());
        assertEquals("Permission needed", shadowOf(again).getTitle().toString());
        assertFalse(enteredGame(splash));

        // Once the permissions are granted, the same RESULT_CANCELED return leads to the game
        // after the usual 3000 ms.
        shadowOf(app).grantPermissions(STORAGE);
        shadowOf(splash).receiveResult(settings, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper(3000, MILLISECONDS);
        assertTrue(enteredGame(splash));
    }
}
