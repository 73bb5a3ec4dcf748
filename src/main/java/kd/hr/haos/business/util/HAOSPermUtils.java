/*
 * Packs a property key and a structure scheme id into the parameter map that scopes an HR data
 * permission check to that scheme.
 */
package kd.hr.haos.business.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 组织管理权限参数
 */
public class HAOSPermUtils {

    /**
     * 将HR数据权限限定在一个结构方案内的自定义参数，propKey为组织属性
     */
    public static Map<String, Object> getStructProjectCustomInParam(String propKey, long structProjectId) {
        // A new map on each call, holding the two fixed keys propkey and structproject.
        Map<String, Object> param = new HashMap<>(4);
        param.put("propkey", propKey);
        param.put("structproject", structProjectId);
        return param;
    }
}
