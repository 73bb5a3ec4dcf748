/*
 * Maps each role id to the id of the org team that owns it, with one query over the custom role
 * entity.
 */
package kd.hr.haos.opplugin.web.custroleemp.util;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.repository.CommonRepository;

/**
 * 人员任职组织关系工具
 */
public class CustRoleEmpHelper {

    /**
     * 角色id -> 角色所属组织id
     */
    public static Map<Long, Long> findRoleOrgMap(Set<Long> roleIds) {
        // Unknown role ids are absent from the map; a repeated id would make toMap throw
        // IllegalStateException.
        return Arrays.stream(CommonRepository.queryDynamicObjects("haos_customorole", "id,orgteam.id",
                        new QFilter[]{new QFilter("id", "in", roleIds)}))
                .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getLong("orgteam.id")));
    }
}
