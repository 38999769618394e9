/*
 * Turns a flat XML reply into a map from element name to trimmed text by walking pull-parser
 * events. An element is recorded only when its own end tag follows its start tag with nothing but
 * text between, so parents are skipped. A repeated name keeps its last value.
 */
package com.mimeren.dpaylib.ten;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the server's XML replies, e.g. {@code <root><token_id>...</token_id></root>}.
 */
public class XmlUtil {

    /**
     * Thrown both for malformed XML and for a read failure, with the parser's exception kept as
     * the cause.
     */
    public static class ParseException extends Exception {
        public ParseException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * @return each element that holds only text, by name, with its trimmed text
     */
    public static Map<String, String> parse(String xml) throws ParseException {
        Map<String, String> values = new HashMap<String, String>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            String name = null;
            String text = null;
            // For <root><token_id>ab</token_id></root> the map ends as {token_id=ab}: the nested
            // start tag replaces root as the open name, and once token_id closes, name is null, so
            // root is never stored.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    name = parser.getName();
                    text = "";
                } else if (event == XmlPullParser.TEXT && name != null) {
                    text += parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    if (name != null && name.equals(parser.getName())) {
                        values.put(name, text.trim());
                    }
                    name = null;
                }
            }
        } catch (XmlPullParserException e) {
            throw new ParseException("invalid xml", e);
        } catch (IOException e) {
            throw new ParseException("cannot read xml", e);
        }
        return values;
    }
}
