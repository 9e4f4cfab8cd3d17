/*
 * Walks an XML reply with a pull parser, keeping the status element's text and handing every other
 * start tag to the subclass's readField. Elements are matched by name at any depth, so the root
 * element reaches readField too, and the shown readField versions ignore names they don't handle.
 * Element order does not matter, and a repeated element keeps its last text.
 */
package com.ZenlaVan.USBeacon.App.Lib;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 伺服器的 XML 回覆: &lt;status&gt; 與每個欄位一個同名元素; status 為 "" 表示沒有回覆
 */
abstract class XmlParserStatus {
    public String status = "";

    public void parse(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        // A null encoding lets the parser work out the encoding from the input itself.
        parser.setInput(in, null);
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getName().equals("status")) {
                status = parser.nextText();
            } else {
                readField(parser);
            }
        }
    }

    /** 讀取 parser 所在的元素，若它是這個回覆的欄位 */
    abstract void readField(XmlPullParser parser) throws XmlPullParserException, IOException;
}
