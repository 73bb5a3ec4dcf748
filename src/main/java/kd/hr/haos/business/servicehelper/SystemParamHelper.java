/*
 * Reads an organization's app parameter and turns it into a boolean.
 */
package kd.hr.haos.business.servicehelper;

import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/**
 * 组织管理应用参数
 */
public class SystemParamHelper {

    /**
     * 结构方案创建者是否拥有该方案的全部权限
     */
    public static boolean getCreatorHasPermission(long orgId) {
        Object value = SystemParamServiceHelper.getAppParameter("homs", orgId, "creatorhaspermission");
        // A missing value becomes the text null, which parses as false, as does any text other
        // than true in any letter case.
        return Boolean.parseBoolean(String.valueOf(value));
    }
}
