/*
 * Asks the server for the latest app version as soon as it is constructed. On success it stores
 * the reply's version number, version name and download URL in preferences; a failed request is
 * shown as a toast.
 */
package com.calsatix.homer.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.calsatix.homer.application.BaseApplication;

import java.util.HashMap;
import java.util.Map;

public class UpdateApp {
    /**
     * 上下文
     */
    private Activity activity;

    /**
     * Created during field initialisation, before the constructor body runs, so it exists when
     * passed to doNetwork; it is bound to the constructing thread's looper.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Map<String, Object> resmap = CommonUtils.gsonToMap(msg.obj);
                // Expects the success JSON to nest data.app_version_latest, and its version value
                // must parse as an int.
                Map<String, Object> extra = (Map<String, Object>) resmap.get("data");
                Map<String, Object> map = (Map<String, Object>) extra.get("app_version_latest");
                int version = Integer.parseInt(String.valueOf(map.get("version")));
                BaseApplication.writeToPreference("versionNo", String.valueOf(version));
                BaseApplication.writeToPreference("versionName", String.valueOf(map.get("version_name")));
                BaseApplication.writeToPreference("downloadUrl", String.valueOf(map.get("download_url")));
            } else {
                Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT)
                        .show();
            }
        }
    };

    public UpdateApp(Activity activity) {
        this.activity = activity;

        Map<String, Object> paraMap = new HashMap<String, Object>();
        paraMap.put("op_system", "2");
        paraMap.put("pro_code", "2");

        ReqUtils.getInstance().doNetwork(activity,
                UrlAddress.REQ_GET_VERSION, UrlAddress.POST_TYPE,
                paraMap, handler);
    }
}
