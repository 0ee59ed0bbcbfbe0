/*
 * Prefixes text with a section-sign colour code: grey for info, red for warnings, green for
 * success.
 */
package com.example.emeraldstandard.util;

public final class TextUtil {

    public static String info(String text) {
        return "§7" + text;
    }

    public static String warn(String text) {
        return "§c" + text;
    }

    public static String ok(String text) {
        return "§a" + text;
    }
}
