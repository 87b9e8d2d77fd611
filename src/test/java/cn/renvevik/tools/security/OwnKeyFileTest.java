/*
 * Checks that getInstance with a resource path encrypts with that key, by comparing its output to
 * one computed here with the JDK cipher. The expected value is built independently from the same
 * key file, so the test fails if the manager's mode, padding, charset or Base64 alphabet differ.
 */
package cn.renvevik.tools.security;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.util.Base64;

import javax.crypto.Cipher;

import org.junit.jupiter.api.Test;

/** A key resource of the caller's own, given to getInstance. A JVM of its own, as the manager loads its key once. */
class OwnKeyFileTest {

    @Test
    void encryptsWithTheGivenKeyResource() throws Exception {
        String resource = "/cn/renvevik/tools/security/TestAESKey.ser";
        // Turning the resource URL into a File only works while test resources sit as plain files
        // on disk, not inside a jar.
        Key key = PasswordManagersTest.readKey(new File(OwnKeyFileTest.class.getResource(resource).toURI()));
        // ECB with PKCS5 padding means the same key and text always give the same ciphertext, so a
        // straight string comparison works.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        String expected = Base64.getEncoder().encodeToString(cipher.doFinal("s3cret".getBytes(StandardCharsets.UTF_8)));
        assertEquals(expected, AESPasswordManager.getInstance(resource).encryptPassword("s3cret"));
    }
}
