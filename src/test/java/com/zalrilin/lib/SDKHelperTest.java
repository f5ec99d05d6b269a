/*
 * Drives SDKHelper the way the Lua side does, passing integer function ids. It checks what
 * Cocos2dxLuaJavaBridge recorded for each id and whether that id was released. startGame resets
 * SDKHelper's init flags and builds MainActivity, so each test begins uninitialised with a fresh
 * activity joined to the helpers.
 */
package com.zalrilin.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.quicksdk.Sdk;
import com.zalrilin.fytx2.ExitTrap;
import com.zalrilin.fytx2.MainActivity;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;

/** Calls SDKHelper as the game's Lua scripts do and reads what their Lua functions received. */
@RunWith(RobolectricTestRunner.class)
public class SDKHelperTest {

    /**
     * Static and only ever increasing, so no two tests in one run share an id and their received
     * lists never mix.
     */
    private static int nextId = 100;
    private MainActivity game;

    @Before
    public void startGame() throws Exception {
        // The flags are private static state. Without this reset, an earlier test's init would
        // make later tests start already initialised.
        for (String name : new String[]{"s_sdk_init_end", "s_sdk_init_result"}) {
            Field field = SDKHelper.class.getDeclaredField(name);
            field.setAccessible(true);
            field.setBoolean(null, false);
        }
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static JSONObject only(int luaFunction) throws Exception {
        List<String> received = Cocos2dxLuaJavaBridge.getReceived(luaFunction);
        // Exactly one answer is expected; a second one would mean a callback fired twice.
        assertEquals(1, received.size());
        return new JSONObject(received.get(0));
    }

    private static int[] signIn() {
        // Four fresh ids, returned in this order: init, login, logout, exchange.
        int init = nextId++, login = nextId++, logout = nextId++, exchange = nextId++;
        SDKHelper.sdkInit("{}", init);
        SDKHelper.sdkLogin("{}", login, logout, exchange);
        return new int[]{init, login, logout, exchange};
    }

    @Test
    public void gameActivityJoinsTheHelpers() {
        assertSame(game, Helper.s_instance);
        assertSame(game, SDKHelper.s_activity);
        assertSame(game, Cocos2dxActivity.getContext());
    }

    @Test
    public void initAnswersAndReleasesThenLoginAnswersTheAccount() throws Exception {
        int early = nextId++;
        SDKHelper.sdkLogin("{}", early, nextId++, nextId++);
        // Login before any init gets no answer.
        assertTrue(Cocos2dxLuaJavaBridge.getReceived(early).isEmpty());

        int[] ids = signIn();
        assertEquals(0, only(ids[0]).getInt("code"));
        // The init id is released after its single answer, and so is the login id.
        assertTrue(Cocos2dxLuaJavaBridge.isReleased(ids[0]));
        JSONObject login = only(ids[1]);
        assertEquals(0, login.getInt("code"));
        assertTrue(login.getString("uid").length() > 0);
        assertTrue(Cocos2dxLuaJavaBridge.isReleased(ids[1]));
    }

    @Test
    public void accountSwitchAnswersTheExchangeFunctionAndKeepsIt() throws Exception {
        int[] ids = signIn();
        // Each switch answers the exchange id with a new uid. The id stays registered so later
        // switches still reach it.
        Sdk.getInstance().switchAccount();
        Sdk.getInstance().switchAccount();
        List<String> received = Cocos2dxLuaJavaBridge.getReceived(ids[3]);
        assertEquals(2, received.size());
        JSONObject first = new JSONObject(received.get(0));
        assertEquals(0, first.getInt("code"));
        assertNotEquals(only(ids[1]).getString("uid"), first.getString("uid"));
        assertFalse(Cocos2dxLuaJavaBridge.isReleased(ids[3]));
    }

    @Test
    public void paymentFailsWhileUnpaid() throws Exception {
        signIn();
        int pay = nextId++;
        SDKHelper.sdkPayment("{\"amount\":6}", pay);
        // While the Sdk is unpaid, payment answers code 1 and still releases its id.
        assertEquals(1, only(pay).getInt("code"));
        assertTrue(Cocos2dxLuaJavaBridge.isReleased(pay));

        Sdk.getInstance().setPaid(true);
        try {
            int paid = nextId++;
            SDKHelper.sdkPayment("{\"amount\":6}", paid);
            assertEquals(0, only(paid).getInt("code"));
        } finally {
            // Reset in finally because the Sdk singleton is shared with later tests.
            Sdk.getInstance().setPaid(false);
        }
    }

    @Test
    public void logoutAnswersAndKeepsItsFunction() throws Exception {
        signIn();
        int logout = nextId++;
        SDKHelper.sdkLogout("{}", logout);
        // Logout forwards only the code, so the answer is just {"code":0}. Its id is kept rather
        // than released.
        assertEquals("{\"code\":0}", Cocos2dxLuaJavaBridge.getReceived(logout).get(0));
        assertFalse(Cocos2dxLuaJavaBridge.isReleased(logout));
    }

    @Test
    public void roleInfoReachesTheSdk() {
        SDKHelper.sdkSubmitRoleInfo("{\"roleId\":\"7\",\"level\":3}");
        // The role JSON reaches the Sdk unchanged, as text.
        assertEquals("{\"roleId\":\"7\",\"level\":3}", Sdk.getInstance().getRoleInfo());
    }

    @Test
    public void sdkExitAnswersAndReleases() throws Exception {
        int exit = nextId++;
        SDKHelper.sdkExit(exit);
        assertEquals(0, only(exit).getInt("code"));
        assertTrue(Cocos2dxLuaJavaBridge.isReleased(exit));
    }

    @Test
    public void enterCheckPassesOnlyWhenSignedIn() throws Exception {
        signIn();
        int signedIn = nextId++;
        SDKHelper.checkIsCanEnterGameServer(signedIn);
        assertEquals("{\"code\":0}", Cocos2dxLuaJavaBridge.getReceived(signedIn).get(0));

        // After logout, the enter check answers code 1 and releases its id.
        SDKHelper.sdkLogout("{}", nextId++);
        int signedOut = nextId++;
        SDKHelper.checkIsCanEnterGameServer(signedOut);
        assertEquals("{\"code\":1}", Cocos2dxLuaJavaBridge.getReceived(signedOut).get(0));
        assertTrue(Cocos2dxLuaJavaBridge.isReleased(signedOut));
    }

    @Test
    public void appExitFinishesAndEndsTheProcess() {
        // Idling runs any work appExit posted to the main thread while the trap is still
        // installed. It must end with status 0 and finish the activity.
        assertEquals(0, ExitTrap.statusOf(() -> {
            Helper.appExit();
            ShadowLooper.idleMainLooper();
        }));
        assertTrue(game.isFinishing());
    }
}
