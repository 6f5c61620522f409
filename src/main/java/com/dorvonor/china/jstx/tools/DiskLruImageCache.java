package com.dorvonor.china.jstx.tools;

/**
 * 图片的磁盘缓存（个人信息页只声明了它，未调用任何成员）
 */
public class DiskLruImageCache {
}
