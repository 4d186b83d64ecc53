/*
 * Runs a round-trip check of the native TWGC cipher when the activity is created. Four plaintexts
 * of growing length (13, 16, 19 and 76 characters) are each encrypted. Each ciphertext and its
 * decryption are written to the debug log under the tag ENC.
 */
package com.alsaro.TWGCcrypto;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class HelloJni extends Activity
{
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Creating an instance triggers the static initializer that loads the native library
        // before the first native call. The instance itself is discarded.
        new TWGCcrypto() ; 
        String enc ;

        enc = TWGCcrypto.TWGCEncrypt("I am a tester") ; 
        Log.d("ENC", "\ufffd[\ufffdK\ufffd\ufffd\ufffdG " + enc) ;
        Log.d("ENC", "\ufffd\u0476}\ufffd\ufffd\ufffdG " + TWGCcrypto.TWGCDecrypt(enc)) ;

        enc = TWGCcrypto.TWGCEncrypt("I am a tester!!!") ; 
        Log.d("ENC", "\ufffd[\ufffdK\ufffd\ufffd\ufffdG " + enc) ;
        Log.d("ENC", "\ufffd\u0476}\ufffd\ufffd\ufffdG " + TWGCcrypto.TWGCDecrypt(enc)) ;

        enc = TWGCcrypto.TWGCEncrypt("I am a tester!!!!!!") ; 
        Log.d("ENC", "\ufffd[\ufffdK\ufffd\ufffd\ufffdG " + enc) ;
        Log.d("ENC", "\ufffd\u0476}\ufffd\ufffd\ufffdG " + TWGCcrypto.TWGCDecrypt(enc)) ;

        // Four copies of the nineteen-character sample make 76 characters, well beyond the
        // eight-character random prefix that TWGCEncrypt adds.
        enc = TWGCcrypto.TWGCEncrypt("I am a tester!!!!!!"+
                "I am a tester!!!!!!"+
                "I am a tester!!!!!!"+
                "I am a tester!!!!!!") ; 
        Log.d("ENC", "\ufffd[\ufffdK\ufffd\ufffd\ufffdG " + enc) ;
        Log.d("ENC", "\ufffd\u0476}\ufffd\ufffd\ufffdG " + TWGCcrypto.TWGCDecrypt(enc)) ;
    }
}
