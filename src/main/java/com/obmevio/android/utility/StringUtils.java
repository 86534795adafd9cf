/*
 * Static string helpers: hex digests of UTF-8 text, date formatting, a query string for request
 * signing, an OkHttp request body read as text, and regex checks for account, password and e-mail
 * input.
 */
package com.obmevio.android.utility;

import android.util.Patterns;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import okhttp3.Request;
import okio.Buffer;

public class StringUtils {

    public static String md5(String text) {
        return digest("MD5", text);
    }

    public static String sha1(String text) {
        return digest("SHA-1", text);
    }

    /**
     * Each hash byte becomes two lowercase hex digits, so MD5 gives 32 characters and SHA-1 gives
     * 40. A negative byte prints unsigned, e.g. -1 gives ff.
     */
    private static String digest(String algorithm, String text) {
        try {
            byte[] hash = MessageDigest.getInstance(algorithm).digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder builder = new StringBuilder();
            for (byte b : hash) {
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getTodayDate() {
        return getDateToString(System.currentTimeMillis(), "yyyy-MM-dd");
    }

    public static String getDateToString(long millis, String pattern) {
        // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe. It
        // uses the device time zone, and Locale.ENGLISH keeps digits and month names fixed
        // whatever the device locale.
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(millis));
    }

    // "k1=v1&k2=v2..." in the map's order (the signer hands in a sorted map); a null value counts as empty
    public static String queryString(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            // Keys and values are appended as they are, not URL-encoded; e.g. a=1 then b=null
            // gives "a=1&b=".
            builder.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        return builder.toString();
    }

    public static String bodyToString(Request request) {
        if (request.body() == null) {
            return "";
        }
        try {
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            return buffer.readUtf8();
        } catch (IOException e) {
            // A failed write returns the exception's message, which may be null, in place of the
            // body text.
            return e.getMessage();
        }
    }

    public static boolean validAccount(String account) {
        // Only letters and digits, 6 to 20 of them; matches() needs the whole string to fit, so
        // "abc12" fails on length.
        return account.matches("[A-Za-z0-9]{6,20}");
    }

    public static boolean validPassword(String password) {
        return password.matches("[A-Za-z0-9]{6,20}");
    }

    public static boolean validEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
