/*
 * Runs each program's main with System.out captured and checks the printed lines. The tests depend
 * on the fixed order and count of passwords the programs print, and on key files in the working
 * folder, which they delete first so that a file found afterwards must have been written by the
 * run.
 */
package cn.renvevik.tools.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The three programs, run as users run them, from the working folder target/. */
class ProgramsTest {
    private static final List<String> PASSWORDS = List.of("1234567891", "1234567892", "1234567893", "1234567894",
            "abcde12345", "abcde123", "asdfsdf234", "aaaaaaaa");

    /**
     * Restores System.out in finally, so a failing main does not leave later tests printing into a
     * dead buffer.
     */
    private static List<String> run(Runnable main) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            main.run();
        } finally {
            System.setOut(out);
        }
        return buffer.toString().lines().toList();
    }

    private static void assertRoundTrips(List<String> lines) {
        for (int i = 0; i < PASSWORDS.size(); i++) {
            assertFalse(lines.get(2 * i).startsWith("Encrypt :" + PASSWORDS.get(i) + ":"), lines.get(2 * i));
            assertEquals("Decrypt :" + PASSWORDS.get(i), lines.get(2 * i + 1));
        }
    }

    @Test
    void aesProgramDecryptsEachPassword() {
        List<String> lines = run(() -> AESPasswordManager.main(new String[0]));
        // Eight passwords at two lines each gives 16, so the AES program prints nothing else.
        assertEquals(16, lines.size());
        assertRoundTrips(lines);
    }

    @Test
    void desProgramDecryptsEachPasswordAndWritesANewAesKey() throws Exception {
        File keyFile = new File("SecretAESKey.ser");
        keyFile.delete();
        List<String> lines = run(() -> DESPasswordManager.main(new String[0]));
        assertRoundTrips(lines);
        // Index 16 is the first line after the eight pairs.
        assertEquals("Decrypt :fO9ufO4eAq9Y79k02Q2NJk==", lines.get(16));
        assertEquals("AES", PasswordManagersTest.readKey(keyFile).getAlgorithm());
    }

    @Test
    void usageSampleVerifiesAndConverts() {
        // On a system without drive letters this path is relative, so "D:" becomes a folder under
        // the working folder, which mkdirs creates.
        File keyFile = new File("D:/SecretAESKey.ser");
        keyFile.getParentFile().mkdirs();
        keyFile.delete();
        List<String> lines = run(() -> UsageSample.main(new String[0]));
        assertEquals("decryptedPwd is: 123456", lines.get(1));
        assertEquals("Verified result is: true", lines.get(2));
        // The converted value is taken as the last space-separated word of the fourth line.
        String converted = lines.get(3).substring(lines.get(3).lastIndexOf(' ') + 1);
        assertEquals("fO9ufO4eAq9Y79k02Q2NJk==", AESPasswordManager.getInstance().decryptPassword(converted));
        assertTrue(keyFile.isFile());
    }
}
