/*
 * Encrypts and decrypts passwords with Triple DES (DESede) under a key read once from a fixed
 * serialized Key resource, using only static methods and static state. The steps match the AES
 * class: UTF-8 bytes, cipher, then Base64 on the way in, and the reverse on the way out. Failures
 * are logged and the input is returned. It also makes random ten-character alphanumeric passwords
 * and can write a fresh serialized key to a file.
 */
package cn.renvevik.tools.security;

import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;

public class DESPasswordManager {
	private static Key key;
	private static Cipher encryptCipher;
	private static Cipher decryptCipher;
	private static BASE64Encoder encoder;
	private static BASE64Decoder decoder;
	private static Logger logger = Logger.getLogger("PasswordManager");


	/**
	 * The result comes from SecureRandom alone: nextInt(62) maps 0-9 to digits, 10-35 to 'A'-'Z'
	 * and 36-61 to 'a'-'z', so, for example, 20 gives 'A'+10 = 'K'.
	 */
	public static String generateRandomPasswordByPinCode(String pinCode) {
		Random random = new SecureRandom();
		int randomInt = -1;

		char[] passwordArray = new char[10];
		for(int index = 0; index < 10; index++) {
			randomInt = random.nextInt(62);
			if(randomInt < 10) { // 48-57
				passwordArray[index] = (char) ('0' +randomInt);
			} else if(randomInt < 36) { //65-90
				passwordArray[index] = (char) ('A' +randomInt - 10);
			} else { //97-122
				passwordArray[index] = (char) ('a' +randomInt - 36);
			}
		}

		return new String(passwordArray);
	}

	/**
	 * On success returns the decrypted text; on any failure logs the error and returns the
	 * ciphertext unchanged.
	 */
	public static String decryptPassword(String entryptedPassword) {
		byte[] raw = null, stringBytes = null;
		try {
			raw = getDecoder().decodeBuffer(entryptedPassword);
			stringBytes = getDecryptCipher().doFinal(raw);
			// "UTF8" is a standard Java alias for the UTF-8 charset, so this matches the AES
			// class.
			entryptedPassword = new String(stringBytes, "UTF8");
		} catch(Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}

		return entryptedPassword;
	}

	/**
	 * A null argument throws inside the try, is logged, and null is returned.
	 */
	public static String encryptPassword(String decryptPassword) {
		byte[] stringBytes=null, raw=null;

		try {
			stringBytes = decryptPassword.getBytes("UTF8");
			raw = getEncryptCipher().doFinal(stringBytes);
			decryptPassword = getEncoder().encode(raw);
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}

		return decryptPassword;
	}

	/**
	 * Loaded from a fixed classpath resource on first use; if loading fails the key stays null and
	 * the next call tries again.
	 */
	private static Key getKey() {
		if(key == null) {
			try {
				ObjectInputStream in = new ObjectInputStream(DESPasswordManager.class.getResourceAsStream("/cn/renvevik/tools/security/SecretKey.ser"));
				key = (Key)in.readObject();
				in.close();
			} catch(Exception e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
		return key;
	}

	/**
	 * DESede has an 8-byte block, so each 10-byte sample pads to 16 bytes and prints length 24.
	 * "aaaaaaaa" is exactly one block, so it gains a full padding block and also gives 16 bytes
	 * and 24 characters.
	 */
	public static void main(String[] args) {
		String originalPassword = "1234567891";
		String encryptPassword = DESPasswordManager.encryptPassword(originalPassword);
		System.out.println("Encrypt :" + encryptPassword + ": " + encryptPassword.length());
		System.out.println("Decrypt :" + DESPasswordManager.decryptPassword(encryptPassword));

		originalPassword = "1234567892";
		encryptPassword = DESPasswordManager.encryptPassword(originalPassword);
		System.out.println("Encrypt :" + encryptPassword + ": " + encryptPassword.length());
		System.out.println("Decrypt :" + DESPasswordManager.decryptPassword(encryptPassword));

		originalPassword = "1234567893";
		encryptPassword = DESPasswordManager.encryptPassword(originalPassword);
		System.out.println("Encrypt :" + encryptPassword + ": " + encryptPassword.length());
		System.out.println("Decrypt :" + DESPasswordManager.decryptPassword(encryptPassword));

		originalPassword = "1234567894";
		encryptPassword = DESPasswordManager.encryptPassword(originalPassword);
		System.out.println("Encrypt :" + encryptPassword + ": " + encryptPassword.length());
		System.out.println("Decrypt :" + DESPasswordManager.decryptPassword(encryptPassword));

		originalPassword = "abcde12345";
		encryptPassword = DESPasswordManager.encryptPassword(originalPassword);
		System.out.println("Encrypt :" + encryptPassword + ": " + encryptPassword.length());
		System.out.println("Decrypt :" + DESPasswordManager.decryptPassword(encryptPassword));

		originalPassword = "abcde123";
		encryptPassword = DESPasswordManager.encryptPassword(originalPassword);
		System.out.println("Encrypt :" + encryptPassword + ": " + encryptPassword.length());
		System.out.println("Decrypt :" + DESPasswordManager.decryptPassword(encryptPassword));

		originalPassword = "asdfsdf234";
		encryptPassword = DESPasswordManager.encryptPassword(originalPassword);
		System.out.println("Encrypt :" + encryptPassword + ": " + encryptPassword.length());
		System.out.println("Decrypt :" + DESPasswordManager.decryptPassword(encryptPassword));

		originalPassword = "aaaaaaaa";
		encryptPassword = DESPasswordManager.encryptPassword(originalPassword);
		System.out.println("Encrypt :" + encryptPassword + ": " + encryptPassword.length());
		System.out.println("Decrypt :" + DESPasswordManager.decryptPassword(encryptPassword));

		// Decrypts a fixed Base64 ciphertext with the key from the resource.
		encryptPassword="fO9ufO4eAq9Y79k02Q2NJk==";
		System.out.println("Decrypt :" + DESPasswordManager.decryptPassword(encryptPassword));

		// Runs after the round trips and does not change the key that they used.
		createKey();
	}

	public static BASE64Decoder getDecoder() {
		if(decoder == null) {
			decoder = new BASE64Decoder();
		}

		return decoder;
	}

	public static BASE64Encoder getEncoder() {
		if(encoder == null) {
			encoder = new BASE64Encoder();
		}

		return encoder;
	}

	/**
	 * Public, so other code shares the same cached cipher, which is created and initialised only
	 * once.
	 */
	public static Cipher getDecryptCipher() throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
		if(decryptCipher == null) {
			decryptCipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			decryptCipher.init(Cipher.DECRYPT_MODE, getKey());
		}

		return decryptCipher;
	}

	public static Cipher getEncryptCipher() throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
		if(encryptCipher == null) {
			encryptCipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			encryptCipher.init(Cipher.ENCRYPT_MODE, getKey());
		}

		return encryptCipher;
	}

	/**
	 * create the secret key
	 */
	public static void createKey() {
		try {
			// The generated key is an AES key held in a local variable, so the static key and the
			// DESede ciphers are untouched; only the output file receives it.
			KeyGenerator generator = KeyGenerator.getInstance("AES");
			generator.init(new SecureRandom());
			Key key = generator.generateKey();

			// Written in the same serialized form that getKey reads, to a file name relative to
			// the working directory.
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream("SecretAESKey.ser"));
			out.writeObject(key);
			out.close();
		} catch(Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}
}
