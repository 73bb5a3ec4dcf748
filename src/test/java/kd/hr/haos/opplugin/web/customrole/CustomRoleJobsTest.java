/*
 * Runs the role-holder add and custom role plugins as user 1 under import type new against three
 * stored holder rows. The tests check the per-row errors, the row the add stores and the operation
 * log it writes.
 */
package kd.hr.haos.opplugin.web.customrole;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.hr.haos.JobRunner;
import standin.Runner;

class CustomRoleJobsTest {

    /**
     * All three rows sit in org team 1, but only row 1, employee 7 in role 11, is both current and
     * valid; row 2 has data status -1 and row 3 is not the current version.
     */
    private static final String HELD = """
            {"haos_cusempposorgrel": [
              {"id": 1, "datasource": true, "depemp": 7, "orgteam": 1, "customorole": 11, "iscurrentversion": "1", "datastatus": "1"},
              {"id": 2, "datasource": true, "depemp": 8, "orgteam": 1, "customorole": 12, "iscurrentversion": "1", "datastatus": "-1"},
              {"id": 3, "datasource": true, "depemp": 8, "orgteam": 1, "customorole": 13, "iscurrentversion": "0", "datastatus": "1"}]}""";

    private static Runner.Result run(String plugin, String entity, String operation, String data) {
        return JobRunner.run("""
                {"user": 1, "db": %s, "plugin": "kd.hr.haos.opplugin.web.customrole.%s", "entity": "haos_%s",
                 "operation": "%s", "option": {"importtype": "new"}, "data": [%s]}""".formatted(HELD, plugin, entity, operation, data));
    }

    @Test
    void addHasRoleRefusesAHolderAndStoresTheOthersWithALogEntry() {
        Runner.Result result = run("AddHasRoleSaveOp", "addhasrole", "save", """
                {"datasource": true, "depemp": 7, "name": "张三", "orgteam": 1, "customorole": {"id": 11, "name": "组长"}},
                {"datasource": false, "outperson": 7, "name": "王五", "orgteam": 1, "customorole": 11,
                 "startdate": "2024-02-01", "sysenddate": "2999-12-31"}""");
        assertEquals(List.of(List.of("“张三担任组长”已存在，请修改。"), List.of()), result.errors);
        // The refused row writes nothing, so the added outside person lands after the three seeded
        // rows at index 3, stored with current version 1 and data status 1.
        var row = JobRunner.stored("haos_cusempposorgrel").get(3);
        assertEquals("false 7 王五 1 11 2024-02-01 2999-12-31 1 1", "%s %s %s %s %s %tF %tF %s %s".formatted(row.get("datasource"),
                row.getLong("outperson.id"), row.get("name"), row.getLong("orgteam.id"), row.getLong("customorole.id"),
                row.get("startdate"), row.get("sysenddate"), row.get("iscurrentversion"), row.get("datastatus")));
        var log = JobRunner.stored("standin_oplog").get(0);
        // The log entry takes the job's user together with the entity, the operation key and the
        // operation's display name.
        assertEquals("1 haos_addhasrole save 保存", "%s %s %s %s".formatted(log.get("user"), log.get("bizobj"), log.get("opkey"), log.get("opname")));
    }

    @Test
    void onlyTheSamePersonOrgAndRoleInACurrentValidRowRefusesAnAdd() {
        // Only held row 1 could block an add, and none of these rows matches it. Outside person 7
        // is not employee 7, team 2 is not team 1, and the last two rows match a non-valid row and
        // a non-current row.
        Runner.Result result = run("AddHasRoleValid", "addhasrole", "save", """
                {"datasource": false, "outperson": 7, "orgteam": 1, "customorole": 11},
                {"datasource": true, "depemp": 7, "orgteam": 2, "customorole": 11},
                {"datasource": true, "depemp": 8, "orgteam": 1, "customorole": 12},
                {"datasource": true, "depemp": 8, "orgteam": 1, "customorole": 13}""");
        assertEquals(List.of(List.of(), List.of(), List.of(), List.of()), result.errors);
    }

    @Test
    void removalIsRefusedOnlyForARoleStillHeld() {
        Runner.Result result = run("CustomRoleValid", "customorole", "tblremove", """
                {"id": 11, "name": "组长", "orgteam": {"name": "研发部"}}, {"id": 12}, {"id": 13}""");
        // Role 11 is still held by a current valid row, and the message joins the org team name
        // and the role name; roles 12 and 13 appear only in rows that are not live.
        assertEquals(List.of(List.of("“研发部-组长”下还有任职人员，请先移除角色下的人员。"), List.of(), List.of()), result.errors);
    }

    @Test
    void saveOfANewImportSkipsTheAddPermission() {
        Runner.Result result = run("CustomRoleValid", "customorole", "save", "{\"orgteam\": {\"enable\": \"1\"}}");
        // A save of a new import row with an enabled org team gets no error.
        assertEquals(List.of(List.of()), result.errors);
    }
}
