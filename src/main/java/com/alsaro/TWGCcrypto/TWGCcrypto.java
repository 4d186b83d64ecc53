/*
 * Exposes a native library through static entry points for three cipher families and for key and
 * digest lookups; the library is loaded once, when the class is initialized. TWGCEncrypt adds an
 * eight-character random prefix before calling the native cipher, and TWGCDecrypt removes it
 * afterwards, so the two must be used as a pair. sha1 is the only pure-Java helper.
 */
package com.alsaro.TWGCcrypto;

import android.app.Activity;
import android.content.Context;

import java.security.MessageDigest;

public class TWGCcrypto
{

    static
    {
        // Runs once at class initialization; every native method declared below is resolved
        // against this library.
        System.loadLibrary("twgccrypto");
    }

    public static native byte[] getWSDigest(String wsName, Context mContext);
    public static native String UBIKEGetRawKey(Context mContext);
    public static native String getKey1(Context mContext);
    public static native String getKey2(Context mContext);

    /**
     * Returns the 20-byte SHA-1 digest of data, or null if the algorithm lookup or hashing throws.
     */
    public  byte[] sha1(byte[] data)
    {
        byte[] val = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.reset();

            val = md.digest(data);
        } catch (Exception e) {
            e.printStackTrace();
            val = null ;
        }
        return (val);
    }

    static public String LibraryEnc(String data,Activity m) {
        return LibraryEncryptRaw(data,m) ;
    }

    static public String UBIKEEnc(String data,Activity m) {
        return UBIKEEncryptRaw(data,m) ;
    }

    static public String UBIKEDec(String data) {
        return UBIKEDecryptRaw(data) ;
    }

    static public String TWGCEncrypt(String data) {

        // 8-character random prefix, stripped again by TWGCDecrypt
        String len8string = "" ;

        // Each pass appends the decimal text of a random double in [0,10), such as
        // "3.141592653589793". One pass usually exceeds eight characters, and the loop covers
        // shorter renderings.
        while(len8string.length()<8)
            len8string = len8string + ((Math.random() * 10) % 10);

        // Trims to exactly eight characters, e.g. "3.141592653589793" becomes "3.141592".
        if(len8string.length() > 8)
            len8string = len8string.substring(0,8) ;

        return TWGCEncryptRaw(len8string + data) ;
    }

    static public String TWGCDecrypt(String data) {
        String value = TWGCDecryptRaw(data);

        // Drops the first eight characters, matching the prefix added by TWGCEncrypt. A decrypted
        // value shorter than eight characters throws StringIndexOutOfBoundsException.
        return value.substring(8) ;
    }

    static private native String LibraryEncryptRaw(String data,Activity m);
    static private native String UBIKEEncryptRaw(String data,Activity m);
    static private native String UBIKEDecryptRaw(String data);
    static private native String TWGCEncryptRaw(String data);
    static private native String TWGCDecryptRaw(String data);
}
