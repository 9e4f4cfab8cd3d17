/*
 * Holds beacon records in one list; getList returns that list itself, so callers fill and read it
 * directly.
 */
package com.ZenlaVan.USBeacon.App.Lib;

import java.util.ArrayList;
import java.util.List;

public class USBeaconList {
    List<iBeaconData> mList = new ArrayList<>();

    public List<iBeaconData> getList() {
        return mList;
    }
}
