// Stand-in for the host platform's multi-language text: a text per language code.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public interface ILocaleString extends Map<String, String> {
    /** The language of the current session. */
    String CURRENT_LANGUAGE = "zh_CN";

    static ILocaleString of(String text) {
        ILocaleString localeString = new LocaleString();
        if (text != null) {
            localeString.put(CURRENT_LANGUAGE, text);
        }
        return localeString;
    }

    default String getLocaleValue() {
        return get(CURRENT_LANGUAGE);
    }

    class LocaleString extends LinkedHashMap<String, String> implements ILocaleString {
    }
}
