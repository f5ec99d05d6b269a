/*
 * Calls Helper's static entry points: clipboard, text measuring, synchronous HTTP, device and
 * storage info, and APK install. It also reads SFReadSystemMemory's memory figures. startGame
 * builds MainActivity before each test, because AppActivity.onCreate is what hands the activity to
 * Helper and SFReadSystemMemory.
 */
package com.zalrilin.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;
import com.zalrilin.fytx2.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/** Calls Helper and SFReadSystemMemory as the game's Lua scripts do, on the started game activity. */
@RunWith(RobolectricTestRunner.class)
public class HelperTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startGame() {
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void copiesToTheClipboard() {
        Helper.CopyToClipboard("invite code 8K2Q");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite code 8K2Q", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void measuresTextWithFallbackFonts() {
        // getTextSize returns width then height as decimal strings, equal to the separate width
        // and height calls with the same arguments.
        ArrayList<String> size = Helper.getTextSize("Hello", "Arial", 24, 0x31);
        assertEquals(Arrays.asList(String.valueOf(Helper.getTextSizeWidth("Hello", "Arial", 24, 0x31)),
                String.valueOf(Helper.getTextSizeHeight("Hello", "Arial", 24, 0x31))), size);
        assertTrue(Integer.parseInt(size.get(0)) > 0 && Integer.parseInt(size.get(1)) > 0);
        // A longer string in the same font and size must measure wider.
        assertTrue(Helper.getTextSizeWidth("Hello, world", "Arial", 24, 0) > Integer.parseInt(size.get(0)));
        // A font file that does not exist still measures; with a different last argument, the
        // result equals the Arial size.
        assertEquals(size, Helper.getTextSize("Hello", "missing.ttf", 24, 2));
    }

    @Test
    public void httpGetAndPostReachTheServerAndFailureGivesEmpty() throws Exception {
        List<String> seen = new ArrayList<>();
        // Port 0 lets the OS choose a free port, which is read back through getAddress to build
        // the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Records method, raw query and body, so the final check sees exactly how the
            // parameters were encoded.
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " " + body);
            byte[] answer = "{\"ok\":1}\n".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
        Hashtable<String, String> params = new Hashtable<>();
        params.put("name", "a b&c");
        try {
            // The server's body "{\"ok\":1}\n" comes back without its trailing newline.
            assertEquals("{\"ok\":1}", Helper.HttpSyncRequest(url, params, false));
            assertEquals("{\"ok\":1}", Helper.HttpSyncRequest(url, params, true));
        } finally {
            server.stop(0);
        }
        // GET form-encodes the parameters into the query ("a b&c" becomes a+b%26c) and sends no
        // body. POST sends the same text as the body, with no query, which reads as null.
        assertEquals(Arrays.asList("GET name=a+b%26c ", "POST null name=a+b%26c"), seen);
        // After stop the port refuses connections, and the helper answers an empty string instead
        // of throwing.
        assertEquals("", Helper.HttpSyncRequest(url, params, false));
    }

    @Test
    public void deviceInfoHasFourFieldsWithAndWithoutPhoneState() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        String device = Build.MANUFACTURER + " " + Build.MODEL;
        // split with limit -1 keeps trailing empty fields, so four fields are counted even when
        // one of them is empty.
        String[] without = Helper.getDeviceInfo().split("\\|", -1);
        assertEquals(4, without.length);
        assertEquals(device, without[0]);
        // A mobile LTE network is reported as "LTE".
        assertEquals("LTE", without[2]);
        assertEquals(Build.VERSION.RELEASE, without[3]);

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // With READ_PHONE_STATE granted, the second field is the Android ID, and Wi-Fi is reported
        // as "WIFI".
        assertEquals(device + "|a1b2c3|WIFI|" + Build.VERSION.RELEASE, Helper.getDeviceInfo());
    }

    @Test
    public void storageInfoWithAndWithoutMountedStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = app.getExternalFilesDir(null);
        String json = Helper.getSdCardPath();
        assertTrue(json, json.contains("\"hasSDCard\":\"true\""));
        assertTrue(json, json.contains("\"basePath\":\"" + dir.getAbsolutePath() + "\""));
        assertTrue(json, json.matches(".*\"usableSpace\":\"\\d+\".*"));
        // getAvailabelSpace answers in KiB (free bytes divided by 1024). The 1024 KiB tolerance
        // allows free space to change between the two reads.
        assertEquals(dir.getFreeSpace() / 1024, Helper.getAvailabelSpace(dir.getPath()), 1024);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // Removed storage yields only the flag, with no path or space.
        assertEquals("{\"hasSDCard\":\"false\"}", Helper.getSdCardPath());
    }

    @Test
    public void updateOpensTheInstallerThroughTheFileProvider() throws Exception {
        // A path with no file behind it starts nothing.
        Helper.updateAppVersion(new File(app.getFilesDir(), "missing.apk").getPath());
        assertNull(shadowOf(app).getNextStartedActivity());

        File apk = new File(app.getFilesDir(), "update.apk");
        assertTrue(apk.createNewFile());
        Helper.updateAppVersion(apk.getPath());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The file is served through the fileprovidermg authority under its files path. Read
        // permission is granted with the intent so the installer can open it.
        assertEquals("content://com.zalrilin.fytx2.fileprovidermg/files/update.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void memoryAnswersFromTheDevice() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = 123456789L;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        // availMem comes back as a plain decimal string of the bytes set on the shadow.
        assertEquals("123456789", SFReadSystemMemory.getAvailMemory());
        assertTrue(Long.parseLong(SFReadSystemMemory.getTotalMemory()) > info.availMem);
        assertEquals(android.os.Process.is64Bit(), SFReadSystemMemory.is64BitImpl());
    }
}
