/*
 * Builds GET request URLs for the beacon service by appending a func parameter and one to three
 * key=value pairs to the base URL. Only the values go through UTF-8 URL encoding; the command name
 * and the keys go in as written. For example getFBLoginUrl("a b") yields the base followed by
 * ?func=managerLogin&login_type=facebook&account=a+b.
 */
package com.ZenlaVan.USBeacon.App.Lib;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class USBeaconHttpCommand {

    /**
     * Default address that the only constructor always overwrites with the caller's URL.
     */
    String mUrl = "http://www.device-service.example/api/func";

    public USBeaconHttpCommand( String url ) {
        mUrl = url;
    }//USBeaconHttpCommand()

    //Query 的值以 UTF-8 URL 編碼
    protected String _encode( String value ) {
        try {
            // Every Java platform must support UTF-8, so this charset does not trigger the
            // fallback that returns the value unencoded.
            return URLEncoder.encode( value, "UTF-8" );
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }/////_encode()

    //生成 Http Query 的內容
    protected String _url( String command, String key, String value ) {
        return mUrl
                + "?"
                + "func=" + command
                + "&"
                + key + "=" + _encode( value );
    }/////_url()

    protected String _url( String command, String key1, String value1, String key2, String value2 ) {
        return mUrl
                + "?"
                + "func=" + command
                + "&"
                + key1 + "=" + _encode( value1 )
                + "&"
                + key2 + "=" + _encode( value2 );
    }/////_url()

    protected String _url( String command, String key1, String value1, String key2, String value2, String key3, String value3 ) {
        return mUrl
                + "?"
                + "func=" + command
                + "&"
                + key1 + "=" + _encode( value1 )
                + "&"
                + key2 + "=" + _encode( value2 )
                + "&"
                + key3 + "=" + _encode( value3 );
    }/////_url()

    //FB 登入
    public String getFBLoginUrl( String unique_id ) {

        return _url( "managerLogin",
                "login_type", "facebook",
                "account", unique_id );

    }/////getFBLoginUrl()

    //Email 登入
    public String getEmailLoginUrl( String account, String password ) {
        return _url( "managerLogin",
                "login_type", "normal",
                "account", account,
                "password", password );
    }////getEmailLoginUrl()

    //Time query command
    public String getUpdateDataUrl( String uuid, long time ) {
        // The long timestamp becomes decimal text, so 0 is sent as time_stamp=0.
        return _url( "getDataquery", "dataquery_uuid", uuid, "time_stamp", "" + time );
    }//getUpdateDataUrl()

    public String getViewedCountUrl( String uuid, String item_id  ) {

        // Sends the uuid argument under the key id and item_id under the key time.
        return _url( "addViewdTimes", "id", uuid, "time", item_id );
    }//getViewedCountUrl()

    public String getWriteBeaconUrl( String g_id,
                                     String item_id,
                                     String usbeacon_mac ) {
        // Uses the same func as getViewedCountUrl, with g_id under id, item_id under status and
        // the MAC under mac.
        return _url( "addViewdTimes", "id", g_id, "status", item_id, "mac", usbeacon_mac );
    }//getWriteBeaconUrl()

}
