package com.cyranor.radio.coca_cola.fm_cl.utils;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * The storage encoding of the preferences' string values: Base64 of the UTF-8 bytes.
 * decrypt(encrypt(x)) gives x back and decrypt("") gives "".
 */
public class Security {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String encrypt(String value) {
        return Base64.encodeToString(value.getBytes(UTF8), Base64.NO_WRAP);
    }

    public static String decrypt(String value) {
        return new String(Base64.decode(value, Base64.NO_WRAP), UTF8);
    }
}
