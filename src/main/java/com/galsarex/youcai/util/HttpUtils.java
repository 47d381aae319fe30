/*
 * Fetches a URL by HTTP GET and returns the whole body as text. The String overload blocks the
 * calling thread. The Handler overload runs it on a new thread and posts the body, or null, to the
 * handler.
 */
package com.galsarex.youcai.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Scanner;

public class HttpUtils {
    // The body of url?paras, URL-encoded in encode; null when it fails
    public static String URLGet(String url, Map<String, String> paras, String encode) {
        try {
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, String> para : paras.entrySet()) {
                // The first pair gets "?" and later pairs get "&", giving for example
                // "?action=login&userName=a". HashMap does not fix the order of the pairs.
                query.append(query.length() == 0 ? "?" : "&");
                query.append(URLEncoder.encode(para.getKey(), encode)).append("=")
                        .append(URLEncoder.encode(para.getValue(), encode));
            }
            // The "\A" delimiter makes the whole stream one token. An empty body makes next()
            // throw, so the method returns null.
            return new Scanner(new URL(url + query).openStream(), encode).useDelimiter("\\A").next();
        } catch (Exception ex) {
            return null;
        }
    }

    // URLGet on a new Thread, the body handed to handler as "resultStr"
    public static void URLGet(final String url, final Map<String, String> paras, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                // A failed fetch puts null here, and every handler must cope with that.
                bundle.putString("resultStr", URLGet(url, paras, "utf-8"));
                Message msg = new Message();
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        }).start();
    }
}
