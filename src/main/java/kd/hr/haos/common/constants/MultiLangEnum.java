/*
 * Lists the supported language codes with their display names and finds a name by code through a
 * linear scan of the values.
 */
package kd.hr.haos.common.constants;

/**
 * 多语言
 */
public enum MultiLangEnum {

    CHINES_SIMP("zh_CN", "简体中文"),
    CHINES_TRAD("zh_TW", "繁體中文"),
    ENGLISH("en_US", "English");

    private final String code;
    private final String name;

    MultiLangEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * 语言编码对应的名称，未知编码返回null
     */
    public static String getName(String code) {
        for (MultiLangEnum langEnum : values()) {
            // Exact, case-sensitive match, e.g. zh_CN finds 简体中文 but zh_cn finds nothing; a null
            // code also returns null.
            if (langEnum.code.equals(code)) {
                return langEnum.name;
            }
        }
        return null;
    }
}
