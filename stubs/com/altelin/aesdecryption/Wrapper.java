// Stand-in for the native AES decryption library (com.altelin.aesdecryption.Wrapper, a JNI .so
// that is not available here). It decrypts nothing: every call says so by throwing.
package com.altelin.aesdecryption;

public class Wrapper {

    private static final String NOT_AVAILABLE =
            "stand-in: the native decryption library (com.altelin.aesdecryption) is not available";

    public static long assignL(byte[] key, int keyLength, byte[] iv, int ivLength) {
        throw new UnsupportedOperationException(NOT_AVAILABLE);
    }

    public static byte[] startA(byte[] key, int keyLength, byte[] iv, int ivLength, byte[] data,
            int dataLength, long id) {
        throw new UnsupportedOperationException(NOT_AVAILABLE);
    }

    public static void closeL(long id) {
        throw new UnsupportedOperationException(NOT_AVAILABLE);
    }
}
