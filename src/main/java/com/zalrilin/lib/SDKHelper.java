/*
 * Bridges Lua calls to SDK operations on the AppActivity and routes the SDK's results back into
 * Lua. Each request method stores the Lua function handle it is given in a static field, first
 * releasing any handle already held there, then forwards the params string to the activity on the
 * UI thread. The matching callback methods move to the GL thread, call the stored handle with a
 * JSON or passed-through string, and usually release it and reset the field to 0 so it fires once.
 * init must run before any other method, since every path dereferences s_activity.
 */
package com.zalrilin.lib;

import android.util.Log;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

// sdk接口接入，提供调用和回调方法
public class SDKHelper {

    /**
     * Shared by every request and callback below; it stays null until init is called.
     */
    public static AppActivity s_activity = null;

    /**
     * Lua function handles, one per operation, where 0 means none is held. Init, login, payment,
     * exit and enter-check handles are released and zeroed after one callback. Logout and
     * account-exchange handles are kept, so repeated events reach the same Lua function.
     */
    private static int s_init_callback_id = 0;
    private static int s_login_callback_id = 0;
    private static int s_logout_callback_id = 0;
    private static int s_payment_callback_id = 0;
    private static int s_exit_callback_id = 0;

    /**
     * s_sdk_init_end gates delivery of the init callback. s_sdk_init_result decides whether
     * sdkLogin proceeds and forces the init code to 1 when false.
     */
    private static boolean s_sdk_init_end = false;
    private static boolean s_sdk_init_result = false;

    // 查询玩家是否可以进入游戏服务器
    private static int s_lua_check_is_can_enter_callback_id = 0;

    // 账号转移
    private static int s_lua_account_exchange_callback_id = 0;

    public static void init(AppActivity activity)
    {
        s_activity = activity;
    }

    //给外部提供接口调用
    // SDK 初始化完成后回调 ， 不管SDK是否初始化成功都要调用
    public static void handlerSdkInitResult(boolean is_init_success)
    {
        // 需要先设置初始化结果
        s_sdk_init_result = is_init_success;
        // With no Lua handle waiting, nothing is sent, but the result stored above is still used
        // later by sdkLogin.
        if (s_init_callback_id != 0) {     // 说明lua层有接口等待返回
            // Maps success to code 0 and failure to 1. Delivery is dropped unless
            // handlerSdkInitEnd has already run, so the SDK side must call handlerSdkInitEnd
            // before this method.
            sdkInitCallback(is_init_success ? 0 : 1);
        }
    }

    // SDK 初始化完成后回调 ， 不管SDK是否初始化成功都要调用
    public static void handlerSdkInitEnd(){
        s_sdk_init_end = true;
    }

    // 初始化SDK
    public static void sdkInit(final String params, int _callback_id)
    {
        Log.d("Java", "===>>> params:" + _callback_id);
        // Releases the earlier handle before overwriting it, so an unanswered previous init
        // request no longer keeps its Lua function referenced.
        if (s_init_callback_id != 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(s_init_callback_id);
        }

        s_init_callback_id = _callback_id;
        // The handle is stored before posting, so a result raised by the SDK call finds it in
        // place.
        s_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                s_activity.sdkInit(params);
            }
        });
    }

    // 普通登录
    public static void sdkLogin(final String params, int _callback_id, int _logout_callback_id, int _lua_account_exchange_callback_id) {

        // Login is refused until handlerSdkInitResult(true) has run. All three handles passed in
        // are released because none of them will ever be called, and Lua gets no reply.
        if (!s_sdk_init_result) {
            Log.d("Java", "===>>> sdkLogin: the sdk is not init success");
            Cocos2dxLuaJavaBridge.releaseLuaFunction(_callback_id);
            Cocos2dxLuaJavaBridge.releaseLuaFunction(_logout_callback_id);
            Cocos2dxLuaJavaBridge.releaseLuaFunction(_lua_account_exchange_callback_id);
            return;
        }

        // Each of the three handles below is replaced by the same release-then-store step. The
        // logout and exchange handles set here stay alive across many callbacks until a later call
        // replaces them.
        if (s_login_callback_id != 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(s_login_callback_id);  // 每次都去new一个callback
        }

        s_login_callback_id = _callback_id;

        if (s_logout_callback_id != 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(s_logout_callback_id);
        }

        s_logout_callback_id = _logout_callback_id;


        if (s_lua_account_exchange_callback_id != 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(s_lua_account_exchange_callback_id);
        }

        s_lua_account_exchange_callback_id = _lua_account_exchange_callback_id;

        s_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                s_activity.sdkLogin(params);
            }
        });
    }

    // 充值
    public static void sdkPayment(final String params, int _callback_id) {

        // Only the latest payment handle is kept, so a result for an earlier request that arrives
        // after this call goes to the new handle.
        if (s_payment_callback_id != 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(s_payment_callback_id);  // 每次都去new一个callback
        }

        s_payment_callback_id = _callback_id;

        s_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                s_activity.sdkPayment(params);
            }
        });
    }

    // 登出
    public static void sdkLogout(final String params, int _callback_id) {

        // Replaces the logout handle installed by sdkLogin, so later sdkLogoutCallback events go
        // to this one instead.
        if (s_logout_callback_id != 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(s_logout_callback_id);  // 每次都去new一个callback
        }

        s_logout_callback_id = _callback_id;

        s_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                s_activity.sdkLogout(params);
            }
        });
    }

    /**
     * No Lua handle is stored, so there is no reply path for this call.
     */
    public static void sdkSubmitRoleInfo(final String params) {

        s_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                s_activity.sdkSubmitRoleInfo(params);
            }
        });
    }

    public static void sdkExit(int _callback_id) {

        if (s_exit_callback_id != 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(s_exit_callback_id);  // 每次都去new一个callback
        }

        // Kept until sdkExitCallback delivers the result once.
        s_exit_callback_id = _callback_id;

        s_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                s_activity.sdkExit();
            }
        });
    }

    // 退出回调
    public static void sdkExitCallback(final String params) {
        // Lua is called on the GL thread. The 0 check makes a second exit result a no-op once the
        // first has released the handle.
        s_activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (s_exit_callback_id != 0) {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(s_exit_callback_id, params);
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(s_exit_callback_id);  // 每次都去new一个callback
                    s_exit_callback_id = 0;
                }
            }
        });
    }

    // 初始化回调
    public static void sdkInitCallback(int code)
    {
        // Returns without notifying and leaves s_init_callback_id set when the SDK has not yet
        // signalled init end.
        if (!s_sdk_init_end){
            Log.d("Java", "===>>> sdkInitCallback: the sdk is not init finish");
            return ;
        }

        final JSONObject json = new JSONObject();
        try {
            // A failed init overrides the caller's code. For example, sdkInitCallback(0) while
            // s_sdk_init_result is false still sends {"code":1}.
            if (!s_sdk_init_result) {
                json.put("code", 1);
            } else {
                json.put("code", code);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON is built on the calling thread, and only its string form is passed to Lua on
        // the GL thread.
        s_activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (s_init_callback_id != 0) {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(s_init_callback_id, json.toString());
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(s_init_callback_id);  // 每次都去new一个callback
                    s_init_callback_id = 0;
                }
            }
        });
    }

    // 登录SDK的回调，sdk的登录接口使用。回调格式为JSON。
    public static void sdkLoginCallback(final String params)
    {
        s_activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // params is passed through unchanged, and the handle is released after this single
                // call.
                if(s_login_callback_id != 0){
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(s_login_callback_id,params);
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(s_login_callback_id);  // 每次都去new一个callback
                    s_login_callback_id = 0;
                }
            }
        });
    }

    // 账号转移回调，callback不释放
    public static void sdkExchangeAccountCallback(final String params) {
        Log.d("BBBBB", "s_lua_account_exchange_callback_id: " + s_lua_account_exchange_callback_id);
        s_activity.runOnGLThread(new Runnable() {
           @Override
           public void run() {
               // The handle is never released here, so every account-exchange event reaches the
               // function registered by the most recent sdkLogin.
               if (s_lua_account_exchange_callback_id != 0){
                   Cocos2dxLuaJavaBridge.callLuaFunctionWithString(s_lua_account_exchange_callback_id, params);
               }
           }
        });
    }

    // 充值SDK的回调，sdk的充值接口使用。回调格式为JSON。
    public static void sdkPaymentCallback(final String params)
    {
        s_activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Delivered once to the latest payment handle, then released and zeroed.
                if (s_payment_callback_id != 0) {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(s_payment_callback_id,params);
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(s_payment_callback_id);  // 每次都去new一个callback
                    s_payment_callback_id = 0;
                }
            }
        });
    }

    // 登出回调
    public static void sdkLogoutCallback(int code)
    {
        // For example, code 0 becomes the string {"code":0}.
        final JSONObject json = new JSONObject();
        try {
            json.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        s_activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Not released, so repeated logout events all reach the handle set by sdkLogin or
                // sdkLogout.
                if (s_logout_callback_id != 0){
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(s_logout_callback_id, json.toString());  // 不需要把callback给release
                }
            }
        });
    }

    //通过Sdk设置校验进入游戏的校验回调id
    public static void checkIsCanEnterGameServer(int _callback_id)
    {
        // Same release-then-store step, so only the latest enter-check request gets an answer.
        if (s_lua_check_is_can_enter_callback_id != 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(s_lua_check_is_can_enter_callback_id);  // 每次都去new一个callback
        }
        s_lua_check_is_can_enter_callback_id = _callback_id;

        s_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                s_activity.checkIsCanEnterGameServer();
            }
        });
    }

    public static void checkIsCanEnterGameServerCallback(int code)
    {
        final JSONObject json = new JSONObject();
        try {
            json.put("code",code);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        s_activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // One-shot: the result is delivered, then the handle is released and cleared.
                if(s_lua_check_is_can_enter_callback_id != 0){
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(s_lua_check_is_can_enter_callback_id,json.toString());
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(s_lua_check_is_can_enter_callback_id);  // 每次都去new一个callback
                    s_lua_check_is_can_enter_callback_id = 0;
                }
            }
        });
    }
}
