/*
 * Encrypts, decrypts and checks passwords with AES under a single key, and makes random
 * ten-character alphanumeric passwords. The key comes from a serialized Key resource on the
 * classpath or from createKey. All state is static: the key and the two ciphers are built lazily
 * on first use and then reused, and the instance from getInstance only gives access to the
 * methods. Encryption turns text into UTF-8 bytes, runs them through the cipher and Base64-encodes
 * the result, and decryption reverses those steps. Failures are logged and the input string is
 * returned unchanged, so callers never see an exception.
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

public class AESPasswordManager {
    /**
     * Built on first use by getEncryptCipher or getDecryptCipher with whatever key getKey holds at
     * that moment, then reused for every later call.
     */
    private static Cipher encryptCipher;
    private static Cipher decryptCipher;
    private static BASE64Encoder encoder;
    private static BASE64Decoder decoder;
    private static Logger logger = Logger.getLogger("PasswordManager");

    /**
     * Filled from defaultKeyFile on the first getKey call or set by createKey; it stays null while
     * loading fails, so each later call tries again.
     */
    private static Key key = null;

    private static String Algorithm = "AES";
    /**
     * Both ciphers use this transformation, so the block size is 16 bytes: a 10-byte password pads
     * to 16 bytes, which Base64-encodes to 24 characters.
     */
    private static String transformation = "AES/ECB/PKCS5Padding";
    // the default key file path
    private static String defaultKeyFile = "/cn/renvevik/tools/security/SecretAESKey.ser";

    // the utility instance
    private static AESPasswordManager aesPasswdMgr = null;

    private AESPasswordManager() {
    }

    /**
     * A non-null keyFile replaces the shared resource path even when the instance already exists,
     * but it only takes effect if getKey has not yet loaded a key.
     */
    public static AESPasswordManager getInstance(String keyFile) {
        if (keyFile != null) {
            defaultKeyFile = keyFile;
        }
        if (aesPasswdMgr == null) {
            aesPasswdMgr = new AESPasswordManager();
        }

        return aesPasswdMgr;
    }

    public static AESPasswordManager getInstance() {
        return AESPasswordManager.getInstance(null);
    }

    /**
     * Each of the 10 characters comes from nextInt(62), which gives 0-61 and maps to 62 symbols:
     * for example, 7 gives '7', 15 gives 'A'+5 = 'F', and 40 gives 'a'+4 = 'e'.
     */
    public String generateRandomPassword() {
        Random random = new SecureRandom();
        int randomInt = -1;

        char[] passwordArray = new char[10];
        for (int index = 0; index < 10; index++) {
            randomInt = random.nextInt(62);

            // generate 0-9,A-Z,a-z
            if (randomInt < 10) { // 48-57
                passwordArray[index] = (char) ('0' + randomInt);
            } else if (randomInt < 36) { // 65-90
                passwordArray[index] = (char) ('A' + randomInt - 10);
            } else { // 97-122
                passwordArray[index] = (char) ('a' + randomInt - 36);
            }
        }

        return new String(passwordArray);
    }

    /**
     * Decodes the Base64 text to bytes, decrypts them with the shared cipher and reads the result
     * as UTF-8. Any failure, such as bad Base64, bad padding or no key, is logged, and the
     * ciphertext itself is returned.
     */
    public String decryptPassword(String entryptedPassword) {
        byte[] raw = null, stringBytes = null;
        try {
            raw = getDecoder().decodeBuffer(entryptedPassword);
            stringBytes = getDecryptCipher().doFinal(raw);
            // The parameter is reused to hold the result, so it is only overwritten after all
            // three steps succeed.
            entryptedPassword = new String(stringBytes, "UTF-8");
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);

        }

        return entryptedPassword;
    }

    /**
     * Mirrors decryptPassword: UTF-8 bytes, then encryption, then Base64. A failure returns the
     * plain text unchanged, and a null argument throws inside the try, is logged, and yields null.
     */
    public String encryptPassword(String decryptPassword) {
        byte[] stringBytes = null, raw = null;

        try {
            stringBytes = decryptPassword.getBytes("UTF-8");
            raw = getEncryptCipher().doFinal(stringBytes);
            decryptPassword = getEncoder().encode(raw);
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }

        return decryptPassword;
    }

    /**
     * Verify the password
     * 
     * @param keyinPassword the plain password to check
     * @param encryptedPassword the stored encrypted password
     * @return true if the encrypted form of keyinPassword matches
     */
    public boolean verifyPassword(String keyinPassword, String encryptedPassword) {
        // The same key and mode always give the same output for the same input, so re-encrypting
        // the typed password and comparing Base64 strings checks it. The comparison ignores case,
        // and a null encryptedPassword throws here.
        return encryptedPassword.equalsIgnoreCase(encryptPassword(keyinPassword));
    }

    /**
     * Resolves the path through the classpath with getResourceAsStream; any read error is logged
     * and null is returned.
     */
    private Key getKey() {
        if (key == null) {
            try {
                ObjectInputStream in = new ObjectInputStream(AESPasswordManager.class.getResourceAsStream(defaultKeyFile));
                key = (Key) in.readObject();
                in.close();
            } catch (Exception e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
        return key;
    }

    public static BASE64Decoder getDecoder() {
        if (decoder == null) {
            decoder = new BASE64Decoder();
        }

        return decoder;
    }

    public static BASE64Encoder getEncoder() {
        if (encoder == null) {
            encoder = new BASE64Encoder();
        }

        return encoder;
    }

    /**
     * The cipher is created and initialised only once, so a key changed later by createKey or by a
     * new key file does not reach a cipher that already exists.
     */
    private Cipher getDecryptCipher() throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
        if (decryptCipher == null) {
            decryptCipher = Cipher.getInstance(transformation);
            decryptCipher.init(Cipher.DECRYPT_MODE, getKey());
        }

        return decryptCipher;
    }

    private Cipher getEncryptCipher() throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
        if (encryptCipher == null) {

            encryptCipher = Cipher.getInstance(transformation);
            encryptCipher.init(Cipher.ENCRYPT_MODE, getKey());
        }

        return encryptCipher;
    }

    /**
     * create the secret key
     */
    public void createKey(String outputPath) {
        // A null path falls back to a file name relative to the working directory.
        if (outputPath == null) {
            outputPath = "SecretAESKey.ser";
        }
        try {
            KeyGenerator generator = KeyGenerator.getInstance(Algorithm);
            generator.init(new SecureRandom());
            // Setting the shared key means later getKey calls return this key without reading the
            // resource, but ciphers that were already built keep their old key.
            key = generator.generateKey();

            // Stored as a serialized object, the same form that getKey reads back with readObject.
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(outputPath));
            out.writeObject(key);
            out.close();
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * Round-trips eight sample passwords and prints each ciphertext with its length; the 10- and
     * 8-character inputs all pad to 16 bytes and so give 24 characters.
     */
    public static void main(String[] args) {
        String originalPassword = "1234567891";
        String encryptPassword = AESPasswordManager.getInstance().encryptPassword(originalPassword);
        System.out.println("Encrypt :" + encryptPassword + ": " + encryptPassword.length());
        System.out.println("Decrypt :" + AESPasswordManager.getInstance().decryptPassword(encryptPassword));

        originalPassword = "1234567892";
        encryptPassword = AESPasswordManager.getInstance().encryptPassword(originalPassword);
        System.out.println("Encrypt :" + encryptPassword + ": " + encryptPassword.length());
        System.out.println("Decrypt :" + AESPasswordManager.getInstance().decryptPassword(encryptPassword));

        originalPassword = "1234567893";
        encryptPassword = AESPasswordManager.getInstance().encryptPassword(originalPassword);
        System.out.println("Encrypt :" + encryptPassword + ": " + encryptPassword.length());
        System.out.println("Decrypt :" + AESPasswordManager.getInstance().decryptPassword(encryptPassword));

        originalPassword = "1234567894";
        encryptPassword = AESPasswordManager.getInstance().encryptPassword(originalPassword);
        System.out.println("Encrypt :" + encryptPassword + ": " + encryptPassword.length());
        System.out.println("Decrypt :" + AESPasswordManager.getInstance().decryptPassword(encryptPassword));

        originalPassword = "abcde12345";
        encryptPassword = AESPasswordManager.getInstance().encryptPassword(originalPassword);
        System.out.println("Encrypt :" + encryptPassword + ": " + encryptPassword.length());
        System.out.println("Decrypt :" + AESPasswordManager.getInstance().decryptPassword(encryptPassword));

        originalPassword = "abcde123";
        encryptPassword = AESPasswordManager.getInstance().encryptPassword(originalPassword);
        System.out.println("Encrypt :" + encryptPassword + ": " + encryptPassword.length());
        System.out.println("Decrypt :" + AESPasswordManager.getInstance().decryptPassword(encryptPassword));

        originalPassword = "asdfsdf234";
        encryptPassword = AESPasswordManager.getInstance().encryptPassword(originalPassword);
        System.out.println("Encrypt :" + encryptPassword + ": " + encryptPassword.length());
        System.out.println("Decrypt :" + AESPasswordManager.getInstance().decryptPassword(encryptPassword));

        originalPassword = "aaaaaaaa";
        encryptPassword = AESPasswordManager.getInstance().encryptPassword(originalPassword);
        System.out.println("Encrypt :" + encryptPassword + ": " + encryptPassword.length());
        System.out.println("Decrypt :" + AESPasswordManager.getInstance().decryptPassword(encryptPassword));
    }
}
