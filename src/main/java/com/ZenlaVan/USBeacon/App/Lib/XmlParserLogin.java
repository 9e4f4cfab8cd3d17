package com.ZenlaVan.USBeacon.App.Lib;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * managerLogin 的回覆: &lt;status&gt; 與 &lt;data_uuid&gt;
 */
public class XmlParserLogin {
    public String status = "";
    public String data_uuid = "";

    public void parse(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, null);
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getName().equals("status")) {
                status = parser.nextText();
            } else if (parser.getName().equals("data_uuid")) {
                data_uuid = parser.nextText();
            }
        }
    }
}
