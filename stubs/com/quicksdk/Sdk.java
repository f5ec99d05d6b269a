// Stand-in for the channel SDK (sign-in and billing are not rebuilt). Init succeeds, login signs
// in a guest account that it makes, payment answers unpaid unless a test calls setPaid(true),
// role info is kept, the enter check passes only while signed in, and exit answers.
// switchAccount() stands for the user switching account in the SDK's own screens.
package com.quicksdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Sdk {

    private static Sdk s_instance;

    private JSONObject account = null;
    private BaseCallBack switchCallBack = null;
    private String roleInfo = null;
    private boolean paid = false;

    public static synchronized Sdk getInstance() {
        if (s_instance == null) {
            s_instance = new Sdk();
        }
        return s_instance;
    }

    public void showPrivace(Activity activity, final BaseCallBack callBack) {
        new AlertDialog.Builder(activity)
                .setTitle("Privacy policy")
                .setMessage("Agree to the privacy policy to play.")
                .setPositiveButton("Agree", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.onSuccess();
                    }
                }).setNegativeButton("Refuse", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.onFailed();
                    }
                }).setCancelable(false).show();
    }

    public void init(Activity activity, String params, BaseCallBack callBack) {
        callBack.onSuccess();
    }

    public void login(Activity activity, String params, BaseCallBack callBack, BaseCallBack onSwitch) {
        switchCallBack = onSwitch;
        account = newGuest();
        callBack.onSuccess(account);
    }

    public void switchAccount() {
        account = newGuest();
        if (switchCallBack != null) {
            switchCallBack.onSuccess(account);
        }
    }

    public void pay(Activity activity, String params, BaseCallBack callBack) {
        JSONObject order = new JSONObject();
        try {
            order.put("order", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (account != null && paid) {
            callBack.onSuccess(order);
        } else {
            callBack.onFailed(order);
        }
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void logout(Activity activity, BaseCallBack callBack) {
        account = null;
        callBack.onSuccess();
    }

    public void submitRoleInfo(Activity activity, String params) {
        roleInfo = params;
    }

    public String getRoleInfo() {
        return roleInfo;
    }

    public void checkCanEnter(Activity activity, BaseCallBack callBack) {
        if (account != null) {
            callBack.onSuccess(account);
        } else {
            callBack.onFailed();
        }
    }

    public void exit(Activity activity, BaseCallBack callBack) {
        callBack.onSuccess();
    }

    private static JSONObject newGuest() {
        JSONObject guest = new JSONObject();
        try {
            guest.put("uid", "guest-" + UUID.randomUUID());
            guest.put("token", UUID.randomUUID().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return guest;
    }
}
