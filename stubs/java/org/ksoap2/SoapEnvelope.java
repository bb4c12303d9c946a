// Stand-in for ksoap2-android, written for this project (the real library is in no Maven
// registry). Only what src/main/java uses: SOAP 1.2 envelopes for HttpTransportSE.
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** A SOAP 1.2 envelope: bodyOut is written as the request Body, the reply Body is read into bodyIn. */
public abstract class SoapEnvelope {

    public static final int VER12 = 120;

    /** Namespace of the SOAP 1.2 envelope. */
    public static final String ENV12 = "http://www.w3.org/2003/05/soap-envelope";
    protected static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public final int version;
    /** What the reply Body held (set by HttpTransportSE.call). */
    public Object bodyIn;
    /** What the request Body holds. */
    public Object bodyOut;

    protected SoapEnvelope(int version) {
        if (version != VER12) {
            throw new IllegalArgumentException("only SOAP 1.2 (VER12) is supported: " + version);
        }
        this.version = version;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The whole request document (used by HttpTransportSE). */
    public String toXml() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<soap12:Envelope xmlns:xsi=\"").append(XSI)
          .append("\" xmlns:soap12=\"").append(ENV12).append("\"><soap12:Body>");
        writeBody(sb);
        return sb.append("</soap12:Body></soap12:Envelope>").toString();
    }

    /** Reads a reply document into bodyIn (used by HttpTransportSE). */
    public void parse(XmlPullParser p) throws IOException, XmlPullParserException {
        p.nextTag();
        p.require(XmlPullParser.START_TAG, ENV12, "Envelope");
        p.nextTag();
        if (p.getEventType() == XmlPullParser.START_TAG && ENV12.equals(p.getNamespace())
                && "Header".equals(p.getName())) {
            skipElement(p);
            p.nextTag();
        }
        p.require(XmlPullParser.START_TAG, ENV12, "Body");
        bodyIn = null;
        while (p.nextTag() == XmlPullParser.START_TAG) {
            if (bodyIn == null) {
                bodyIn = parseBodyElement(p);
            } else {
                skipElement(p);
            }
        }
        p.require(XmlPullParser.END_TAG, ENV12, "Body");
        p.nextTag();
        p.require(XmlPullParser.END_TAG, ENV12, "Envelope");
    }

    /** Appends the Body's content, from bodyOut. */
    protected abstract void writeBody(StringBuilder sb);

    /** Reads one Body child (the parser is on its start tag) and returns what bodyIn gets. */
    protected abstract Object parseBodyElement(XmlPullParser p) throws IOException, XmlPullParserException;

    protected static void skipElement(XmlPullParser p) throws IOException, XmlPullParserException {
        for (int depth = 1; depth > 0; ) {
            int ev = p.next();
            if (ev == XmlPullParser.START_TAG) depth++;
            else if (ev == XmlPullParser.END_TAG) depth--;
            else if (ev == XmlPullParser.END_DOCUMENT) throw new XmlPullParserException("unexpected end of document");
        }
    }
}
