/*
 * Exercises both managers against the project's default key: the AES round trip and verification,
 * key creation, random passwords, moving a DES password to AES, and decryption of text that is no
 * ciphertext. The shared readKey helper deserializes a key file and is also used by the other test
 * classes.
 */
package cn.renvevik.tools.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.security.Key;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The library calls and the decrypt error path, with the project's own key files. */
class PasswordManagersTest {
    /**
     * The no-argument getInstance uses the default key resource, so every test here runs with the
     * same key.
     */
    private final AESPasswordManager aes = AESPasswordManager.getInstance();

    /**
     * Reads back a Java-serialized Key object, the format createKey writes; a cast failure shows
     * the file holds something else.
     */
    static Key readKey(File file) throws Exception {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (Key) in.readObject();
        }
    }

    @Test
    void aesEncryptsDecryptsAndVerifies() {
        String encrypted = aes.encryptPassword("s3cret");
        assertNotEquals("s3cret", encrypted);
        // "s3cret" is 6 UTF-8 bytes, which PKCS5 padding fills out to one 16-byte AES block, so
        // the decoded ciphertext must be exactly 16 bytes.
        assertEquals(16, Base64.getDecoder().decode(encrypted).length);
        assertEquals("s3cret", aes.decryptPassword(encrypted));
        assertTrue(aes.verifyPassword("s3cret", encrypted));
        // Only the case of the last letter differs, so verification must compare exactly, not
        // ignoring case.
        assertFalse(aes.verifyPassword("s3creT", encrypted));
    }

    @Test
    void createKeyWritesAnAesKeyToThePathOrTheWorkingFolder(@TempDir File dir) throws Exception {
        File keyFile = new File(dir, "key.ser");
        aes.createKey(keyFile.getPath());
        assertEquals("AES", readKey(keyFile).getAlgorithm());
        // The old default file is deleted first so the read below proves createKey(null) wrote a
        // fresh key into the working folder, not that an old file was left there.
        File defaultFile = new File("SecretAESKey.ser");
        defaultFile.delete();
        aes.createKey(null);
        assertEquals("AES", readKey(defaultFile).getAlgorithm());
    }

    @Test
    void randomPasswordsAreTenLettersOrDigits() {
        String aesPassword = aes.generateRandomPassword();
        String desPassword = DESPasswordManager.generateRandomPasswordByPinCode("1234");
        assertTrue(aesPassword.matches("[0-9A-Za-z]{10}"), aesPassword);
        assertTrue(desPassword.matches("[0-9A-Za-z]{10}"), desPassword);
        // Two calls with the same pin code must differ, so the pin code alone does not fix the
        // result.
        assertNotEquals(aesPassword, aes.generateRandomPassword());
        assertNotEquals(desPassword, DESPasswordManager.generateRandomPasswordByPinCode("1234"));
    }

    @Test
    void desRoundTripsAndMovesToAes() {
        String encrypted = DESPasswordManager.encryptPassword("old-pwd");
        assertNotEquals("old-pwd", encrypted);
        assertEquals("old-pwd", DESPasswordManager.decryptPassword(encrypted));
        // The move to AES is a DES decrypt followed by an AES encrypt of the plain text.
        String moved = aes.encryptPassword(DESPasswordManager.decryptPassword(encrypted));
        assertEquals("old-pwd", aes.decryptPassword(moved));
    }

    @Test
    void decryptReturnsTextThatIsNoCiphertextOfTheKey() {
        // Neither string decrypts under the keys: the first is not Base64 at all, and each manager
        // must give the text back unchanged rather than throw.
        for (String text : List.of("not Base64!", "fO0rdS9vGi1B18k72M2QYm==")) {
            assertEquals(text, aes.decryptPassword(text));
            assertEquals(text, DESPasswordManager.decryptPassword(text));
        }
    }
}
