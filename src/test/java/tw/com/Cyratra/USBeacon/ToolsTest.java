/*
 * Tests the static helpers in tools from a resumed LoginActivity: fetching beacon data with the
 * stored credentials into preferences, logging out, the buttons of the message and phone dialogs,
 * and the network, Bluetooth, Wi-Fi, version and double-click checks. Before each test,
 * preferences hold a user id, password and UuId, and Robolectric shadows supply the device
 * services' state.
 */
package tw.com.Cyratra.USBeacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    private final MockWebServer server = new MockWebServer();
    private LoginActivity activity;
    private SharedPreferences sp;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(LoginActivity.class);
        sp = activity.getSharedPreferences("SP_UserData", 0);
        // GetBeaconData must send all three of these values, and logout must clear them.
        sp.edit().putString("Userid", "A001").putString("Passwd", "1234").putString("UuId", "U1").commit();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // deviceChecks changes the static SDK_INT; resetting it keeps that change from reaching
        // later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
    }

    private void getBeaconData(String reply) throws Exception {
        server.enqueue(new MockResponse().setBody(reply));
        // The reply is queued first, and the fixed port is used because tools is given no address
        // here.
        server.start(8765);
        tools.func_dialog(activity, "下載中", "GetBeaconData");
        // Advances the main looper half a second, then waits in real time for the result toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        RecordListDWMTest.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        JSONObject sent = new JSONObject(server.takeRequest().getBody().readUtf8());
        assertEquals("A001", sent.getString("Userid"));
        assertEquals("1234", sent.getString("Passwd"));
        assertEquals("U1", sent.getString("UuId"));
    }

    @Test
    public void getBeaconDataStoresPlacesOfEachType() throws Exception {
        // Type 1 stores BlueUuId, Major and Minor joined by underscores, types 2 and 3 store fixed
        // texts, and entries are joined with commas in reply order.
        getBeaconData("{\"Status\":\"Y\",\"BeaconWifiData\":["
                + "{\"BlueUuId\":\"B1\",\"Type\":\"1\",\"Major\":\"100\",\"Minor\":\"2\",\"Name\":\"大門\"},"
                + "{\"BlueUuId\":\"\",\"Type\":\"2\",\"Major\":\"\",\"Minor\":\"\",\"Name\":\"\"},"
                + "{\"BlueUuId\":\"\",\"Type\":\"3\",\"Major\":\"\",\"Minor\":\"\",\"Name\":\"倉庫,B棟\"}]}");
        assertEquals("Beacon資料更新完成。", ShadowToast.getTextOfLatestToast());
        assertEquals("B1_100_2,WIFIWIFI_NoMajor_NoMinor,XXXXXXXX_XXXXXX_XXXXXXXXX", sp.getString("AllBeaconData", null));
        // An empty name becomes a fixed default text, and the ASCII comma inside the third name
        // becomes a full-width comma, so splitting on commas still yields three names for three
        // entries.
        assertEquals("大門,沒有地點名稱,倉庫，B棟", sp.getString("AllBeaconPlace", null));
    }

    @Test
    public void getBeaconDataRefusedKeepsOldPlaces() throws Exception {
        sp.edit().putString("AllBeaconData", "old").commit();
        // A refused reply shows the failure toast and leaves the earlier AllBeaconData unchanged.
        getBeaconData("{\"Status\":\"N\",\"Message\":\"帳號或密碼錯誤\"}");
        assertEquals("Beacon資料更新失敗。", ShadowToast.getTextOfLatestToast());
        assertEquals("old", sp.getString("AllBeaconData", null));
    }

    @Test
    public void logoutClearsUserDataAndOpensLogin() {
        tools.func_dialog(activity, "登出中", "Logout");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Logout removes every key in SP_UserData, opens LoginActivity and finishes this activity.
        assertTrue(sp.getAll().isEmpty());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private AlertDialog pressYes() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the click posted to the main looper before the caller checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void alterDialogFuncButtons() {
        tools.AlterDialogFunc(activity, "訊息", "hello", "ShowMsg");
        assertEquals("hello", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // ShowMsg only closes the dialog; the activity keeps running.
        assertFalse(pressYes().isShowing());
        assertFalse(activity.isFinishing());

        tools.AlterDialogFunc(activity, "訊息", "open", "OpenSet");
        pressYes();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // OpenSet opens the app-details settings page for this application's package.
        assertEquals("package:tw.com.Cyratra.USBeacon", settings.getDataString());

        tools.AlterDialogFunc(activity, "訊息", "bye", "ShowMsg_RecordList");
        pressYes();
        // ShowMsg_RecordList also finishes the activity on the positive button.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void phoneDialogCallsTheNumber() {
        tools.AlterDialogButtonPhone(activity);
        pressYes();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number dialled comes from the phonenumber string resource.
        assertEquals("tel:" + activity.getString(R.string.phonenumber), call.getDataString());
    }

    @Test
    public void deviceChecks() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(wifi).setExtraInfo("\"Office\"");
        // The active network is connected Wi-Fi, and its extra info holds the quoted name that the
        // O_MR1 SSID check reads below.
        shadowOf(cm).setActiveNetworkInfo(wifi);
        assertTrue(tools.isConnected(activity));
        // Given the application context instead of the activity, isConnected is expected to return
        // false and show an error toast.
        assertFalse(tools.isConnected(app));
        assertEquals("Error 205 : ConnectivityManager ", ShadowToast.getTextOfLatestToast());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        assertTrue(tools.isBlueConnected(activity));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertFalse(tools.isBlueConnected(activity));

        // Until connection info is set on the WifiManager, both Wi-Fi getters return their
        // fallback texts.
        assertEquals("NoWifi", tools.getWIFISSID(activity));
        assertEquals("No Wifi MacAddress", tools.getWIFIMacAddress(activity));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Lobby");
        shadowOf(info).setBSSID("00:11:22:33:44:55");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.O_MR1);
        // At O_MR1 the SSID comes from the network's extra info with its quotes removed, and the
        // MAC address is the BSSID.
        assertEquals("Office", tools.getWIFISSID(activity));
        assertEquals("00:11:22:33:44:55", tools.getWIFIMacAddress(activity));
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        // At level 30 the MAC address falls back to its default text even though a BSSID is set.
        assertEquals("No Wifi MacAddress", tools.getWIFIMacAddress(activity));
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
        // At Q the SSID comes from WifiInfo instead.
        assertEquals("Lobby", tools.getWIFISSID(activity));
        assertEquals("00:11:22:33:44:55", tools.getWIFIMacAddress(activity));

        assertEquals("1", tools.getVersionCode(activity));
        // isFastDoubleClick keeps state between calls: the first call returns false and an
        // immediate second call returns true.
        assertFalse(tools.isFastDoubleClick());
        assertTrue(tools.isFastDoubleClick());
    }
}
