/*
 * Plain data holder: a bucket name, its image items and a count.
 */
package com.calsatix.homer.util;

import com.calsatix.homer.serial.ImageItem;

import java.util.List;

public class ImageBucket {
    public int count = 0;
    public String bucketName;
    public List<ImageItem> imageList;
}
