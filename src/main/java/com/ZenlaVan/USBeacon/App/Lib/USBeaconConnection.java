/*
 * Keeps a beacon list in step with a web service: it logs in to get a query UUID, asks whether an
 * update exists, downloads a zip into the download folder, and unpacks the myxml.xml entry from it
 * into a USBeaconList. setServerInfo must run first, since every other step reads mServerInfo or
 * mHttpCmd. checkForUpdates needs the queryUuid set by a login and leaves the zip URL in
 * webZipFile for downloadBeaconListFile. The network and file methods open mHttpConn on the
 * caller's thread, do the blocking work on a new thread, and report each outcome through the
 * OnResponse listener with one of the MSG codes.
 */
package com.ZenlaVan.USBeacon.App.Lib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ZenlaVan.Util.THLLog;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.xmlpull.v1.XmlPullParserException;

/*******************************************************************************
 *
 * The type USBeacon connection.
 *
 ******************************************************************************/

public class USBeaconConnection {

    /**
     * Name of the zip file under downloadPath; downloads are first written to this name plus
     * ".tmp".
     */
    final String FILE_NAME = "USBeaconList.zip";

    /**
     * The constant MSG_NETWORK_NOT_AVAILABLE.
     */
    public static final int MSG_NETWORK_NOT_AVAILABLE = 1000;
    /**
     * The constant MSG_LOGIN_SUCCESSFUL.
     */
    public static final int MSG_LOGIN_SUCCESSFUL = 1001;
    /**
     * The constant MSG_LOGIN_FAILED.
     */
    public static final int MSG_LOGIN_FAILED = 1002;
    /**
     * The constant MSG_HAS_UPDATE.
     */
    public static final int MSG_HAS_UPDATE = 1003;
    /**
     * The constant MSG_HAS_NO_UPDATE.
     */
    public static final int MSG_HAS_NO_UPDATE = 1004;
    /**
     * The constant MSG_DOWNLOAD_FINISHED.
     */
    public static final int MSG_DOWNLOAD_FINISHED = 1005;
    /**
     * The constant MSG_DOWNLOAD_FAILED.
     */
    public static final int MSG_DOWNLOAD_FAILED = 1006;
    /**
     * The constant MSG_DATA_UPDATE_FINISHED.
     */
    public static final int MSG_DATA_UPDATE_FINISHED = 1007;
    /**
     * The constant MSG_DATA_UPDATE_FAILED.
     */
    public static final int MSG_DATA_UPDATE_FAILED = 1008;
    /**
     * The constant MSG_LOAD_BEACON_LIST_SUCCESSFULLY.
     */
    public static final int MSG_LOAD_BEACON_LIST_SUCCESSFULLY = 1009;
    /**
     * The constant MSG_LOAD_BEACON_LIST_FAILED.
     */
    public static final int MSG_LOAD_BEACON_LIST_FAILED = 1010;
    /**
     * The constant MSG_FETCH_IMAGE_SUCCESSFULLY.
     */
    @Deprecated
    public static final int MSG_FETCH_IMAGE_SUCCESSFULLY = 1011;
    /**
     * The constant MSG_FETCH_IMAGE_FAILED.
     */
    @Deprecated
    public static final int MSG_FETCH_IMAGE_FAILED = 1012;

    /**
     * On response 處理
     *
     *
     */
    public interface OnResponse {
        /**
         * Receives one of the MSG codes above; apart from the early failure in
         * downloadBeaconListFile, calls come from the worker threads this class starts, not from
         * the caller's thread.
         */
        public void onResponse(int msg);
    }

    /**
     * USBeacon 的伺服器資料
     */
    USBeaconServerInfo mServerInfo = null;
    /**
     * USBeacon 伺服器的 Query
     */
    USBeaconHttpCommand mHttpCmd = null;
    /**
     * USBeacon List
     */
    USBeaconList mBeaconList = new USBeaconList();
    /**
     * The M http conn.
     */
    HttpURLConnection mHttpConn = null;
    /**
     * The M cookie manager.
     */
    CookieManager mCookieManager = new CookieManager();
    /**
     * The Web zip file.
     */
    String webZipFile = "";

    /**
     * Listener for MSG codes, replaced by both setServerInfo and setOnResponse; null means results
     * are dropped.
     */
    OnResponse mResponse = null;


    /**
     * Sets server info.
     *
     * 設定 USBeacon 伺服器連線資料
     * @param si the si
     * @param listener the listener
     */
    public void setServerInfo(USBeaconServerInfo si, OnResponse listener) {

        mServerInfo = si;
        mResponse = listener;

        // Trims the path in place on the caller's object, and the next line reads its last
        // character, so downloadPath must be non-empty here.
        mServerInfo.downloadPath = mServerInfo.downloadPath.trim();
        // Appending a slash lets later code join by plain concatenation: "/data/beacons" becomes
        // "/data/beacons/" and the list file "/data/beacons/USBeaconList.zip".
        if (mServerInfo.downloadPath.charAt(mServerInfo.downloadPath.length() - 1) != '/') {
            mServerInfo.downloadPath += "/";
        }

        // The command builder is created once, so a later call with a different serverUrl keeps
        // building URLs against the first one.
        if (mHttpCmd == null) {
            mHttpCmd = new USBeaconHttpCommand(si.serverUrl);
        }

        //set default cookie handler accepting all cookies
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
    }

    /**
     * Load local beacon list.
     * 讀取磁碟上的 USBeaconList 資料
     */
    public void loadLocalBeaconList() {
        // Reads the saved zip on a new thread, so the listener is called from that thread.
        new Thread(new Runnable() {

            @Override
            public void run() {

                //Load list from file
                String listFile = mServerInfo.downloadPath + FILE_NAME;
                File lst = new File(listFile);
                if (lst.exists() == true) {
                    boolean result = loadBeaconListFile(listFile);
                    // mBeaconList is replaced only when loadBeaconListFile succeeds; a parse that
                    // yields an empty list still counts as a failure in this log.
                    if (result == true && mBeaconList != null && mBeaconList.getList().isEmpty() == false) {
                        THLLog.d("debug", "loadBeaconListFile() finished.");
                    } else {
                        THLLog.d("debug", "loadBeaconListFile() failed.");
                    }
                } else {
                    THLLog.d("debug", "Local BeaconListFile not found.");
                }

                //msg
                if (mResponse != null) {
                    // The message depends on whether the list in memory is non-empty, not on this
                    // load, so a list loaded earlier still reports success when the file is
                    // missing.
                    if (mBeaconList != null && mBeaconList.getList().isEmpty() == false) {
                        mResponse.onResponse(MSG_LOAD_BEACON_LIST_SUCCESSFULLY);
                    } else {
                        mResponse.onResponse(MSG_LOAD_BEACON_LIST_FAILED);
                    }
                }

            }
        }).start();
    }

    /**
     * Sets on response.
     *
     * @param listener the listener
     */
    public void setOnResponse(OnResponse listener) {
        mResponse = listener;
    }

    /**
     * Login with email.
     *
     * @param email    the email
     * @param password the password
     */
    @Deprecated
    public void loginWithEmail(String email, String password) {

        try {
            // The request URL carries the account and password as query values; the connection
            // object is opened here, and connect and read happen on the worker thread.
            URL url = new URL(mHttpCmd.getEmailLoginUrl(email, password));
            mHttpConn = (HttpURLConnection) url.openConnection();
        } catch (MalformedURLException e) {
            THLLog.e("error", "new URL", e);
        } catch (IOException e) {
            THLLog.e("error", "url.openConnection()", e);
        }

        new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    mHttpConn.connect();
                } catch (IOException e) {
                    THLLog.e("error", "mHttpConn.connect()", e);
                }

                XmlParserLogin xmlLogin = new XmlParserLogin();
                try {
                    // The login reply is XML; XmlParserLogin supplies its status and data_uuid.
                    xmlLogin.parse(mHttpConn.getInputStream());
                } catch (XmlPullParserException e) {
                    THLLog.e("error", "xmlLogin.parse()", e);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                mHttpConn.disconnect();

                if (mResponse != null) {
                    // On "success" the returned data_uuid becomes the queryUuid that
                    // checkForUpdates puts into its request.
                    if (xmlLogin.status.equals("success")) {
                        mServerInfo.queryUuid = UUID.fromString(xmlLogin.data_uuid);
                        mResponse.onResponse(MSG_LOGIN_SUCCESSFUL);
                    } else {
                        mResponse.onResponse(MSG_LOGIN_FAILED);
                    }
                }
            }
        }).start();

    }

    /**
     * Login with fb.
     *
     * @param uuid the uuid
     */
    @Deprecated
    public void loginWithFB(String uuid) {

        try {
            // Same flow as loginWithEmail, with the facebook login URL built from the given id.
            URL url = new URL(mHttpCmd.getFBLoginUrl(uuid));
            mHttpConn = (HttpURLConnection) url.openConnection();
        } catch (MalformedURLException e) {
            THLLog.e("error", "new URL", e);
        } catch (IOException e) {
            THLLog.e("error", "url.openConnection()", e);
        }

        new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    mHttpConn.connect();
                } catch (IOException e) {
                    THLLog.e("error", "mHttpConn.connect()", e);
                }

                XmlParserLogin xmlLogin = new XmlParserLogin();
                try {
                    xmlLogin.parse(mHttpConn.getInputStream());
                } catch (XmlPullParserException e) {
                    THLLog.e("error", "xmlLogin.parse()", e);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                mHttpConn.disconnect();

                if (mResponse != null) {
                    if (xmlLogin.status.equals("success")) {
                        // Stores the UUID from the reply for checkForUpdates, as the email login
                        // does.
                        mServerInfo.queryUuid = UUID.fromString(xmlLogin.data_uuid);
                        mResponse.onResponse(MSG_LOGIN_SUCCESSFUL);
                    } else {
                        mResponse.onResponse(MSG_LOGIN_FAILED);
                    }
                }
            }
        }).start();

    }

    /**
     * Check for updates.
     * 檢查最新的 USBeacon 資料更新
     */
    public void checkForUpdates() {
        //開始取得是否有需要更新
        try {
            // Needs queryUuid from a login or from the server info; time stamp 0 goes out as
            // time_stamp=0.
            URL url = new URL(mHttpCmd.getUpdateDataUrl(mServerInfo.queryUuid.toString(), 0));
            mHttpConn = (HttpURLConnection) url.openConnection();
        } catch (MalformedURLException e) {
            THLLog.e("error", "new URL", e);
        } catch (IOException e) {
            THLLog.e("error", "url.openConnection()", e);
        }

        new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    mHttpConn.connect();
                } catch (IOException e) {
                    THLLog.e("error", "mHttpConn.connect()", e);
                }

                //parse xml.................
                XmlParserDownloadFile xmlDownloadFile = new XmlParserDownloadFile();
                try {
                    // The reply is XML read by XmlParserDownloadFile for its status and zip path.
                    xmlDownloadFile.parse(mHttpConn.getInputStream());
                } catch (XmlPullParserException e) {
                    THLLog.e("error", "xmlDownloadFile.parse()", e);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                mHttpConn.disconnect();

                if (mResponse != null) {
                    // On "success" the zip path is kept in webZipFile; any other status is
                    // reported as no update.
                    if (xmlDownloadFile.status.equals("success")) {
                        webZipFile = xmlDownloadFile.zipPath;
                        mResponse.onResponse(MSG_HAS_UPDATE);
                    } else {
                        mResponse.onResponse(MSG_HAS_NO_UPDATE);
                    }
                }
            }
        }).start();
    }

    /**
     * Download updates.
     * 下載最新的 USBeacon 資料
     */
    public void downloadBeaconListFile() {

        // Without a zip path from checkForUpdates the failure is reported at once on the caller's
        // thread and no thread is started.
        if (webZipFile == null || webZipFile.isEmpty() == true) {
            if (mResponse != null) {
                mResponse.onResponse(MSG_DOWNLOAD_FAILED);
            }
            return;
        }

        try {
            URL url = new URL(webZipFile);
            mHttpConn = (HttpURLConnection) url.openConnection();
        } catch (MalformedURLException e) {
            THLLog.e("error", "new URL", e);
        } catch (IOException e) {
            THLLog.e("error", "url.openConnection()", e);
        }

        // Both limits are 60 * 1000 ms, i.e. 60 seconds, for connecting and for each read.
        mHttpConn.setConnectTimeout(60 * 1000);
        mHttpConn.setReadTimeout(60 * 1000);
        try {
            mHttpConn.setRequestMethod("GET");
        } catch (ProtocolException e) {
            THLLog.e("error", "setRequestMethod(), ProtocolException", e);
        }
        mHttpConn.setDoOutput(false);
        mHttpConn.setDoInput(true);

        new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    mHttpConn.connect();
                } catch (IOException e) {
                    THLLog.e("error", "connect()", e);
                }

                // With no download folder the thread ends here and no MSG code is sent.
                if (mServerInfo.downloadPath == null || mServerInfo.downloadPath.isEmpty() == true) {
                    return;
                }

                //Write Data into the file. 下載完成前先寫入暫存檔，舊檔保留
                String listFile = mServerInfo.downloadPath + FILE_NAME;
                // Writing to a ".tmp" file and renaming it only at end of stream leaves the
                // previous zip in place until a download completes.
                File tmpFile = new File(listFile + ".tmp");
                FileOutputStream fileOutputStream = null;
                try {
                    fileOutputStream = new FileOutputStream(tmpFile, false);
                } catch (FileNotFoundException e) {
                    THLLog.e("error", "new FileOutputStream()", e);
                    mHttpConn.disconnect();
                    if (mResponse != null) {
                        mResponse.onResponse(MSG_DOWNLOAD_FAILED);
                    }
                    return;
                }
                try {

                    // Copies the body in 1024-byte chunks; read returns -1 only at end of stream,
                    // which closes the file, moves it into place and reports
                    // MSG_DOWNLOAD_FINISHED.
                    final int bufSize = 1024;
                    byte[] buf = new byte[bufSize];
                    InputStream inputStream = mHttpConn.getInputStream();
                    int len = 0;
                    while (true) {
                        len = inputStream.read(buf, 0, bufSize);
                        if (-1 == len) {
                            fileOutputStream.flush();
                            fileOutputStream.close();
                            tmpFile.renameTo(new File(listFile));
                            if (mResponse != null) {
                                mResponse.onResponse(MSG_DOWNLOAD_FINISHED);
                            }
                            break;
                        }
                        fileOutputStream.write(buf, 0, len);
                    }
                } catch (IOException e) {
                    // A read or write error reports MSG_DOWNLOAD_FAILED and returns before
                    // parsing; the finally block below still disconnects and closes the file.
                    THLLog.e("error", "IOUtils.copy", e);
                    if (mResponse != null) {
                        mResponse.onResponse(MSG_DOWNLOAD_FAILED);
                    }
                    return;
                } finally {
                    mHttpConn.disconnect();
                    try {
                        // This also runs after the close at end of stream; closing a
                        // FileOutputStream again has no further effect.
                        fileOutputStream.close();
                    } catch (IOException e) {
                        THLLog.e("error", "fileOutputStream.close()", e);
                    }
                }

                //Load list from file
                boolean result = loadBeaconListFile(listFile);
                // A failed parse is only logged; the MSG code below depends on the list in memory.
                if (result == false) {
                    THLLog.d("debug", "loadBeaconListFile() failed.");
                }

                // If parsing failed but an earlier list is still held, MSG_DATA_UPDATE_FINISHED is
                // still sent.
                if (mResponse != null) {
                    if (mBeaconList != null && mBeaconList.getList().isEmpty() == false) {
                        mResponse.onResponse(MSG_DATA_UPDATE_FINISHED);
                    } else {
                        mResponse.onResponse(MSG_DATA_UPDATE_FAILED);
                    }
                }
            }
        }).start();
    }

    /**
     * Load beacon list file boolean.
     *
     * @param filePath the file path
     * @return the boolean
     */
    boolean loadBeaconListFile(String filePath) {
        //Open zip
        try {
            // Opens the zip, pulls out the myxml.xml entry and parses it; mBeaconList changes only
            // on success, and false comes back for a missing entry or any file or XML error.
            FileInputStream inputStream = new FileInputStream(filePath);
            byte[] rawByte = unZipFile(inputStream, "myxml.xml");
            inputStream.close();
            if (rawByte != null) {

                InputStream byteInputStream = new ByteArrayInputStream(rawByte);
                //Parse file
                XmlParserUSBeaconList beaconList = new XmlParserUSBeaconList();
                beaconList.parse(byteInputStream);
                byteInputStream.close();

                //Set USBeaconList.
                mBeaconList = beaconList.BeaconList;
                // The list object is replaced, not filled, so references taken earlier through
                // getUSBeaconList keep the old list.
                return true;
            } else {
                THLLog.d("debug", "unZipFile failed.");
                return false;
            }

        } catch (FileNotFoundException e) {
            THLLog.e("error", "new FileInputStream()", e);
        } catch (XmlPullParserException e) {
            THLLog.e("error", "new FileInputStream()", e);
        } catch (IOException e) {
            THLLog.e("error", "new FileInputStream()", e);
        }

        return false;
    }

    /**
     * Un zip file byte [ ].
     *
     * @param inputStream the input stream
     * @param entryName   the entry name
     * @return the byte [ ]
     */
    byte[] unZipFile(InputStream inputStream, String entryName) {

        // Scans the entries in order and returns the bytes of the first non-directory entry named
        // exactly entryName, or null when none matches, the input is null or reading fails.
        if (inputStream == null) {
            return null;
        }

        try {

            ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(inputStream));
            ZipEntry zipEntry;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                if (zipEntry.isDirectory()) {
                    continue;
                }

                //Is Target File
                if (zipEntry.getName().equals(entryName) == false) {
                    continue;
                }

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[2048];
                int count = -1;
                while ((count = zipInputStream.read(buffer)) != -1) {
                    // A zero-length read adds nothing; the loop ends only when the entry's end
                    // gives -1.
                    if (count > 0) {
                        byteArrayOutputStream.write(buffer, 0, count);
                    }
                }
                return byteArrayOutputStream.toByteArray();
            }

        } catch (IOException e) {
            THLLog.d("DEBUG", "", e);
        }

        return null;
    }

    /**
     * Get usBeacon list us beacon list.
     *
     * @return the us beacon list
     */
    public USBeaconList getUSBeaconList() {
        // Returns whatever list the last successful load installed; until then it is the empty
        // list created with the field.
        return mBeaconList;
    }

    /**
     * Fetch web image.
     *
     * @param url      the url
     * @param fileName the file name
     */
    @Deprecated
    public void fetchWebImage(final URL url, final String fileName) {
        // Decodes the image, deletes any file already at fileName, saves the bitmap as PNG, and
        // reports success or failure through the listener from this thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URLConnection conn = url.openConnection();
                    conn.connect();
                    InputStream input = conn.getInputStream();
                    Bitmap bmp = BitmapFactory.decodeStream(input);
                    input.close();

                    File file = new File(fileName);
                    if (file.exists() == true) {
                        file.delete();
                    }

                    saveImage(fileName, bmp);
                    THLLog.d("debug", "Image(" + fileName + ")");

                    if (mResponse != null) {
                        mResponse.onResponse(MSG_FETCH_IMAGE_SUCCESSFULLY);
                    }
                } catch (Exception e) {
                    // Any exception in the steps above, from connecting to decoding to saving, is
                    // reported as MSG_FETCH_IMAGE_FAILED.
                    THLLog.e("error", "Download Image Failed.(" + url.toString() + ")", e);
                    if (mResponse != null) {
                        mResponse.onResponse(MSG_FETCH_IMAGE_FAILED);
                    }
                }

            }
        }).start();
    }

    /**
     * Save image.
     *
     * @param file the file
     * @param bmp  the bmp
     */
    void saveImage(String file, Bitmap bmp) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so Bitmap.compress ignores the quality value 90 for this format.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
