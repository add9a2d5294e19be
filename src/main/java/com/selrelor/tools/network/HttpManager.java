/*
 * Static entry point that forwards requests, the debug switch and unicode unescaping to the one
 * shared NetUtil instance, so setDebug affects every caller.
 */
package com.selrelor.tools.network;

import java.io.IOException;
import java.util.Map;

public class HttpManager {

    public static String getRequestResult(String url, Map<String, Object> params, Map<String, String> headers , boolean iscrypt) throws IOException {
        return NetUtil.getInstance().request(url,params,headers,iscrypt);
    }

    public static void setDebug(boolean debug){
        NetUtil.getInstance().setDebug(debug);
    }

    public static String unicodeToText(String content) {
        return NetUtil.unicodeToText(content);
    }

}
