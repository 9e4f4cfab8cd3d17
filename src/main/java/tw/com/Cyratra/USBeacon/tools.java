/*
 * Static helpers for the app's screens: confirmation and contact dialogs, checks for network,
 * Bluetooth and Wi-Fi state, a double-tap guard, and a delayed action runner for logout or a
 * beacon list refresh. func_dialog shows a spinner held in a static field, then after 500 ms
 * either clears the saved user data and opens LoginActivity, or starts DownloadTask. DownloadTask
 * posts the stored credentials to a server, turns the returned entries into two comma-separated
 * strings and saves them in the SP_UserData preferences. The spinner and the preferences handle
 * are static, so every caller shares them, and onStop clears the spinner.
 */
package tw.com.Cyratra.USBeacon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.Cyratra.PostJson;

public class tools extends Activity {

    private static final String TAG = "tools";

    //防重複點擊
    private static long lastClickTime;
    /**
     * Guard window in milliseconds for isFastDoubleClick, here 1000 ms.
     */
    private final static long quarantineTime_flush = 1 * 1000;
    /**
     * Shared handle to the SP_UserData preferences, reassigned by both the logout path and
     * DownloadTask before each use.
     */
    static private SharedPreferences get_sp_userdata;
    /**
     * Single spinner shared by every func_dialog call; onStop dismisses it and sets it to null.
     */
    private static ProgressDialog ringProgressDialog;

    /**
     * Shows a dialog that cannot be cancelled, with one button whose action depends on Func:
     * "ShowMsg" only closes it, "OpenSet" opens this app's system settings page, and
     * "ShowMsg_RecordList" closes it and finishes the caller, so mContext must then be an
     * Activity. Any other Func value adds no action, and the button only closes the dialog.
     */
    public static void AlterDialogFunc(final Context mContext, String title, String message, String Func) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(title);
        builder.setIcon(R.drawable.global_logo);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(mContext.getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (Func.equals("ShowMsg")) {//只是訊息dialog
                            dialog.cancel();
                        } else if (Func.equals("OpenSet")) {//開啟APP的系統頁面設定
                            Intent localIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", mContext.getPackageName(), null));
                            // The new-task flag lets startActivity work when mContext is not an
                            // Activity.
                            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(localIntent);
                        } else if (Func.equals("ShowMsg_RecordList")) {//結束該頁
                            dialog.cancel();
                            ((Activity) mContext).finish();
                        }
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    public static void AlterDialogButtonPhone(final Context mContext) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.ContactTitle));
        builder.setIcon(R.drawable.global_logo);
        builder.setMessage(mContext.getString(R.string.ContactData))
                .setCancelable(false)
                .setPositiveButton(mContext.getString(R.string.call), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // ACTION_CALL places the call straight away instead of opening the dialer,
                        // so the app needs the CALL_PHONE permission or startActivity throws.
                        Intent phone_intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mContext.getString(R.string.phonenumber)));
                        mContext.startActivity(phone_intent);
                    }
                });
        // The empty listener is enough here, because the dialog closes itself when the button is
        // pressed.
        builder.setNegativeButton(mContext.getString(R.string.close) + "", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows the shared spinner, then runs the Func action after 500 ms on the calling thread's
     * Handler, so it must be called from a thread with a Looper, such as the main thread. Func
     * values: "Logout" and "GetBeaconData"; any other value only dismisses the spinner.
     */
    public static void func_dialog(final Context context, String mString, final String Func) {

        try {
            // If the spinner cannot be shown, the error is ignored and the delayed action is still
            // posted.
            ringProgressDialog = ProgressDialog.show(context, "", mString, true);
            ringProgressDialog.show();
        } catch (Exception e) {
        }

        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Logout clears every key in SP_UserData, opens LoginActivity and finishes the
                // caller, which must therefore be an Activity.
                if (Func.equals("Logout")) {
                    get_sp_userdata = context.getSharedPreferences("SP_UserData", Context.MODE_PRIVATE);
                    SharedPreferences.Editor user_editor = get_sp_userdata.edit();
                    user_editor.clear();
                    user_editor.commit();
                    Intent openNextActivity = new Intent(context, LoginActivity.class);
                    context.startActivity(openNextActivity);
                    ((Activity) context).finish();
                    ringProgressDialog.dismiss();

                } else if (Func.equals("GetBeaconData")) {
                    // The spinner is dismissed as soon as the task starts; the task then shows its
                    // own progress dialog.
                    new DownloadTask(context).execute("testurl");
                    ringProgressDialog.dismiss();
                } else {
                    ringProgressDialog.dismiss();
                }
            }
        }, 500L);
    }

    //判斷手機網路
    public static boolean isConnected(Context mContext) {

        try {
            boolean result = false;
            // The cast means a non-Activity context throws a ClassCastException; that error, like
            // any other here, is caught below and reported as not connected.
            ConnectivityManager connectivity = (ConnectivityManager) ((Activity) mContext).getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                // True only when an active network exists and is connected; without one the result
                // is false.
                result = (info != null && info.isConnected()) ? true : false;
            }
            return result;
        } catch (Exception e) {
            Toast.makeText(mContext, "Error 205 : ConnectivityManager ", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    //判斷手機藍芽
    public static boolean isBlueConnected(Context mContext) {

        boolean result = false;
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is null on devices without Bluetooth, so this is false there as well as when
        // Bluetooth is off.
        result = (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) ? true : false;

        return result;
    }

    //取得Wifi SSID
    public static String getWIFISSID(Context context) {

        String wifiname = "";

        //以下處理SSIDName [現在WIFI的名稱]
        try {

            // Branches on API level: 26 and below, 28 and 29 read the SSID from WifiManager; 27
            // (O_MR1) reads it from the active network's extra info; 30 and above return "NoWifi".
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.P || Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                WifiManager mWiFiManager_SSID = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo info_SSID = mWiFiManager_SSID.getConnectionInfo();
                try {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        wifiname = "" + info_SSID.getSSID();  //"<unknown ssid>"
                    } else {
                        // From KitKat on, the double quotes around the name are stripped, so a
                        // name returned as "Home" in quotes comes back as Home.
                        wifiname = "" + info_SSID.getSSID().replace("\"", "");  //"<unknown ssid>"
                    }
                } catch (Exception e) {
                }

            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {

                ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo mWifi = mConnectivityManager.getActiveNetworkInfo();
                // On API 27, no connection or missing extra info returns "NoWifi". A null active
                // network throws, and the outer catch shows a toast and returns the fallback text.
                if (mWifi.isConnected() == true && mWifi.getExtraInfo() != null) {
                    try {
                        wifiname = mWifi.getExtraInfo().replace("\"", "");
                    } catch (Exception e) {
                    }
                } else {
                    return "NoWifi";
                }
            } else {
                return "NoWifi";
            }

        } catch (Exception e) {
            Toast.makeText(context, e.toString() + "Error 253 : ConnectivityManager ", Toast.LENGTH_SHORT).show();
            return "無法取得WIFI名稱";
        }


        return wifiname;
    }

    //取得Wifi MACaddress
    public static String getWIFIMacAddress(Context mContext) {

        String MacAddress = "";

        try {
            // Returns the BSSID of the connected access point on API 26 and below, 28 and 29. API
            // 27 reads the BSSID only while a network is connected, API 30 uses the wlan0 hardware
            // address, and other levels return the placeholder text.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.P || Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                WifiManager mWiFiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = mWiFiManager.getConnectionInfo();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    MacAddress = "" + info.getBSSID();
                } else {
                    MacAddress = "" + info.getBSSID();
                }

            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {//如果是oreo8
                ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext.getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo mWifi = mConnectivityManager.getActiveNetworkInfo();
                if (mWifi.isConnected() == true && mWifi.getExtraInfo() != null) {
                    WifiManager mWiFiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    MacAddress = "" + mWiFiManager.getConnectionInfo().getBSSID();
                } else {
                    MacAddress = "No Wifi MacAddress";
                }
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.R) {//如果是Android 11
                // getMacMoreThanM returns null when no wlan0 interface has an address, and isEmpty
                // treats that like an empty string, giving the placeholder.
                String mac = getMacMoreThanM(mContext);
                if (!TextUtils.isEmpty(mac)) {
                    MacAddress = mac;
                } else {
                    MacAddress = "No Wifi MacAddress";
                }
            } else {
                MacAddress = "No Wifi MacAddress";
            }
        } catch (Exception e) {
            Toast.makeText(mContext, "Error 285 : ConnectivityManager ", Toast.LENGTH_SHORT).show();
            return "無法取得wifi MACAddress";
        }

        return MacAddress;
    }

    /**
     * 取得wlan0網路卡的Mac address, 找不到時回傳null
     */
    private static String getMacMoreThanM(Context mContext) {
        try {
            // Walks every network interface and builds its address, but returns only the one named
            // wlan0. Interfaces with no hardware address are skipped. Returns null if none matches
            // or if listing interfaces throws SocketException.
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null || macBytes.length == 0) {
                    continue;
                }

                StringBuilder macBuilder = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two upper-case hex digits and a colon, with negative bytes
                    // printed as their unsigned value. Bytes 0x0A and 0xFF give "0A:FF:" before
                    // the last colon is removed.
                    macBuilder.append(String.format("%02X:", b));
                }
                if (macBuilder.length() > 0) {
                    macBuilder.deleteCharAt(macBuilder.length() - 1);
                }
                String thisMac = macBuilder.toString();
                if ((nif.getName()).equals("wlan0")) {
                    //wifi網路
                    return thisMac;
                }
            }
        } catch (SocketException ignored) {
        }
        return null;
    }

    /**
     * Returns true when called within 1000 ms of the last accepted call. lastClickTime moves only
     * on accepted calls: accepted at 0, then a call at 600 returns true, and a call at 1000
     * returns false and becomes the new start.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < quarantineTime_flush) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    //開啟系統設定頁面
    public static void SetPackage(Context context) {
        Intent localIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(localIntent);
    }

    //取得版本號
    public static String getVersionCode(Context context) {
        // Stays empty if the package lookup fails.
        String versionCode = "";
        PackageManager manager = context.getPackageManager();

        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionCode = "" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissing and clearing the shared spinner keeps a dialog from outliving the activity
        // that showed it.
        if (ringProgressDialog != null) {
            ringProgressDialog.dismiss();
            ringProgressDialog = null;
        }
    }

    /**
     * Downloads the beacon and Wi-Fi list with a horizontal progress dialog and reports success or
     * failure in a toast. The context must be able to show dialogs, because onPreExecute shows one
     * on it.
     */
    public static class DownloadTask extends AsyncTask<String, Integer, Boolean> {

        ProgressDialog progressDialog;
        Context context;

        public DownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMax(100);//Set Maximum Progress Value
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);//Set ProgressDialog Style
            progressDialog.show();//Show ProgressDialog
        }

        @Override
        protected Boolean doInBackground(String... params) {

            // Runs off the main thread. Any failure returns false: a network error, a Status other
            // than "Y", a missing key, or a malformed JSON value.
            get_sp_userdata = context.getSharedPreferences("SP_UserData", Context.MODE_PRIVATE);

            try {
                PostJson PostString = new PostJson();
                String connectString = PostString.ReGetJson("" + get_sp_userdata.getString("Userid", "")
                        , "" + get_sp_userdata.getString("Passwd", "")
                        , "" + get_sp_userdata.getString("UuId", "")
                );

                String response = PostJson.post("" + context.getString(R.string.GetBlueWifiData), connectString);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("Status").equals("Y")) {

                    } else {
                        return false;
                    }
                    //解析API回傳的BeaconWifiData
                    JSONArray jsonArray = new JSONArray(jsonObject.getString("BeaconWifiData"));
                    String AllBeaconData = "";
                    String AllBeaconPlace = "";
                    int beacontotal = 0;

                    for (int i = 0; i < jsonArray.length(); i++) {


                        JSONObject obj = jsonArray.getJSONObject(i);
                        String BlueUuId = obj.getString("BlueUuId");
                        String Type = "" + obj.getString("Type");

                        String Major = obj.getString("Major");
                        String Minor = obj.getString("Minor");

                        // 地點名稱中的半形逗號會多分出欄位，改為全形
                        String title = "" + obj.getString("Name").replace(",", "，");
                        // Blank names are replaced with a placeholder, so each entry keeps a slot
                        // in AllBeaconPlace.
                        if (title.equals("")) {
                            title = "沒有地點名稱";
                        }

                        //取得Beacon資訊
                        if (Type.equals("1")) {
                            AllBeaconData = AllBeaconData + BlueUuId + "_" + Major + "_" + Minor;
                            AllBeaconPlace = AllBeaconPlace + title;
                        } else if (Type.equals("2")) {
                            AllBeaconData = AllBeaconData + "WIFIWIFI_NoMajor_NoMinor";
                            AllBeaconPlace = AllBeaconPlace + title;
                        } else {
                            AllBeaconData = AllBeaconData + "XXXXXXXX_XXXXXX_XXXXXXXXX";
                            AllBeaconPlace = AllBeaconPlace + title;
                        }

                        // A comma goes only between entries, so the nth item of AllBeaconData and
                        // of AllBeaconPlace describe the same entry.
                        if (i < jsonArray.length() - 1) {
                            AllBeaconData = AllBeaconData + ",";
                            AllBeaconPlace = AllBeaconPlace + ",";

                        }

                        // The step is the integer part of 100 divided by the entry count. With 3
                        // entries the totals are 33, 66 and 99; with more than 100 entries the
                        // step is 0. The loop never runs for an empty array, so this division by
                        // zero cannot happen.
                        beacontotal = beacontotal + 100 / jsonArray.length();
                        publishProgress(beacontotal);

                        try {
                            if (beacontotal < 100) {
                                Thread.sleep(0);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // Ensures the bar ends at 100 when rounding stopped short, for example at 99
                    // for 3 entries or at 0 for an empty list.
                    if (beacontotal < 100) {
                        publishProgress(100);
                    } else {
                        publishProgress(beacontotal);
                    }

                    //移除以前的Beacondata與Beacon地點
                    get_sp_userdata.edit().putString("AllBeaconData", "").putString("AllBeaconPlace", "").commit();

                    //存進Preference
                    get_sp_userdata.edit().putString("AllBeaconData", "" + AllBeaconData).putString("AllBeaconPlace", "" + AllBeaconPlace).commit();

                    // Reached only after both strings are committed, so the caller's toast reports
                    // success only once the data is saved.
                    return true;

                } catch (JSONException e) {
                    return false;
                }

            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... value) {

            // Runs on the main thread with each value passed to publishProgress, from 0 to 100.
            progressDialog.setProgress(value[0]);//Set the latest progressdialog value in a sequence
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            progressDialog.dismiss();
            if (success) {
                Toast.makeText(context, "Beacon資料更新完成。", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "Beacon資料更新失敗。", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
