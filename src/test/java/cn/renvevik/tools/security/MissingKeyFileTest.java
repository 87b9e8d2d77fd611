package cn.renvevik.tools.security;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Error path 10; a JVM of its own, as the manager loads its key once. */
class MissingKeyFileTest {

    @Test
    void encryptReturnsTheInputWhenTheKeyResourceIsMissing() {
        assertEquals("s3cret", AESPasswordManager.getInstance("/no/such/SecretAESKey.ser").encryptPassword("s3cret"));
    }
}
