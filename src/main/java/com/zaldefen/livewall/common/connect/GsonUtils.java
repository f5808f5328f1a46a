/*
 * Converts objects to and from JSON text with Gson, writing to a character Writer or a byte
 * OutputStream and reading from an InputStream in a named charset.
 */
package com.zaldefen.livewall.common.connect;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

public class GsonUtils {
    public static void writeJSON(Writer out, Object parameter) throws IOException {
        Gson gson = new Gson();
        out.write(gson.toJson(parameter));
    }

    public static void writeJSON(OutputStream out, Object parameter, String charsetName) throws IOException {
        Gson gson = new Gson();
        // An unknown charset name makes getBytes throw UnsupportedEncodingException, which is an
        // IOException.
        out.write(gson.toJson(parameter).getBytes(charsetName));
    }

    public static <T> T readJSON(InputStream in, Class<T> returnType, String charsetName) throws IOException {
        Gson gson = new Gson();
        // The reader is not closed here, so the stream stays with the caller.
        final Reader reader = new InputStreamReader(in, charsetName);

        return gson.fromJson(reader, returnType);
    }
}
