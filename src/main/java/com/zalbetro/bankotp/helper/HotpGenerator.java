/*
 * Computes a numeric one-time code from a key and a counter. The counter is written as eight
 * big-endian bytes and signed with HMAC-SHA1. Four MAC bytes at an offset form a 31-bit number,
 * which is cut to the requested digit count. A Luhn check digit can be appended, and the result is
 * left-padded with zeros.
 */
package com.zalbetro.bankotp.helper;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HotpGenerator
{
	/**
	 * Maps digit d to the digit sum of 2d; for example, 7 doubles to 14 and counts as 1+4=5.
	 */
	private static final int doubledDigits[] = {0, 2, 4, 6, 8, 1, 3, 5, 7, 9};
	private static final int powersOfTen[] = {
			1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000};
	
	public static int luhnCheckDigit(long num, int digits)
	{
		int odd = 1;
		
		int sum = 0;
		
		// Digits are taken lowest first, so the rightmost digit is the one doubled. For example,
		// num 12 with digits 2 sums 4+1=5, giving check digit 5.
		while (digits-- > 0)
		{
			int digit = (int) (num % 10);
			num /= 10;
			sum += odd != 0 ? doubledDigits[digit] : digit;
			odd ^= 1;
		}
		
		int mod10 = sum % 10;
		
		return mod10 > 0 ? 10 - mod10 : mod10;
	}
	
	public static String generateHotp(byte key[], long counter, int length,
						boolean lc, int offset)
			throws NoSuchAlgorithmException, InvalidKeyException
	{
		final int digits = lc ? length + 1 : length;
		
		byte code[] = new byte[8];
		
		for (int i = 7; i >= 0; i--)
		{
			code[i] = (byte) (counter & 0xff);
			counter >>= 8;
		}
		
		byte mac[] = hmacSha1(key, code);
		
		int defaultOffset = mac[mac.length - 1] & 0x0f;
		
		// Offsets outside 0..mac.length-5 fall back to the low nibble of the last MAC byte, which
		// keeps offset+3 inside the array.
		if (offset < 0 || offset >= mac.length - 4)
			offset = defaultOffset;
		
		// Masking the top byte with 0x7f keeps the value non-negative before the modulo.
		int otp =
				((mac[offset] & 0x7f) << 24)
						| ((mac[offset + 1] & 0xff) << 16)
						| ((mac[offset + 2] & 0xff) << 8)
						| (mac[offset + 3] & 0xff);
		
		// length indexes powersOfTen, so it must lie in 0..8.
		otp %= powersOfTen[length];
		
		if (lc)
			otp = 10 * otp + luhnCheckDigit(otp, length);
		
		String result = Integer.toString(otp);
		
		// For example, 42 with six digits becomes 000042.
		while (result.length() < digits)
			result = "0" + result;
		
		return result;
	}
	
	public static byte[] hmacSha1(byte key[], byte text[])
			throws NoSuchAlgorithmException, InvalidKeyException
	{
		String macAlgorithm = "HmacSHA1";
		
		Mac mac;
		
		try
		{
			mac = Mac.getInstance(macAlgorithm);
		}
		catch (NoSuchAlgorithmException e)
		{
			macAlgorithm = "HMAC-SHA-1";
			mac = Mac.getInstance(macAlgorithm);
		}
		
		mac.init(new SecretKeySpec(key, "RAW"));
		
		mac.update(text);
		
		return mac.doFinal();
	}
	
}
