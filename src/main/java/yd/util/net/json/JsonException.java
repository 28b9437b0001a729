/*
 * Checked exception for failed JSON conversions, carrying only a message.
 */
package yd.util.net.json;

/**
 * JsonParser的解析异常
 */
public class JsonException extends Exception {

	public JsonException(String message) {
		super(message);
	}
}
