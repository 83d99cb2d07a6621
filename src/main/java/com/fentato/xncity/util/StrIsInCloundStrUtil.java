/*
 * Tests whether str1 contains str2 as one contiguous substring.
 */
package com.fentato.xncity.util;

public class StrIsInCloundStrUtil {
    public static boolean containsAny(String str1, String str2)
    {
        return str1.contains(str2);
    }
}
