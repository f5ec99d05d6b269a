/*
 * Base game activity that starts the engine, hands itself to the helper classes and forwards each
 * SDK request to the Sdk singleton. Each asynchronous call gets an Answer, which builds JSON from
 * the SDK's result and passes it to the matching SDKHelper callback.
 */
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
        // The helpers are initialised after super.onCreate, so the activity they receive has
        // already run the engine's start-up.
        super.onCreate(savedInstanceState);
        Helper.init(this);
        SDKHelper.init(this);
        SFReadSystemMemory.init(this);
    }

    public void appExit() {
        // finish alone would leave the process alive. System.exit(0) then ends it with status 0.
        finish();
        System.exit(0);
    }

    public void sdkInit(String params) {
        Sdk.getInstance().init(this, params, new Answer() {
            @Override
            void send(int code, String json) {
                // Init end is reported before the result, on success and failure alike.
                SDKHelper.handlerSdkInitEnd();
                SDKHelper.handlerSdkInitResult(code == 0);
            }
        });
    }

    public void sdkLogin(String params) {
        Sdk.getInstance().login(this, params, new Answer() {
            @Override
            void send(int code, String json) {
                SDKHelper.sdkLoginCallback(json);
            }
        }, new Answer() {
            @Override
            void send(int code, String json) {
                SDKHelper.sdkExchangeAccountCallback(json);
            }
        });
    }

    public void sdkPayment(String params) {
        Sdk.getInstance().pay(this, params, new Answer() {
            @Override
            void send(int code, String json) {
                SDKHelper.sdkPaymentCallback(json);
            }
        });
    }

    public void sdkLogout(String params) {
        Sdk.getInstance().logout(this, new Answer() {
            @Override
            void send(int code, String json) {
                // Only the code reaches SDKHelper here; any JSON the SDK returned is dropped.
                SDKHelper.sdkLogoutCallback(code);
            }
        });
    }

    public void sdkSubmitRoleInfo(String params) {
        // No Answer is passed, so nothing is reported back for role info.
        Sdk.getInstance().submitRoleInfo(this, params);
    }

    public void sdkExit() {
        Sdk.getInstance().exit(this, new Answer() {
            @Override
            void send(int code, String json) {
                SDKHelper.sdkExitCallback(json);
            }
        });
    }

    public void checkIsCanEnterGameServer() {
        Sdk.getInstance().checkCanEnter(this, new Answer() {
            @Override
            void send(int code, String json) {
                SDKHelper.checkIsCanEnterGameServerCallback(code);
            }
        });
    }

    // Answers an SDK call: "code" 0 on success and 1 on failure, added to what the SDK returned.
    private abstract static class Answer implements BaseCallBack {
        abstract void send(int code, String json);

        @Override
        public void onSuccess(Object... objects) {
            send(0, answer(0, objects));
        }

        @Override
        public void onFailed(Object... objects) {
            send(1, answer(1, objects));
        }
    }

    /**
     * Uses the SDK's first result as the base object when it is JSON text, then adds "code". For
     * example, onSuccess("{\"uid\":\"u1\"}") gives {"uid":"u1","code":0}. With no results, or a
     * null first result, the output is just {"code":0}. When the first result is not JSON, the
     * exception is logged before "code" is put, so the callback receives "{}".
     */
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
