/*
 * Encodes request payloads for WebServiceRemoter as digit strings that mDecode turns back into
 * text; nDecode, which is applied to replies, returns its input unchanged. One shared instance
 * comes from getInstance.
 */
package renberio.medical.slyy.remote;

import android.annotation.SuppressLint;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class Encipher {

	private static Encipher instance;

	public static Encipher getInstance() {
		if (instance == null) {
			instance = new Encipher();
		}

		return instance;
	}

	// URL-encodes the text, then writes each ASCII byte as a three-digit decimal number
	@SuppressLint("DefaultLocale")
	public String mEncode(String src) throws UnsupportedEncodingException {
		String dest = URLEncoder.encode(src, "UTF-8");
		Log.d("Encode middle data", dest);

		byte[] bd = dest.getBytes("US-ASCII");
		dest = "";
		for (int i = 0; i < bd.length; i++) {
			// Example: "a b" URL-encodes to "a+b", whose bytes are 97, 43 and 98, giving
			// "097043098".
			dest = String.format("%s%03d", dest, (int) bd[i]);
		}

		return dest;
	}

	public String nDecode(String src) throws UnsupportedEncodingException {

		 return src;
	}

	public String mDecode(String src) throws UnsupportedEncodingException {

		// The length divided by three rounds down, so one or two trailing digits are ignored.
		byte[] bd = new byte[src.length() / 3];
		for (int i = 0; i < bd.length; i++) {
			bd[i] = Byte.parseByte(src.substring(i * 3, i * 3 + 3));
		}
		String dest = new String(bd, "US-ASCII");
		Log.d("Decode middle data", dest);

		return URLDecoder.decode(dest, "UTF-8");
	}

}
