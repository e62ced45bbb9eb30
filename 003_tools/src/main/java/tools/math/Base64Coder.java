package tools.math;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 decoding of strings.
 */
public class Base64Coder {

	/**
	 * Decodes a Base64 string (line breaks allowed) and reads the bytes as UTF-8 text.
	 * @throws IllegalArgumentException if s is no valid Base64
	 */
	public static String decodeString(String s) {
		return new String(Base64.getMimeDecoder().decode(s), StandardCharsets.UTF_8);
	}
}
