/*
 * Sends one HTTP request to the given URL and returns the reply as a string. getResponse turns the
 * parameter map into a URL-encoded form string and adds three fixed fields. It then appends that
 * string as a query string for any type other than "POST", or writes it as the POST body. A
 * non-200 reply or any exception becomes a JSON object with status "0" and error_desc, the shape
 * ReqUtils checks for. The static binary helper renders the optional "portrait" bytes as a base-2
 * number for the POST body; the other two helpers convert byte arrays on their own.
 */
package com.calsatix.homer.util;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpUtils {
    /**
     * Log tag; ReqUtils inherits it for its own logging.
     */
    public String TAG = "HttpUtils";

    public final int MAX_TOTAL_CONNECTIONS = 800;    //连接池的最大连接数
    public final int MAX_ROUTE_CONNECTIONS = 400; //每个路由最大连接数

    public final int CONNECT_TIMEOUT = 3000; //连接MAX_TIMEOUT毫秒超时
    public final int READ_TIMEOUT = 10000; //读取返回用数据超时

    /**
     * 获取服务HttpResponse
     */
    public String getResponse(Context ct, String urlString, Map<String, Object> paraMap, String reqType) {
        // Stays empty if the server answers 200 with no body, which ReqUtils then reports as a
        // network failure.
        String resStr = "";

        try {
            // content collects the key=value pairs; flg records that a "portrait" key was seen,
            // since its bytes are not URL-encoded but added only to the POST body.
            String content = "";
            boolean flg = false;
            //组装参数
            if (null != paraMap) {
                // i is 1 while no pair has been written yet, so the first written pair gets no
                // leading "&".
                int i = 1;
                for (String key : paraMap.keySet()) {
                    if (1 == i) {
                        if (!"portrait".equals(key)) {
                            content += key + "=" + URLEncoder.encode(String.valueOf(paraMap.get(key)), "UTF-8");
                        } else {
                            flg = true;
                            // Undoing the count means the i++ below leaves i at 1, so with keys
                            // portrait, a, b the output is a=..&b=.. with no stray leading "&".
                            i--;
                        }
                    } else {
                        if (!"portrait".equals(key)) {
                            content += "&" + key + "=" + URLEncoder.encode(String.valueOf(paraMap.get(key)), "UTF-8");
                        } else {
                            flg = true;
                        }
                    }
                    i++;
                }
            }

            // The separator is added only when real parameters exist, so a null or empty map
            // yields just the fixed fields.
            if (!"".equals(content)) {
                content = content + "&";
            }

            // These three fields go with every request, after any caller parameters.
            content = content + "sob_code=homer";
            content = content + "&sob_password=YOUR_SOB_PASSWORD";
            content = content + "&verify_code=YOUR_VERIFY_CODE";

            URL url = null;
            // For GET the whole form string, fixed fields included, rides on the URL; for POST it
            // is written to the body below.
            if ("POST".equals(reqType)) {
                url = new URL(urlString);
            } else {
                url = new URL(urlString + "?" + content);
            }

            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoOutput("POST".equals(reqType));
            urlConnection.setDoInput(true);

            if ("POST".equals(reqType)) {
                urlConnection.setRequestMethod("POST");
            } else {
                urlConnection.setRequestMethod("GET");
            }

            urlConnection.setUseCaches(false);
            urlConnection.setInstanceFollowRedirects(true);

            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            urlConnection.connect();

            if ("POST".equals(reqType)) {
                // The body has to be written here, before getResponseCode() is read below.
                DataOutputStream out = new DataOutputStream(urlConnection.getOutputStream());
                if (flg) {
                    byte[] b = (byte[]) paraMap.get("portrait");
                    // Example: portrait bytes {0x01, 0x02} are appended as portrait=100000010; on
                    // GET the portrait value is not sent at all.
                    out.write((content + "&portrait=" + binary(b, 2)).getBytes());
                } else {
                    out.write(content.getBytes());
                }
                out.flush();
                out.close();
            }

            int cod = urlConnection.getResponseCode();
            if (cod == HttpURLConnection.HTTP_OK) {
                // Lines are joined without their line breaks, so a multi-line JSON reply still
                // parses as one string.
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String lines;
                while ((lines = reader.readLine()) != null) {
                    System.out.println(lines);
                    resStr += lines;
                }
                reader.close();
            } else if (cod == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                Gson gson = new Gson();
                Map<String, String> objMap = new HashMap<String, String>();
                objMap.put("status", "0");
                objMap.put("error_desc", urlConnection.getResponseMessage());
                resStr = gson.toJson(objMap);
            } else {
                Gson gson = new Gson();
                Map<String, String> objMap = new HashMap<String, String>();
                objMap.put("status", "0");
                objMap.put("error_desc", urlConnection.getResponseMessage());
                resStr = gson.toJson(objMap);
            }
            urlConnection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            Gson gson = new Gson();
            Map<String, String> objMap = new HashMap<String, String>();
            objMap.put("status", "0");
            objMap.put("error_desc", e.getMessage());
            Log.e(TAG, e.getMessage(), e.getCause());
            resStr = gson.toJson(objMap);
        }
        return resStr;

    }

    /**
     * 函数功能: 将字节数组转换为指定进制的字符串
     *
     * @param bytes
     * @param radix
     */
    public static String binary(byte[] bytes, int radix) {
        // Signum 1 reads the bytes as an unsigned magnitude, so leading zero bits are dropped:
        // {0x00, 0x05} gives "101".
        return new BigInteger(1, bytes).toString(radix);// 这里的1代表正数
    }

    /**
     * 合并两个字节数组
     *
     * @param bytes1
     * @param bytes2
     * @return
     */
    public byte[] combineTowBytes(byte[] bytes1, byte[] bytes2) {
        // The result holds bytes1 followed by bytes2; lengths 3 and 2 give a 5-byte array with
        // bytes2 starting at index 3.
        byte[] bytes3 = new byte[bytes1.length + bytes2.length];

        System.arraycopy(bytes1, 0, bytes3, 0, bytes1.length);
        System.arraycopy(bytes2, 0, bytes3, bytes1.length, bytes2.length);
        return bytes3;
    }

    public String byte2bits(byte[] bs) {
        String ZERO = "00000000";
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bs.length; i++) {
            // toBinaryString sign-extends negative bytes to 32 bits, so -1 gives 32 ones cut to
            // its last 8, "11111111"; 5 gives "101", left-padded to "00000101".
            String s = Integer.toBinaryString(bs[i]);
            if (s.length() > 8) {
                s = s.substring(s.length() - 8);
            } else {
                if (s.length() < 8) {
                    s = ZERO.substring(s.length()) + s;
                }
            }
            sb.append(s);
        }
        return sb.toString();
    }
}
