/*
 * Checks that a manager built from a key resource path that does not exist still encrypts without
 * throwing and gives the plain text back unchanged.
 */
package cn.renvevik.tools.security;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** A missing key resource: encrypting logs it and returns the input unchanged. A JVM of its own, as the manager loads its key once. */
class MissingKeyFileTest {

    @Test
    void encryptReturnsTheInputWhenTheKeyResourceIsMissing() {
        assertEquals("s3cret", AESPasswordManager.getInstance("/no/such/SecretAESKey.ser").encryptPassword("s3cret"));
    }
}
