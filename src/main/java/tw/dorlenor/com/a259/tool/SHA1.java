package tw.dorlenor.com.a259.tool;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 of a text, as the card gateway signs its replies.
 */
public class SHA1 {

	/**
	 * Upper-case hex SHA-1 of the UTF-8 bytes of text.
	 */
	public static String SHA1Encode(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			byte[] digest = md.digest(text.getBytes("utf-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * True when the SHA-1 of text is the given hex code, whatever its letter case.
	 */
	public static boolean SHA1Comparison(String text, String code) {
		return code != null && SHA1Encode(text).equalsIgnoreCase(code.trim());
	}
}
