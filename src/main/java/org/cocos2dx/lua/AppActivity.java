package org.cocos2dx.lua;

import android.os.Bundle;

import com.quicksdk.BaseCallBack;
import com.quicksdk.Sdk;
import com.zalrilin.lib.Helper;
import com.zalrilin.lib.SDKHelper;
import com.zalrilin.lib.SFReadSystemMemory;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts the engine, joins the Lua helpers to this activity and drives the channel SDK for them.
 * Each SDK answer goes back through SDKHelper, as JSON with "code" 0 on success and 1 on failure.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Helper.init(this);
        SDKHelper.init(this);
        SFReadSystemMemory.init(this);
    }

    public void appExit() {
        finish();
        System.exit(0);
    }

    public void sdkInit(String params) {
        Sdk.getInstance().init(this, params, new BaseCallBack() {
            @Override
            public void onSuccess(Object... objects) {
                SDKHelper.handlerSdkInitEnd();
                SDKHelper.handlerSdkInitResult(true);
            }

            @Override
            public void onFailed(Object... objects) {
                SDKHelper.handlerSdkInitEnd();
                SDKHelper.handlerSdkInitResult(false);
            }
        });
    }

    public void sdkLogin(String params) {
        Sdk.getInstance().login(this, params, new BaseCallBack() {
            @Override
            public void onSuccess(Object... objects) {
                SDKHelper.sdkLoginCallback(answer(0, objects));
            }

            @Override
            public void onFailed(Object... objects) {
                SDKHelper.sdkLoginCallback(answer(1, objects));
            }
        }, new BaseCallBack() {
            @Override
            public void onSuccess(Object... objects) {
                SDKHelper.sdkExchangeAccountCallback(answer(0, objects));
            }

            @Override
            public void onFailed(Object... objects) {
                SDKHelper.sdkExchangeAccountCallback(answer(1, objects));
            }
        });
    }

    public void sdkPayment(String params) {
        Sdk.getInstance().pay(this, params, new BaseCallBack() {
            @Override
            public void onSuccess(Object... objects) {
                SDKHelper.sdkPaymentCallback(answer(0, objects));
            }

            @Override
            public void onFailed(Object... objects) {
                SDKHelper.sdkPaymentCallback(answer(1, objects));
            }
        });
    }

    public void sdkLogout(String params) {
        Sdk.getInstance().logout(this, new BaseCallBack() {
            @Override
            public void onSuccess(Object... objects) {
                SDKHelper.sdkLogoutCallback(0);
            }

            @Override
            public void onFailed(Object... objects) {
                SDKHelper.sdkLogoutCallback(1);
            }
        });
    }

    public void sdkSubmitRoleInfo(String params) {
        Sdk.getInstance().submitRoleInfo(this, params);
    }

    public void sdkExit() {
        Sdk.getInstance().exit(this, new BaseCallBack() {
            @Override
            public void onSuccess(Object... objects) {
                SDKHelper.sdkExitCallback(answer(0, objects));
            }

            @Override
            public void onFailed(Object... objects) {
                SDKHelper.sdkExitCallback(answer(1, objects));
            }
        });
    }

    public void checkIsCanEnterGameServer() {
        Sdk.getInstance().checkCanEnter(this, new BaseCallBack() {
            @Override
            public void onSuccess(Object... objects) {
                SDKHelper.checkIsCanEnterGameServerCallback(0);
            }

            @Override
            public void onFailed(Object... objects) {
                SDKHelper.checkIsCanEnterGameServerCallback(1);
            }
        });
    }

    // The SDK's answer, a JSON object or nothing, with "code" added.
    private static String answer(int code, Object... objects) {
        JSONObject json = new JSONObject();
        try {
            if (objects.length > 0 && objects[0] != null) {
                json = new JSONObject(objects[0].toString());
            }
            json.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
