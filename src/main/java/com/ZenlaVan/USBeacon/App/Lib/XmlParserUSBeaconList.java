/*
 * Builds one iBeaconData from each beacon start tag, at any depth, and appends it to BeaconList in
 * document order. Calling parse again on the same object adds to the same list instead of
 * replacing it.
 */
package com.ZenlaVan.USBeacon.App.Lib;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * myxml.xml: 每個 Beacon 一個 &lt;beacon beaconUuid="" major="" minor=""/&gt;
 */
public class XmlParserUSBeaconList {
    public USBeaconList BeaconList = new USBeaconList();

    public void parse(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, null);
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("beacon")) {
                iBeaconData beacon = new iBeaconData();
                // A missing attribute comes back as null, so UUID.fromString or Integer.parseInt
                // throws an unchecked exception; parse then exits with the beacons read so far
                // still in the list.
                beacon.beaconUuid = UUID.fromString(parser.getAttributeValue(null, "beaconUuid"));
                beacon.major = Integer.parseInt(parser.getAttributeValue(null, "major"));
                beacon.minor = Integer.parseInt(parser.getAttributeValue(null, "minor"));
                BeaconList.getList().add(beacon);
            }
        }
    }
}
