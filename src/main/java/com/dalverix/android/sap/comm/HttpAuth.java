package com.dalverix.android.sap.comm;

import com.dalverix.android.sap.logging.Logger;

import java.io.UnsupportedEncodingException;

import org.kobjects.base64.Base64;

public class HttpAuth {

    private static final String LOG_TAG = "HttpAuth";

    /**
     * generates HTTP Basic Authentication value (e.g. for the Authorization header) from given username and password.
     *
     * @param username the username
     * @param password the password
     * @return the statement to be used for the HTTP Basic Authentication header, or null if either no username or no password is given.
     */
    public static String generateBasicAuth(String username, String password) {
        if (username == null || password == null) {
            Logger.d(LOG_TAG, "error generating http basic authentication, username and/or password null");
            return null;
        } else {
            StringBuffer toEncode = new StringBuffer(username);
            toEncode.append(':').append(password);

            byte[] bytes = null;
            try {
                bytes = toEncode.toString().getBytes("ISO8859-1");
            } catch (UnsupportedEncodingException e) {
                Logger.e(LOG_TAG, "ISO8859-1 not supported");
                bytes = toEncode.toString().getBytes();
            }

            toEncode.setLength(0);
            toEncode.append("Basic ");
            Base64.encode(bytes, 0, bytes.length, toEncode);

            return toEncode.toString();
        }
    }

}
