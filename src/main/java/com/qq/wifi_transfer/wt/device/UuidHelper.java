/*
 * Turns arbitrary strings into UUID-shaped identifiers by hashing them with MD5 through HashUtils
 * and slicing the digest into 8-4-4-4-12 groups. toUuid and toUuidStable take the same steps, so
 * equal input gives equal output. newUuid first appends the current time in milliseconds to the
 * type name, so its result changes between calls.
 */
package com.qq.wifi_transfer.wt.device;

import android.util.Log;

import com.qq.wifi_transfer.util.HashUtils;

import org.slf4j.LoggerFactory;

public final class UuidHelper {

    /**
     * Requires at least 32 characters and ignores any beyond them. For example,
     * 0123456789abcdef0123456789abcdef becomes 01234567-89ab-cdef-0123-456789abcdef.
     */
    private static final String formatUuid(String hash) {
        StringBuilder buff = new StringBuilder();
        buff.append(hash.substring(0, 8));
        buff.append("-");
        buff.append(hash.substring(8, 12));
        buff.append("-");
        buff.append(hash.subSequence(12, 16));
        buff.append("-");
        buff.append(hash.subSequence(16, 20));
        buff.append("-");
        buff.append(hash.subSequence(20, 32));
        return buff.toString();
    }

    /**
     * 格式化uuid
     * @param uuid 原uuid
     * @return 格式化后的uuid
     */
    public static final String toUuid(String uuid) {
        String result = null;

        try {
            String md5Str = HashUtils.digest(uuid, "MD5");
            // A digest shorter than 32 characters, or any exception, leaves result null, so
            // callers must handle null.
            if (md5Str.length() >= 32) {
                result = formatUuid(md5Str);
            }
        } catch (Exception e) {
            LoggerFactory.getLogger("UUID").warn(Log.getStackTraceString(e));
        }
        return result;
    }

    /**
     * 格式化uuid
     * @param uuid 原uuid
     * @return 格式化后的uuid
     */
    public static final String toUuidStable(String uuid) {
        String result = null;
        try {
            String md5Str = HashUtils.digest(uuid, "MD5");
            if (md5Str.length() >= 32) {
                result = formatUuid(md5Str);
            }
        } catch (Exception e) {
            LoggerFactory.getLogger("UUID").warn(Log.getStackTraceString(e));
        }
        return result;
    }

    /**
     * 生成新的uuid
     * @param type 类型名称
     * @return uuid
     */
    public static final String newUuid(String type) {
        // For example, type "dev" at 12345 ms gives "dev12345" before hashing. Two calls with the
        // same type in the same millisecond produce the same UUID.
        String uuid = type + System.currentTimeMillis();

        String result = null;
        try {
            String md5Str = HashUtils.digest(uuid, "MD5");
            if (md5Str.length() >= 32) {
                result = formatUuid(md5Str);
            }
        } catch (Exception e) {
            LoggerFactory.getLogger("UUID").warn( Log.getStackTraceString(e) );
        }

        return result;
    }

}
