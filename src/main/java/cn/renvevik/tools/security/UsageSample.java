/*
 * Shows the call order: create and install a new AES key, use it to encrypt, decrypt and verify a
 * password, then move a password from DES to AES by decrypting with the DES manager and
 * re-encrypting with the AES one.
 */
package cn.renvevik.tools.security;

public class UsageSample {

	/**
	 * Usage sample
	 */
	public static void main(String[] args) {
     //Create your own secret key you can specify the key path
     AESPasswordManager.getInstance().createKey("D:/SecretAESKey.ser");
     // Uses the key that createKey just set, because no AES cipher has been built yet in this run.
     String encrypedPwd = AESPasswordManager.getInstance().encryptPassword("123456");
     System.out.println("encrypedPwd is: " + encrypedPwd);
     //Decrypted the password
     String decrypedPwd = AESPasswordManager.getInstance().decryptPassword(encrypedPwd);
     System.out.println("decryptedPwd is: " + decrypedPwd);
     //Verify the password
     boolean validPwd = AESPasswordManager.getInstance().verifyPassword("123456", encrypedPwd);
     System.out.println("Verified result is: " + validPwd);
     //Convert the old des encrypted password to aes encrypted password
     decrypedPwd =  DESPasswordManager.decryptPassword( "fO9ufO4eAq9Y79k02Q2NJk==" );
     String aesEncryptedPwd = AESPasswordManager.getInstance().encryptPassword(decrypedPwd);
     System.out.println("Plain password is:"+decrypedPwd+" and Converted encrypedPwd is: "+aesEncryptedPwd);
	}

}
