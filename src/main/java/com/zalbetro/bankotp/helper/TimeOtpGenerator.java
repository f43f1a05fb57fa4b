/*
 * Builds a time-based one-time code. The mobile number and PIN are concatenated, trimmed, encoded
 * as UTF-32LE and hashed with SHA-1, and the digest bytes become the HMAC key. The number of whole
 * time steps since the Unix epoch is the counter. Both go to HotpGenerator with no check digit and
 * the default offset.
 */
package com.zalbetro.bankotp.helper;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class TimeOtpGenerator {
	
	private static long timeStep(int pEpoch) {
		// For example, a step of 30 at second 95 gives counter 3, so every call within the same
		// 30-second window yields the same code.
		return millisToSeconds(System.currentTimeMillis()) / pEpoch;
	}
	
	private static String hashConcatenated(String pMobile, String pPin) {
		try {
			return sha1Hex(pMobile + pPin);
		} catch (Exception e) {
			System.out.println("Error in encryptWithSHA256 :" + e.getMessage());
		}
		return null;
	}
	
	private static String sha1Hex(String pStr) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest shaDigest = MessageDigest.getInstance("SHA1");
		byte[] shaBytes = shaDigest.digest(pStr.trim().getBytes("UTF-32LE"));
		return Utility.bytesToHex(shaBytes);
	}
	
	private static long millisToSeconds(long pMilis) {
		return pMilis / 1000;
	}
	
	public static String generateTimeOtp(String pMobile, String pPin, int pTimeStep, int pOtpLegth) throws InvalidKeyException, NoSuchAlgorithmException {
		
		String keyStr = hashConcatenated(pMobile, pPin);
		
		final long timeCount = timeStep(pTimeStep);
		
		// If hashing failed, keyStr is null and parsing "10null" as hex throws
		// NumberFormatException.
		byte key[] = hexToKeyBytes(keyStr);
		
		return HotpGenerator.generateHotp(key, timeCount, pOtpLegth, false, -1);
	}
	
	private static byte[] hexToKeyBytes(String pKeyStr) {
		
		// The 10 prefix makes the first byte 0x10, nonzero and positive. Leading zero bytes of the
		// digest therefore survive toByteArray, and dropping that byte leaves exactly the digest
		// bytes.
		BigInteger biKeyBits = new BigInteger("10" + pKeyStr, 16);
		byte byteArr[] = biKeyBits.toByteArray();
		byte key[] = new byte[byteArr.length - 1];
		System.arraycopy(byteArr, 1, key, 0, key.length);
		return key;
	}
}
