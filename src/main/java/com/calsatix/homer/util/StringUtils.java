/*
 * isBlank treats only null and the empty string as blank; whitespace-only strings are not blank.
 */
package com.calsatix.homer.util;

public class StringUtils {

    /*判断字符串是否为空*/
    public static boolean isBlank(String o) {
        if (o == null || "".equals(o)) {
            return true;
        } else {
            return false;
        }
    }
}
