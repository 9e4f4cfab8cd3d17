/*
 * Checks that ScanediBeacon.copyOf carries all six iBeaconData fields, whether it copies a plain
 * iBeaconData or another ScanediBeacon. lastUpdate is kept from a ScanediBeacon source but starts
 * at 0 from a plain one.
 */
package tw.com.Cyratra.USBeacon;

import static org.junit.Assert.assertEquals;

import com.ZenlaVan.USBeacon.App.Lib.iBeaconData;

import java.util.UUID;

import org.junit.Test;

public class ScanediBeaconTest {

    @Test
    public void copiesKeepEveryField() {
        iBeaconData seen = new iBeaconData();
        seen.beaconUuid = UUID.randomUUID();
        seen.major = 100;
        seen.minor = 2;
        seen.oneMeterRssi = -59;
        seen.rssi = -70;
        seen.macAddress = "00:11:22:33:44:55";

        ScanediBeacon scan = ScanediBeacon.copyOf(seen);
        // Set after the first copy, so only the second copy can show that it was carried over.
        scan.lastUpdate = 42;
        ScanediBeacon again = ScanediBeacon.copyOf(scan);
        for (ScanediBeacon copy : new ScanediBeacon[] {scan, again}) {
            assertEquals(seen.beaconUuid, copy.beaconUuid);
            assertEquals(100, copy.major);
            assertEquals(2, copy.minor);
            assertEquals(-59, copy.oneMeterRssi);
            assertEquals(-70, copy.rssi);
            assertEquals("00:11:22:33:44:55", copy.macAddress);
        }
        assertEquals(42, again.lastUpdate);
        assertEquals(0, ScanediBeacon.copyOf(seen).lastUpdate);
    }
}
