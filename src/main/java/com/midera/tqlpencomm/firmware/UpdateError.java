/*
 * Byte result codes for a firmware update step, with 0x00 meaning success.
 */
package com.midera.tqlpencomm.firmware;

public class UpdateError {
    public static byte SUCCESS = 0x00; // 成功
    public static byte FileError = 0x01; // 文件未找到/文件读取错误
    public static byte FileKeyError = 0x02; // 密钥文件不存在或密钥文件不匹配
    public static byte FileVersionError = 0x10; // 文件版本不匹配
}
