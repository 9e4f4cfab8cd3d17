/*
 * Extends the library's iBeaconData with a lastUpdate field and two copy factories that copy UUID,
 * major, minor, one-meter RSSI, RSSI and MAC address into a new object.
 */
package tw.com.Cyratra.USBeacon;

import com.ZenlaVan.USBeacon.App.Lib.iBeaconData;

public class ScanediBeacon extends iBeaconData {
    public long lastUpdate = 0;
    public static ScanediBeacon copyOf(iBeaconData source){
        ScanediBeacon scan = new ScanediBeacon();
        scan.beaconUuid = source.beaconUuid;
        scan.major = source.major;
        scan.minor = source.minor;
        scan.oneMeterRssi = source.oneMeterRssi;
        scan.rssi = source.rssi;
        // Copying from plain beacon data starts lastUpdate at 0, while the ScanediBeacon overload
        // below keeps the source's value.
        scan.lastUpdate = 0;
        scan.macAddress = source.macAddress;
        return scan;
    }

    public static ScanediBeacon copyOf(ScanediBeacon source){
        ScanediBeacon scan = new ScanediBeacon();
        scan.beaconUuid = source.beaconUuid;
        scan.major = source.major;
        scan.minor = source.minor;
        scan.oneMeterRssi = source.oneMeterRssi;
        scan.rssi = source.rssi;
        scan.lastUpdate = source.lastUpdate;
        scan.macAddress = source.macAddress;
        return scan;
    }
}
