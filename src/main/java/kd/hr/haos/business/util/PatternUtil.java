/*
 * Detects separator characters in names with one precompiled regular expression.
 */
package kd.hr.haos.business.util;

import java.util.regex.Pattern;

/**
 * 名称格式校验
 */
public class PatternUtil {

    /**
     * The character class holds !, _ and a backslash, the last written as four backslashes in Java
     * source.
     */
    private static final Pattern SEPARATOR = Pattern.compile("[!_\\\\]");

    /**
     * 名称中含有分隔符（!_\）时返回true
     */
    public static boolean valideName(String name) {
        return name != null && SEPARATOR.matcher(name).find();
    }
}
