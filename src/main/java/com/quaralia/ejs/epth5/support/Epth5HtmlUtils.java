package com.quaralia.ejs.epth5.support;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;

import com.quaralia.core.application.AppContext;

public class Epth5HtmlUtils {

    /**
     * A mutable default, used for assets and when the server sends no encoding.
     */
    public static String encoding = "UTF-8";

    /**
     * str goes right before the first "</head>". If there is none, or it sits at index 0, a new
     * head element holding str is put in front: "<head></head>" with str "x" gives
     * "<head>x</head>".
     */
    public static String injectIntoHead(String html, String str) {
        String result;
        int headPos = html.indexOf("</head>");
        if (headPos > 0) {
            result = html.substring(0, headPos) + str + html.substring(headPos);
        } else {
            result = "<head>" + str + "</head>" + html;
        }
        return result;
    }

    /**
     * Lines are joined without line breaks. On IOException the text read so far is returned,
     * possibly empty.
     */
    public static String fetchRemoteHtml(String urlStr) {
        StringBuilder allText = new StringBuilder();
        try {
            URL url = new URL(urlStr);
            URLConnection connection = url.openConnection();
            InputStream stream = connection.getInputStream();
            String encoding = connection.getContentEncoding();
            if (encoding == null) {
                encoding = Epth5HtmlUtils.encoding;
            }
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream, encoding));
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                allText.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return allText.toString();
    }

    public static String loadCssFromAssets(String path) {
        StringBuilder allText = new StringBuilder();
        try {
            InputStreamReader input = new InputStreamReader(AppContext.getContext().getAssets()
                    .open(path), encoding);
            BufferedReader bufferedReader = new BufferedReader(input);
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                allText.append(line);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A style element is returned even when the asset cannot be read, with an empty body in
        // that case.
        return "<style>" + allText.toString().trim().replace("\n", "") + "</style>";
    }
}
