/*
 * Runs an HttpUtils request on a background thread and reports the outcome to a Handler as a
 * Message. doNetwork calls getResponse, logs the URL, parameters and reply, then reads the reply's
 * "status" field. A status of "1" means success, and the raw JSON is passed on with what = 1.
 * Anything else gives what = -1 with an error text. getInstance hands out one shared instance.
 */
package com.calsatix.homer.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReqUtils extends HttpUtils {
    private static ReqUtils instance = null;

    /**
     * Created lazily; the second null check inside the lock keeps two racing threads from each
     * building an instance.
     */
    public static ReqUtils getInstance() {
        if (instance == null) {
            synchronized (ReqUtils.class) {
                if (instance == null) {
                    instance = new ReqUtils();
                }
            }
        }
        return instance;
    }

    public void doNetwork(final Activity activity, final String url, final String reqType, final Map<String, Object> paraMap, final Handler handler) {
        final Context context = activity;
        // The request runs off the calling thread; handler.sendMessage delivers the result on the
        // handler's own looper thread, so UI code can use it there.
        new Thread(new Runnable() {

            @Override
            public void run() {
                Message m = new Message();
                m.what = 0;
                String jsonStr = getResponse(context, url, paraMap, reqType);

                Log.i(TAG, "请求URL:" + url);
                Log.i(TAG, "请求参数:" + String.valueOf(paraMap));
                Log.i(TAG, "请求结果:" + jsonStr);

                Gson g = new GsonBuilder().create();
                boolean success = false;
                String error = "";

                if (StringUtils.isBlank(jsonStr)) {
                    error = "网络不给力，请重试";
                } else {
                    try {
                        Map<String, Object> extraMap = g.fromJson(jsonStr, new TypeToken<Map<String, Object>>() {
                        }.getType());
                        // status is read as a string, so only the strings "1" and "0" are
                        // recognised; a reply that is not a JSON object ends in the catch below.
                        String type = (String) extraMap.get("status");
                        // 返回结果1 请求成功
                        if (type != null && type.equals("1")) {
                            success = true;
                        } else if (type != null && type.equals("0")) {
                            error = "" + extraMap.get("error_desc");
                        } else {
                            error = "";
                        }
                    } catch (Exception e) {
                        Log.i(TAG, e.getMessage(), e.getCause());
                    }
                }

                //请求成功
                if (success) {
                    m.what = 1;
                    m.obj = jsonStr;
                } else {
                    // error stays empty for an unknown or missing status and for an unparsable
                    // reply, all of which get the generic server-error text.
                    if ("".equals(error)) {
                        m.what = -1;
                        m.obj = "服务端异常，请稍后再试";
                    } else {
                        m.what = -1;
                        m.obj = error;
                    }
                }

                // With a null handler the request still runs, but its result is dropped.
                if (handler != null) {
                    handler.sendMessage(m);
                }
            }
        }).start();
    }

    private boolean judgeService(String error) {
        String eString = "((\\d{3})|(\\d{4})|(\\d{3}.\\d{2})|(\\d{3}.\\d{1}))$";

        Pattern pattern = Pattern.compile(eString);
        Matcher matcher = pattern.matcher(error);
        return matcher.matches();
    }
}
