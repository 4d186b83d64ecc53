/* Stand-in for the keys and algorithms of the native library twgccrypto: the settings file
 * stubs/data/app.properties, a keyed digest and a reversible cipher, shared by ShadowTWGCcrypto
 * and StubServer. */
package tw.com.garvalia.youbike.stub;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StubCrypto {
	public static final File DATA = new File(System.getProperty("user.dir"), "stubs/data");
	private static Properties settings;

	public static synchronized String setting(String key) {
		if (settings == null) {
			Properties p = new Properties();
			try (InputStream in = new FileInputStream(new File(DATA, "app.properties"))) {
				p.load(in);
			} catch (Exception e) {
				throw new IllegalStateException("cannot read " + DATA + "/app.properties", e);
			}
			settings = p;
		}
		return settings.getProperty(key);
	}

	/** HMAC-SHA1 of the text with digest_key. */
	public static byte[] digest(String text) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(setting("digest_key").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x));
		return sb.toString();
	}

	/** AES-128/CBC with a key from cipher_key; Base64 of a random IV and the cipher text. */
	public static String encrypt(String text) {
		try {
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			byte[] c = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
			byte[] out = Arrays.copyOf(iv, 16 + c.length);
			System.arraycopy(c, 0, out, 16, c.length);
			return Base64.getEncoder().encodeToString(out);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Reverses encrypt; null when the text was not made by it. */
	public static String decrypt(String text) {
		try {
			byte[] in = Base64.getDecoder().decode(text);
			byte[] p = cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(in, 16)).doFinal(in, 16, in.length - 16);
			return new String(p, StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private static Cipher cipher(int mode, byte[] iv) throws Exception {
		byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256")
				.digest(setting("cipher_key").getBytes(StandardCharsets.UTF_8)), 16);
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return c;
	}
}
