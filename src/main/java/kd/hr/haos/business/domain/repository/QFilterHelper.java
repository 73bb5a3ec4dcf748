/*
 * Builds the filter that the history-model queries in the repositories use to keep only the
 * current, valid version of each record.
 */
package kd.hr.haos.business.domain.repository;

import kd.bos.orm.query.QFilter;

/**
 * 历史模型数据过滤条件
 */
public class QFilterHelper {

    /**
     * 当前版本且数据状态有效的数据，每次调用返回新的过滤条件
     */
    public static QFilter createValidHisCurrentDataFilter() {
        return new QFilter("iscurrentversion", "=", "1")
                .and(new QFilter("datastatus", "=", "1"));
    }
}
