package com.dorvonia.modules.system.vo;

/**
 * 文件大小枚举
 */
public enum SizeEnum {
    /**
     * KB(Kilobyte 千字节)是计算机存储空间大小的度量单位。
     * 1KB=1024字节。
     * 每1024KB就是1MB。
     */
    KB(1024),

    /**
     * MB(Megabyte 兆字节，百万字节)一般指2的20次方字节。
     * 1M=1024kb=1024*1024字节=1048576字节。
     * MB通常被拿来表示内存、硬盘、U盘、CF卡等的计算机存储容量的一种计量单位。
     * 1兆=1048576；1K=1024
     */
    MB(1024 * KB.size),

    /**
     * GB(Gigabyte，译作千兆字节或十亿字节)
     * 1G(Gigabyte)=1024MB。
     */
    GB(1024 * MB.size);

    /**
     * Size of one unit in bytes. MB and GB are built from the constant before them, so declaration
     * order matters, e.g. GB = 1024 * 1048576 = 1073741824.
     */
    private final long size;

    SizeEnum(long size) {
        this.size = size;
    }

    public long getSize() {
        return size;
    }

}
