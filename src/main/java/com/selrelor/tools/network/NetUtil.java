package com.selrelor.tools.network;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class NetUtil {
    /**
     * True by default. While it is true, every request logs its url, parameters, status code,
     * result and timing.
     */
    private boolean debug = true;

    private static final NetUtil INSTANCE = new NetUtil();

    private NetUtil() {
    }

    /**
     * Copies in to out through gzip in 1 KB chunks. Closing the gzip wrapper also closes out,
     * while in stays open.
     */
    private void compress(InputStream in, OutputStream out) throws IOException {
        GZIPOutputStream gzout = new GZIPOutputStream(out);
        byte[] buf = new byte[1024];
        int num;
        while ((num = in.read(buf, 0, buf.length)) != -1) {
            gzout.write(buf, 0, num);
        }
        gzout.finish();
        gzout.close();
    }

    /**
     * Returns the gzipped form of data, or logs and returns null when compression fails.
     */
    private byte[] compress(byte[] data) {
        InputStream in;
        ByteArrayOutputStream out;
        byte[] output;
        try {
            in = new ByteArrayInputStream(data);
            out = new ByteArrayOutputStream();
            compress(in, out);
            output = out.toByteArray();
            out.flush();
            out.close();
            in.close();
            return output;
        } catch (Exception e) {
            log("数据压缩异常!");
            return null;
        }
    }

    /**
     * The instance already exists from class loading, so the lock only covers returning it.
     */
    public static synchronized NetUtil getInstance() {
        return INSTANCE;
    }

    /**
     * With iscrypt, the whole map becomes one JSON object passed through Encrypt.encode. Otherwise
     * each entry becomes key=value, both URL-encoded as UTF-8, followed by '&': {a=1, b="x y"}
     * gives "a=1&b=x+y&" in map iteration order. A null map gives an empty body.
     */
    private String getParam(Map<String, Object> params, boolean iscrypt) throws IOException {
        String param = "";
        if (params != null) {
            if (iscrypt) {
                param = Encrypt.encode(new JSONObject(params).toString());
            } else {
                Iterator<Map.Entry<String, Object>> it = params.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, Object> entry = it.next();
                    param += URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8") + "=" + URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8") + "&";
                }
            }
        }
        return param;
    }

    /**
     * Writes only when debug is on and msg is non-null.
     */
    private void log(String msg) {
        if (debug) {
            if (msg != null) {
                Log.e("wancms: ", msg);
            }
        }
    }

    public static String unicodeToText(String unicode) {
        StringBuilder text = new StringBuilder();
        for (int i = 0, length = unicode.length(); i < length; ++i) {
            char c = unicode.charAt(i);
            if (c == '\\' && i + 1 < length && unicode.charAt(i + 1) == 'u') {
                if (i + 5 < length) {
                    try {
                        int unicodeIntValue = Integer.parseInt(unicode.substring(i + 2, i + 6), 16);
                        char unicodeValue = (char) unicodeIntValue;
                        text.append(unicodeValue);
                        // Together with the loop's ++i, this moves past all six characters of the
                        // escape.
                        i += 5;
                    } catch (NumberFormatException e) {
                        text.append(unicode.charAt(i));
                    }
                } else {
                    text.append(unicode.charAt(i));
                }
            } else {
                text.append(unicode.charAt(i));
            }
        }
        return text.toString();
    }

    /**
     * Inflates the whole gzip stream into memory, converts it with the platform default charset,
     * and returns it passed through Encrypt.decode. A null input or a read failure gives null.
     */
    private String unzip(InputStream compressed) {
        try {
            if (compressed == null) {
                log("没有输入流========");
                return null;
            }
            GZIPInputStream gzip = new GZIPInputStream(new BufferedInputStream(compressed));
            log("文件解压成功");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] data = new byte[1024];
            int count;
            while ((count = gzip.read(data)) > 0) {
                out.write(data, 0, count);
            }
            gzip.close();
            out.close();
            return Encrypt.decode(new String(out.toByteArray()));
        } catch (IOException e) {
            log("解压文件异常" + e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * Opens the connection, sends the body and returns the text of a 200 response, or null for any
     * other status or when unzipping fails. Failures to connect or write are thrown as
     * IOException.
     */
    public String request(String url, Map<String, Object> params, Map<String, String> headers, boolean iscrypt) throws IOException {
        HttpURLConnection connection;
        URL address = new URL(url);
        boolean isHttps = url.startsWith("https");
        if (isHttps) {
            connection = (HttpsURLConnection) address.openConnection();
        } else {
            connection = (HttpURLConnection) address.openConnection();
        }
        // Only the read timeout is set here; the connect timeout is left at its default.
        connection.setReadTimeout(5000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // The form content type is set only for the encrypted body. Caller headers added below use
        // addRequestProperty, so they add values instead of replacing them.
        if (iscrypt) {
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        }
        if (headers != null) {
            Iterator<Map.Entry<String, String>> it = headers.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                connection.addRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        connection.connect();
        String param = getParam(params, iscrypt);
        OutputStream out = connection.getOutputStream();
        byte[] b = param.getBytes();
        // Only the encrypted body is gzipped, which matches the unzip path used to read its reply.
        if (iscrypt) {
            b = compress(b);
        }
        out.write(b);
        out.flush();
        // The timer starts after the body has been flushed, so delay covers closing the stream and
        // waiting for the status code, not the upload.
        long startTime = System.currentTimeMillis();
        out.close();
        int code = connection.getResponseCode();
        long endTime = System.currentTimeMillis();
        long delay = endTime - startTime;
        String result = null;
        if (code == 200) {
            InputStream is = connection.getInputStream();
            if (!iscrypt) {
                BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                // Lines are joined back with "\n", so any non-empty plain result ends with a
                // newline.
                result = "";
                String line = "";
                while ((line = rd.readLine()) != null) {
                    result += line + "\n";
                }
                rd.close();
            } else {
                result = unzip(is);
            }
            // When unzipping fails, null is returned at once, skipping the unicode pass and the
            // log.
            if (result == null) {
                connection.disconnect();
                return result;
            }
            result = unicodeToText(result);
        }
        connection.disconnect();
        String logStr;
        // The plain variant logs the form body after a '?' so the line reads like a full url; the
        // encrypted variant logs the parameter map instead.
        if (iscrypt) {
            logStr = "Wancms connect result encrypt = " + iscrypt + "\n" +
                    url + "\n" +
                    "params = " + params + "\n" +
                    "code = " + code + "\n" +
                    "result = " + result + "\n" +
                    "耗时 = " + delay + "ms";
        } else {
            logStr = "Wancms connect result encrypt = " + iscrypt + "\n" +
                    url + "?" + param + "\n" +
                    "code = " + code + "\n" +
                    "result = " + result + "\n" +
                    "耗时 = " + delay + "ms";
        }
        log(logStr);
        return result;
    }

    public void setDebug(boolean isdebug) {
        debug = isdebug;
    }
}
