/*
 * Builds upper-case hex MD5 digests. getAuthKey and getAuthKey2 both prepend the same fixed prefix
 * to the given JSON text, hash its default-charset bytes through toMd5, and so return identical
 * 32-character results.
 */
package tw.com.valrolin.tpech.paymentActive.dataclass;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CMD5 {
	public static String getAuthKey2(String sJson) {
		String sTmpKey = "<AUTH_KEY_SALT>" + sJson;
		String sMD5Key = new String(sTmpKey);

		byte[] byKey = sMD5Key.getBytes();
		return toMd5(byKey).toUpperCase();
	}
	
	public static String getAuthKey(String sJson) {
		String sMD5Key = new String("<AUTH_KEY_SALT>" + sJson);
		return toMd5(sMD5Key.getBytes()).toUpperCase();
	}
	
	/**
	 * Wraps the checked NoSuchAlgorithmException in a RuntimeException, so callers need no try
	 * block; the hex it returns is lowercase, which both callers upper-case.
	 */
	public static String toMd5(byte[] bytes) {
	    try {
	        final MessageDigest algorithm = MessageDigest.getInstance("MD5");
	        algorithm.reset();
	        algorithm.update(bytes);
	        return toHexString(algorithm.digest(), "");
	    } catch (NoSuchAlgorithmException e) {
	        throw new RuntimeException(e);
	    }
	}
	private static String toHexString(byte[] bytes, String separator) {
	    StringBuilder hexString = new StringBuilder();
	    for (byte b : bytes) {
	        // Masking with 0xff maps negative bytes to 128..255, so toHexString yields two digits
	        // instead of a sign-extended eight-digit string.
	        int value = b & 0xff;
	        // Pads values below 16 with a leading zero so every byte gives two characters: byte 10
	        // gives "0a" and byte -1 gives "ff", so a 16-byte digest becomes 32 characters.
	        if (Integer.toHexString(value).length() == 1) {
	            hexString.append("0");
	            hexString.append(Integer.toHexString(value));
	            hexString.append(separator);
	        } else {
	            hexString.append(Integer.toHexString(value));
	            hexString.append(separator);
	        }
	    }
	    return hexString.toString();
	}
}
