/*
 * Formats a byte count as a readable size using 1024-based steps. Below 1 MB it truncates to whole
 * B or KB. From MB up it truncates to two decimals, padding the remainder to two digits.
 */
package com.example.smartlaw.utils;

public class StringUtil {
    public  static  String getPrintSize(long size) {
        //如果字节数少于1024，则直接以B为单位，否则先除以1024
        if (size < 1024) {
            return String.valueOf(size) + "B";
        } else {
            size = size / 1024;
        }
        //如果原字节数除以1024之后，少于1024，则可以直接以KB作为单位
        //接下去以此类推
        if (size < 1024) {
            return String.valueOf(size) + "KB";
        } else {
            // Size is now in hundredths of a MB. Example: 1 572 864 bytes is 1536 KB, and 1536 ×
            // 100 / 1024 = 150, which prints as 1.50MB.
            size = size * 100 / 1024;
        }
        if (size < 1024 * 100) {
            //以MB为单位，此时为百分之一MB，分别取整和取余（余数补足两位）
            return String.valueOf((size / 100)) + "."
                    + (size % 100 < 10 ? "0" : "") + String.valueOf((size % 100)) + "MB";
        } else {
            //以GB为单位，再除以1024，再分别取整和取余（余数补足两位）
            size = size / 1024;
            return String.valueOf((size / 100)) + "."
                    + (size % 100 < 10 ? "0" : "") + String.valueOf((size % 100)) + "GB";
        }
    }
}
