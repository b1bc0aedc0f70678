/*
 * Helpers that build HTML pages as strings: inserting markup into the head, fetching a remote page
 * in the charset its Content-Type names, and wrapping an asset stylesheet in a style element. Both
 * readers join lines without separators, so line breaks are lost.
 */
package com.quaralia.ejs.epth5.support;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;

import com.quaralia.core.application.AppContext;

import okhttp3.MediaType;

public class Epth5HtmlUtils {

    /**
     * Charset used when a response names none, and for every asset read.
     */
    public static String encoding = "UTF-8";

    public static String injectIntoHead(String html, String str) {
        String result;
        int headPos = html.indexOf("</head>");
        // A </head> at index 0 also takes the else branch. For <html><head></head>, str goes just
        // before </head>; with no </head>, a new <head>str</head> is prepended.
        if (headPos > 0) {
            result = html.substring(0, headPos) + str + html.substring(headPos);
        } else {
            result = "<head>" + str + "</head>" + html;
        }
        return result;
    }

    public static String fetchRemoteHtml(String urlStr) {
        StringBuilder allText = new StringBuilder();
        InputStream stream = null;
        try {
            URL url = new URL(urlStr);
            URLConnection connection = url.openConnection();
            stream = connection.getInputStream();
            // charsetOf yields null when the header is missing, unparseable or lacks a charset
            // parameter, which falls back to the class-wide encoding.
            String encoding = charsetOf(connection.getContentType());
            if (encoding == null) {
                encoding = Epth5HtmlUtils.encoding;
            }
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream, encoding));
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                allText.append(line);
            }
        } catch (IOException e) {
            // On failure, whatever was read so far is returned, possibly nothing.
            e.printStackTrace();
        } finally {
            closeQuietly(stream);
        }
        return allText.toString();
    }

    private static String charsetOf(String contentType) {
        MediaType type = contentType == null ? null : MediaType.parse(contentType);
        Charset charset = type == null ? null : type.charset();
        return charset == null ? null : charset.name();
    }

    private static void closeQuietly(InputStream s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static String loadCssFromAssets(String path) {
        StringBuilder allText = new StringBuilder();
        InputStream assetStream = null;
        try {
            assetStream = AppContext.getContext().getAssets().open(path);
            InputStreamReader input = new InputStreamReader(assetStream, encoding);
            BufferedReader bufferedReader = new BufferedReader(input);
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                allText.append(line);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(assetStream);
        }
        // A failed read still returns a style element, only without rules.
        return "<style>" + allText.toString().trim().replace("\n", "") + "</style>";
    }
}
