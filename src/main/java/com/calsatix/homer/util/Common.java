/*
 * Holds one mutable static counter, num, shared app-wide and starting at 1.
 */
package com.calsatix.homer.util;

public class Common {
    public static int num  = 1;

    public Common() {
    }
}
