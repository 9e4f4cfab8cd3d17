package com.ZenlaVan.USBeacon.App.Lib;

import java.util.UUID;

/**
 * USBeacon 伺服器連線資料
 */
public class USBeaconServerInfo {
    /** USBeaconHttpCommand 的網址 */
    public String serverUrl = "";
    /** 下載的 USBeaconList.zip 存放的資料夾 */
    public String downloadPath = "";
    /** 登入後取得的 data query UUID */
    public UUID queryUuid = null;
}
