/*
 * Mutable public record of one beacon's identity, signal strengths and address, with zero, null or
 * empty defaults.
 */
package com.ZenlaVan.USBeacon.App.Lib;

import java.util.UUID;

public class iBeaconData {
    public UUID beaconUuid = null;
    public int major = 0;
    public int minor = 0;
    public int oneMeterRssi = 0;
    public int rssi = 0;
    public String macAddress = "";
}
