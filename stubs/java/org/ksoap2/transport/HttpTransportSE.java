// Stand-in for ksoap2-android, written for this project (the real library is in no Maven
// registry). Only what src/main/java uses: SOAP 1.2 over HTTP with java.net.HttpURLConnection.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/** POSTs an envelope to a URL and reads the reply envelope into envelope.bodyIn. */
public class HttpTransportSE {

    private static final int TIMEOUT_MS = 20000;

    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    /**
     * @throws HttpResponseException on a non-2xx status
     * @throws IOException on a connection failure
     * @throws XmlPullParserException if the reply is not a SOAP 1.2 envelope
     */
    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        byte[] request = envelope.toXml().getBytes(StandardCharsets.UTF_8);
        String contentType = "application/soap+xml;charset=utf-8";
        if (soapAction != null) {
            contentType += ";action=\"" + soapAction + "\"";
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setConnectTimeout(TIMEOUT_MS);
            c.setReadTimeout(TIMEOUT_MS);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setFixedLengthStreamingMode(request.length);
            c.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = c.getOutputStream()) {
                out.write(request);
            }
            int status = c.getResponseCode();
            if (status < 200 || status > 299) {
                InputStream err = c.getErrorStream();
                if (err != null) err.close();
                throw new HttpResponseException("HTTP request failed, HTTP status: " + status);
            }
            try (InputStream in = c.getInputStream()) {
                XmlPullParser p = XmlPullParserFactory.newInstance().newPullParser();
                p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
                p.setInput(in, null);
                envelope.parse(p);
            }
        } finally {
            c.disconnect();
        }
    }
}
