package com.calsatix.homer.serial;

import java.io.Serializable;

/**
 * 相册中的一张图片（ImageBucket 的元素）
 */
public class ImageItem implements Serializable {
}
