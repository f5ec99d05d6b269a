/*
 * Gates the start of MainActivity on a stored privacy agreement. onSplashStop reads the int
 * "agreePrivace" from the "GamePrefs" preferences and either enters the game at once or shows the
 * SDK privacy prompt, saving the flag on success and exiting the process on failure. A separate
 * permission path handles storage-permission results, both from a runtime request and from the
 * system settings screen. A denial shows a non-cancelable dialog offering settings or a new
 * request, while a full grant enters the game after a 3-second delay. The callbacks act on the
 * static s_activity set in onSplashStop.
 */
package com.zalrilin.fytx2;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.quicksdk.BaseCallBack;
import com.quicksdk.QuickSdkSplashActivity;
import com.quicksdk.Sdk;
import com.zalrilin.lib.SFPermissionHelper;
import com.zalrilin.lib.SFResourceUtils;

public class SplashActivity extends QuickSdkSplashActivity {

    /**
     * Delay in milliseconds that startGame waits before enterGame runs.
     */
    private final int SPLASH_DISPLAY_LENGTH = 3000; // 延迟3秒
    private static final String TAG = SplashActivity.class.getSimpleName();
    /**
     * Set in onSplashStop; the permission-result and dialog callbacks dereference it, so they rely
     * on onSplashStop having run first.
     */
    private static SplashActivity s_activity = null;
    private AlertDialog dialog;
    private static int permissionRequestCode = 10000;//需要进行检测的权限code
    /**
     * Both storage permissions are checked and requested together, and the result handlers treat
     * them as all-or-nothing.
     */
    private String[] needPermissions = { // 需要进行检测的权限数组
            Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    @Override
    public int getBackgroundColor() {
        return Color.WHITE;
    }

    @Override
    public void onSplashStop() {
        s_activity = this;
        // The helper gets this activity before _requestPermissions or onActivityResult query it.
        SFPermissionHelper.getInstance().init(this);
        SharedPreferences preferences = getSharedPreferences("GamePrefs", Activity.MODE_PRIVATE);
        // A missing key yields the default 0, so a first launch counts as not agreed; only a
        // stored 1 counts as agreement.
        boolean hasAgreedPrivate = preferences.getInt("agreePrivace",0)==1;
        if(hasAgreedPrivate){
            enterGame();
        }else{
            Sdk.getInstance().showPrivace(this, new BaseCallBack() {
                @Override
                public void onSuccess(Object... objects) {
                    SharedPreferences preferences = getSharedPreferences("GamePrefs", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("agreePrivace",1);
                    // apply writes to disk asynchronously, but the in-memory value is updated at
                    // once, so a later read in this process already sees 1.
                    editor.apply();
                    enterGame();
                }

                @Override
                public void onFailed(Object... objects) {
                    // Refusing ends the process outright, so the game never starts without
                    // agreement.
                    System.exit(0);
                }
            });
        }
    }

    private void enterGame(){
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }

    private void startGame(){
        // A Handler created without a Looper binds to the current thread's looper; called from the
        // main thread, enterGame runs there after 3000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                enterGame();
            }
        }, SPLASH_DISPLAY_LENGTH);
    }

    private void exitGame(){
        finish();
        System.exit(0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "===>>> onRequestPermissionsResult()-length:"+permissions.length);
        // Only results carrying the helper's request code on API 23+ are handled; any other result
        // goes only to super.
        if(requestCode == SFPermissionHelper.permissionRequestCode  && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            boolean allGranted = true;
            // Any single denial clears allGranted; grantResults {0, -1} gives false. An empty
            // array, as from an interrupted request, leaves it true and starts the game.
            for(int i = 0; i < permissions.length; i++){
                int res = grantResults[i];
                Log.d(TAG, "===>>> onRequestPermissionsResult():"+permissions[i]+"："+res);
                if(res != PackageManager.PERMISSION_GRANTED){
                    allGranted = false;
                }
            }
            Log.d(TAG, "===>>> onRequestPermissionsResult()-allGranted:"+allGranted);
            if(!allGranted) {
                Log.d(TAG, "===>>> onRequestPermissionsResult()-showDialogTipUserGoToAppSetting");
                s_activity.showDialogTipUserGoToAppSetting();
            }else{
                Log.d(TAG, "===>>> onRequestPermissionsResult()-sdkInit");
                s_activity.startGame();
            }
        }
    }

    /**
     * 显示提示对话框，以便于设置权限
     */
    private void showDialogTipUserGoToAppSetting(){
        int stringId_permission_check_missing_title = SFResourceUtils.getStringId(this, "permission_check_missing_title");
        int stringId_permission_check_guide_path = SFResourceUtils.getStringId(this, "permission_check_guide_path");
        int stringId_text_button_setting = SFResourceUtils.getStringId(this, "text_button_setting");
        int stringId_text_button_cancel = SFResourceUtils.getStringId(this, "text_button_cancel");
        // The four ids come from lookups by name and are passed to the builder as string resource
        // ids. With setCancelable(false), only the two buttons can close the dialog.
        dialog = new AlertDialog.Builder(this)
                .setTitle(stringId_permission_check_missing_title)
                .setMessage(stringId_permission_check_guide_path)
                .setPositiveButton(stringId_text_button_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        s_activity.goToAppSetting();
                    }
                }).setNegativeButton(stringId_text_button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Cancel requests the permissions again instead of leaving, so the dialog,
                        // request and result loop repeats until the permissions are granted.
                        s_activity._requestPermissions();
                    }
                }).setCancelable(false).show();
    }

    /**
     * 申请权限
     */
    private void _requestPermissions(){
        // A request is made only when at least one permission is still missing.
        if(!SFPermissionHelper.getInstance().isAllGranted(needPermissions)){
            SFPermissionHelper.getInstance().requestPermissions(needPermissions);
        }
    }

    //跳转页面获取权限
    private void goToAppSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package:" URI with this app's name opens the details page for this app.
        Uri uri = Uri.fromParts("package", this.getPackageName(), null);
        intent.setData(uri);
        // Reusing the permission request code lets onActivityResult recognise the return from
        // settings; resultCode is ignored there.
        startActivityForResult(intent, SFPermissionHelper.permissionRequestCode);
    }

    // 从设置页面返回的结果回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SFPermissionHelper.permissionRequestCode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The settings screen reports no grant results, so the current permission state is
            // read again directly.
            boolean res = SFPermissionHelper.getInstance().isAllGranted(needPermissions);
            Log.d(TAG, "********************************* onActivityResult() res"+res);
            if (!res) {
                Log.d(TAG, "********************************* onActivityResult() showDialogTipUserGoToAppSetting"+res);
                showDialogTipUserGoToAppSetting();
            } else {
                startGame();
            }
        }
    }
}
