/*
 * Maps org team classification ids to the number prefix set on each classification with one query.
 */
package kd.hr.haos.business.domain.repository.customstruct;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 组织团队分类的编码前缀
 */
public class NumberPrefixRepository {

    private static final NumberPrefixRepository REPOSITORY = new NumberPrefixRepository();

    public static NumberPrefixRepository getRepository() {
        return REPOSITORY;
    }

    public Map<Long, String> getNumberPrefixByIds(List<Long> otClassifyIds) {
        DynamicObject[] dys = new HRBaseServiceHelper("haos_otclassify")
                .query("numberprefix", new QFilter[]{new QFilter("id", "in", otClassifyIds)});
        // Only numberprefix is selected while id is read for the key; a null prefix makes
        // Collectors.toMap throw NullPointerException.
        return Arrays.stream(dys).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getString("numberprefix")));
    }
}
