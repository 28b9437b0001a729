/*
 * Blocking GET that reads the whole body into memory; call it off the main thread.
 */
package yd.util.net.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP请求
 */
public class HttpProxy {

	/**
	 * Milliseconds, applied to connecting and to each read separately.
	 */
	private static final int TIMEOUT = 10000;

	/**
	 * GET请求，返回UTF-8文本；连接失败或非2xx响应时抛出IOException
	 */
	public String requestString(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		try {
			int code = conn.getResponseCode();
			// Integer division keeps 2xx: 204/100 is 2, while 301/100 is 3 and throws.
			if (code / 100 != 2)
				throw new IOException("HTTP " + code + ": " + url);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1)
				out.write(buffer, 0, len);
			in.close();
			return out.toString("UTF-8");
		} finally {
			// Runs after success and after any exception alike.
			conn.disconnect();
		}
	}
}
