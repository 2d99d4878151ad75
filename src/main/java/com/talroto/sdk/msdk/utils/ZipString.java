/*
 * Packs text into UTF-8 GZIP bytes written as single-line Base64, and unpacks it again. Both
 * directions map empty input and any failure to an empty string, so an empty result cannot tell a
 * failure from empty text.
 */
package com.talroto.sdk.msdk.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Text packed as GZIP then Base64, for values kept in preferences.
 */
public class ZipString {

    /**
     * GZIP then Base64 (NO_WRAP). "" or null gives "".
     */
    public static String json2ZipString(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
            // Closing writes the GZIP trailer; reading the bytes before close would give an
            // incomplete stream.
            gzip.close();
            // NO_WRAP keeps the result on one line, with no line breaks.
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Undoes json2ZipString. "", null or undecodable text gives "".
     */
    public static String zipString2Json(String zipped) {
        if (zipped == null || zipped.isEmpty()) {
            return "";
        }
        try {
            // Bad Base64 throws IllegalArgumentException, which the catch below handles.
            byte[] bytes = Base64.decode(zipped, Base64.NO_WRAP);
            // Bytes that do not start with a GZIP header throw IOException here.
            GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(bytes));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            // read gives -1 at the end of the stream, which ends the loop.
            while ((n = gzip.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            gzip.close();
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException | IllegalArgumentException e) {
            return "";
        }
    }
}
