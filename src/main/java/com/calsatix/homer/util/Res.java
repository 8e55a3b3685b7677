/*
 * Keeps the application Context obtained from whatever Context init receives.
 */
package com.calsatix.homer.util;

import android.content.Context;

/**
 * 保存应用的 Context，供工具类取资源
 */
public class Res {
    private static Context context;

    public static void init(Context c) {
        context = c.getApplicationContext();
    }
}
