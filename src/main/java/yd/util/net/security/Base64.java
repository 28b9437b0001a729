/*
 * Wrappers over android.util.Base64 with NO_WRAP; decode throws IllegalArgumentException on
 * malformed input.
 */
package yd.util.net.security;

/**
 * Base64编解码，不换行（android.util.Base64 自 API 8 起可用）
 */
public class Base64 {

	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(String data) {
		return android.util.Base64.decode(data, android.util.Base64.NO_WRAP);
	}
}
