/*
 * Looks up structure scheme rows by id and returns them keyed by id, through a shared singleton.
 */
package kd.hr.haos.business.domain.repository.customstruct;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 结构方案
 */
public class CustomStructProjectRepository {

    private static final CustomStructProjectRepository REPOSITORY = new CustomStructProjectRepository();

    public static CustomStructProjectRepository getRepository() {
        return REPOSITORY;
    }

    public Map<Long, DynamicObject> queryByStructProjectIds(List<Long> ids, String selectProperties) {
        DynamicObject[] dys = new HRBaseServiceHelper("haos_structproject")
                .query(selectProperties, new QFilter[]{new QFilter("id", "in", ids)});
        // Ids with no row are absent from the map; a repeated id would make toMap throw
        // IllegalStateException.
        return Arrays.stream(dys).collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity()));
    }
}
