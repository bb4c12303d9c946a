// Stand-in for ksoap2-android, written for this project (the real library is in no Maven
// registry). Only what src/main/java uses.
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Writes bodyOut (a SoapObject) as the method element with one child per property, and reads
 * the reply's Body element into a SoapObject: a child with child elements becomes a nested
 * SoapObject, any other child its text (null if xsi:nil="true"). A SOAP Fault is read the same
 * way, into a SoapObject named "Fault" (it has no result property).
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

    /** true (.NET style): properties are written in the method's namespace; false: unqualified. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    @Override
    protected void writeBody(StringBuilder sb) {
        if (bodyOut != null) {
            writeObject(sb, (SoapObject) bodyOut);
        }
    }

    private void writeObject(StringBuilder sb, SoapObject o) {
        String ns = o.namespace == null ? "" : o.namespace;
        String tag = dotNet || ns.isEmpty() ? o.name : "n0:" + o.name;
        sb.append('<').append(tag).append(dotNet || ns.isEmpty() ? " xmlns=\"" : " xmlns:n0=\"")
          .append(escape(ns)).append("\">");
        for (int i = 0; i < o.propertyNames.size(); i++) {
            String prop = o.propertyNames.get(i);
            Object value = o.propertyValues.get(i);
            if (value == null) {
                sb.append('<').append(prop).append(" xsi:nil=\"true\"/>");
            } else if (value instanceof SoapObject) {
                writeObject(sb, (SoapObject) value);
            } else {
                sb.append('<').append(prop).append('>').append(escape(value.toString()))
                  .append("</").append(prop).append('>');
            }
        }
        sb.append("</").append(tag).append('>');
    }

    static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\r': sb.append("&#13;"); break;
                default:
                    if (c < 0x20 && c != '\t' && c != '\n' || c == 0xFFFE || c == 0xFFFF) {
                        throw new IllegalArgumentException("character not allowed in XML: U+"
                                + Integer.toHexString(c));
                    }
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    protected Object parseBodyElement(XmlPullParser p) throws IOException, XmlPullParserException {
        return readElement(p, true);
    }

    /** The parser is on a start tag; returns a SoapObject, a String or null, and leaves it on the end tag. */
    private static Object readElement(XmlPullParser p, boolean asObject)
            throws IOException, XmlPullParserException {
        String ns = p.getNamespace(), name = p.getName();
        String nil = p.getAttributeValue(XSI, "nil");
        SoapObject obj = asObject ? new SoapObject(ns, name) : null;
        StringBuilder text = new StringBuilder();
        while (true) {
            int ev = p.next();
            if (ev == XmlPullParser.START_TAG) {
                if (obj == null) obj = new SoapObject(ns, name);
                String child = p.getName();
                obj.addProperty(child, readElement(p, false));
            } else if (ev == XmlPullParser.TEXT) {
                text.append(p.getText());
            } else if (ev == XmlPullParser.END_TAG) {
                break;
            } else if (ev == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document");
            }
        }
        if (obj != null) return obj;
        return "true".equals(nil) || "1".equals(nil) ? null : text.toString();
    }
}
