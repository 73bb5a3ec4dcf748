/*
 * Writes an operation log entry for the current user with the form, the operation key and the
 * operation name.
 */
package kd.hr.haos.business.util;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.servicehelper.log.LogServiceHelper;

/**
 * 操作日志
 */
public class OperateLogUtil {

    public static void addOperateLog(String operationKey, String formId, MultiLangEnumBridge operationName) {
        // The user comes from the request context; the operation name is turned into text through
        // loadKDString before logging.
        LogServiceHelper.addLog(RequestContext.get().getCurrUserId(), formId, operationKey, operationName.loadKDString());
    }
}
