/*
 * Takes the text of the data_uuid element as a plain string while XmlParserStatus.parse walks the
 * reply and reads status; if the element is absent, data_uuid stays empty.
 */
package com.ZenlaVan.USBeacon.App.Lib;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * managerLogin 的回覆: &lt;status&gt; 與 &lt;data_uuid&gt;
 */
public class XmlParserLogin extends XmlParserStatus {
    public String data_uuid = "";

    @Override
    void readField(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getName().equals("data_uuid")) {
            data_uuid = parser.nextText();
        }
    }
}
