/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding. Both directions use
 * the shared public static IV and KEY, so decrypt undoes encrypt only while those fields hold the
 * same bytes. Each call builds its own Cipher.
 */
package com.altelin.common.app.settings;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES256Cipher {

	/**
	 * CBC needs exactly 16 IV bytes, or init throws InvalidAlgorithmParameterException.
	 */
	public static byte[] IV  = "VXBncmFjZUNoaXBV".getBytes();
	/**
	 * AES accepts only 16, 24 or 32 key bytes; other lengths make init throw InvalidKeyException.
	 */
	public static byte[] KEY = "QzEwQElnbml0b3I=".getBytes();


	public static byte[] encrypt(byte[] plainText) 
			throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, 
			InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {			
		IvParameterSpec ivParamSpec = new IvParameterSpec(IV);			
		SecretKeySpec oKeySpec = new SecretKeySpec(KEY, "AES");			
		Cipher oCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");			
		oCipher.init(Cipher.ENCRYPT_MODE, oKeySpec, ivParamSpec);
		
		// Padding rounds output up to the next multiple of 16: 20 bytes give 32, and 16 give 32.
		byte[] result = oCipher.doFinal(plainText);
		return result;
	}

	public static byte[] decrypt(byte[] cipherText) throws UnsupportedEncodingException, 
	NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, 
	IllegalBlockSizeException, BadPaddingException {			
	IvParameterSpec ivParamSpec = new IvParameterSpec(IV);			
	SecretKeySpec oKeySpec = new SecretKeySpec(KEY, "AES");			
	Cipher oCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");			
	oCipher.init(Cipher.DECRYPT_MODE, oKeySpec, ivParamSpec);
	
	// Input whose length is not a multiple of 16 throws IllegalBlockSizeException.
	byte[] result = oCipher.doFinal(cipherText);
	return result;
	}
}
