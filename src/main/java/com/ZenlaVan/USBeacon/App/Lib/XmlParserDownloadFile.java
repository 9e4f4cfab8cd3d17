/*
 * Takes the text of the zipPath element while XmlParserStatus.parse walks the reply and handles
 * status. Without that element zipPath stays empty, and if the element repeats, the last text
 * wins.
 */
package com.ZenlaVan.USBeacon.App.Lib;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * getDataquery 的回覆: &lt;status&gt; 與 USBeaconList.zip 的網址 &lt;zipPath&gt;
 */
public class XmlParserDownloadFile extends XmlParserStatus {
    public String zipPath = "";

    @Override
    void readField(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getName().equals("zipPath")) {
            zipPath = parser.nextText();
        }
    }
}
