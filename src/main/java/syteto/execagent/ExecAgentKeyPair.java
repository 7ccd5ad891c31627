package syteto.execagent;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * The exec agent's transport key pair: made fresh (RSA) at each start, it lets clients send the GUI
 * licence key and ticket signature parts encrypted with the public key (getPublicKey, X.509 in
 * Base64); decryptString turns such a part back into its text. It makes no licence key, ticket or
 * signature: what is decrypted is checked by the licence code as before.
 */
public class ExecAgentKeyPair {

  private static KeyPair keyPair = null;

  public static synchronized void init() {
    if (keyPair == null) {
      try {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keyPair = generator.generateKeyPair();
      } catch (Exception ex) {
        throw new RuntimeException("unable to create exec agent key pair", ex);
      }
    }
  }

  public static String getPublicKey() {
    init();
    return Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
  }

  // --- decrypts one part (RSA/ECB/PKCS1Padding) sent by a client; null stays null
  public static String decryptString(byte[] encrypted) {
    if (encrypted == null) {
      return null;
    }
    init();
    try {
      Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
      cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
      return new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8);
    } catch (Exception ex) {
      throw new RuntimeException("unable to decrypt data received from client", ex);
    }
  }

}
