/* Stand-in for the native library twgccrypto behind com.alsaro.TWGCcrypto.TWGCcrypto: a Robolectric
 * shadow of its native methods, working with the settings of stubs/data/app.properties (StubCrypto). */
package tw.com.garvalia.youbike.stub;

import android.app.Activity;
import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.alsaro.TWGCcrypto.TWGCcrypto;

@Implements(TWGCcrypto.class)
public class ShadowTWGCcrypto {

	/** Replaces the static block: there is no native library to load. */
	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static byte[] getWSDigest(String wsName, Context mContext) {
		return StubCrypto.digest(wsName);
	}

	@Implementation
	protected static String getKey1(Context mContext) {
		return StubCrypto.setting("account");
	}

	@Implementation
	protected static String getKey2(Context mContext) {
		return StubCrypto.setting("passwd");
	}

	@Implementation
	protected static String UBIKEEncryptRaw(String data, Activity m) {
		return StubCrypto.encrypt(data);
	}

	@Implementation
	protected static String TWGCEncryptRaw(String data) {
		return StubCrypto.encrypt(data);
	}

	@Implementation
	protected static String TWGCDecryptRaw(String data) {
		return StubCrypto.decrypt(data);
	}
}
