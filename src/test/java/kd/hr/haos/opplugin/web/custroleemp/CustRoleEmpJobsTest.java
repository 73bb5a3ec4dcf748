/*
 * Exercises the role-holder edit, org permission and import plugins for employees and outside
 * persons. Every job shares a base in which user 1 may act on org teams 1 and 2 of structure
 * project 500 for haos_cusadminorgteam_emp and user 2 has all orgs. Current structure rows in that
 * base put teams 1 to 3 in project 500 and team 9 in project 600, and each test adds its own
 * tables through a db fragment. rows flattens the stored holder rows into sorted strings, so the
 * assertions do not depend on storage order.
 */
package kd.hr.haos.opplugin.web.custroleemp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.hr.haos.JobRunner;
import standin.Runner;

class CustRoleEmpJobsTest {

    private static final String CUR = "\"iscurrentversion\": \"1\", \"datastatus\": \"1\"";

    private static Runner.Result run(int user, String plugin, String entity, String db, String data) {
        // Defaults the operation to importdata; only the update import needs the six-argument
        // form.
        return run(user, plugin, entity, db, data, "importdata");
    }

    private static Runner.Result run(int user, String plugin, String entity, String db, String data, String operation) {
        // The template's "$" markers are replaced before formatting, and the db fragment's markers
        // separately, because formatted inserts the fragment verbatim. The fragment is followed by
        // a comma, so it must hold at least one table.
        return JobRunner.run("""
                {"user": %d, "db": {%s,
                  "standin_orgperm": [{"user": 1, "entity": "haos_cusadminorgteam_emp", "structproject": 500, "org": 1},
                    {"user": 1, "entity": "haos_cusadminorgteam_emp", "structproject": 500, "org": 2}, {"user": 2, "allorgs": true}],
                  "haos_customotstruct": [{"orgteam": 1, "structproject": 500, $}, {"orgteam": 2, "structproject": 500, $},
                    {"orgteam": 3, "structproject": 500, $}, {"orgteam": 9, "structproject": 600, $}]},
                 "plugin": "kd.hr.haos.opplugin.web.custroleemp.%s", "entity": "%s", "operation": "%s", "data": [%s]}
                """.replace("$", CUR).formatted(user, db.replace("$", CUR), plugin, entity, operation, data));
    }

    private static Runner.Result edit(String db, String data) {
        return run(1, "CustRoleEmpEditOp", "haos_cusempposorgrel_emp", db, data);
    }

    private static List<String> rows() {
        // Ids above 9 print as "new", because ids given to added rows are not fixed while seeded
        // ids stay below 10; a null date prints as "null".
        return JobRunner.stored("haos_cusempposorgrel").stream().map(r -> "%s %d/%d %tF~%tF %s %s".formatted(
                r.getLong("id") > 9 ? "new" : r.get("id"), r.getLong("orgteam.id"), r.getLong("customorole.id"),
                r.get("startdate"), r.get("sysenddate"), r.get("datastatus"), r.get("name"))).sorted().toList();
    }

    @Test
    void editRefusesBadDatesAndOrgsThenSyncsFewerAndEqualEntryRowsByIndex() {
        // Employee 70 has four current rows. The three in teams 1 and 2 carry indexes 2, 1 and 3,
        // and row 4 is in team 9 of project 600.
        Runner.Result result = edit("""
                "haos_cusempposorgrel": [{"id": 1, "depemp": {"employee": 70}, "orgteam": 1, "customorole": 11, "index": 2, $},
                  {"id": 2, "depemp": {"employee": 70}, "orgteam": 2, "customorole": 12, "index": 1, $},
                  {"id": 3, "depemp": {"employee": 70}, "orgteam": 2, "customorole": 13, "index": 3, $},
                  {"id": 4, "depemp": {"employee": 70}, "orgteam": 9, "customorole": 19, "index": 0, $},
                  {"id": 5, "depemp": {"employee": 80}, "orgteam": 1, "customorole": 11, $}]""", """
                {"datasource": true, "depemp": {"employee": 70}, "name": "甲", "orgteam": 1, "entryentity": [
                  {"enorgteam": 1, "encustomorole": 14, "enstartdate": "2024-01-01", "ensysenddate": "2999-12-31"},
                  {"enorgteam": 2, "encustomorole": 15, "enstartdate": "2024-03-01", "ensysenddate": "2025-12-31"}]},
                {"datasource": true, "depemp": {"employee": 80}, "name": "乙", "orgteam": 1, "entryentity": [
                  {"enorgteam": 2, "encustomorole": 16, "enstartdate": "2024-02-01", "ensysenddate": "2999-12-31"}]},
                {"datasource": true, "depemp": {"employee": 90}, "orgteam": 1, "entryentity": [
                  {"enstartdate": "2024-05-01", "ensysenddate": "2024-04-30"}]},
                {"datasource": true, "depemp": {"employee": 91}, "orgteam": 3}""");
        // Row 3's entry ends the day before it starts. Row 4 is in team 3, where user 1 has no
        // right, and gets the fatal message.
        assertEquals(List.of(List.of(), List.of(), List.of("任职结束日期应晚于任职开始日期。"), List.of("[fatal] 无该组织权限。")),
                result.errors);
        // Entries pair with rows in index order: the first entry (1/14) updates row 2 (index 1)
        // and the second (2/15) updates row 1 (index 2). Row 3 is left without an entry and gets
        // data status -1 with its dates cleared, while row 4 stays as it was. Employee 80's single
        // entry replaces row 5's team and role one for one.
        assertEquals(List.of("1 2/15 2024-03-01~2025-12-31 1 甲", "2 1/14 2024-01-01~2999-12-31 1 甲", "3 2/13 null~null -1 null",
                "4 9/19 null~null 1 null", "5 2/16 2024-02-01~2999-12-31 1 乙"), rows());
    }

    @Test
    void editAddsRowsBeyondTheCurrentOnesAndUpdatesEachOutsidePerson() {
        edit("""
                "haos_outperson": [{"id": 5, "number": "W1"}, {"id": 6, "number": "W6"}],
                "haos_cusempposorgrel": [{"id": 1, "outperson": 5, "orgteam": 1, "customorole": 11, $}]""", """
                {"datasource": false, "outperson": 5, "outpernumber": "W2", "name": "丙", "gender": "2", "phone": "222",
                 "perdesc": "新", "orgteam": 1, "entryentity": [{"enorgteam": 1, "encustomorole": 12},
                  {"enorgteam": 2, "encustomorole": 13, "enstartdate": "2024-01-01", "ensysenddate": "2999-12-31"}]},
                {"datasource": false, "outperson": 6, "outpernumber": "W7", "name": "丁", "orgteam": 1}""");
        // Stored row 1 takes the first entry, whose dates are empty, and the second entry becomes
        // a new row. 丁 has no entries, so no holder row is added for person 6.
        assertEquals(List.of("1 1/12 null~null 1 丙", "new 2/13 2024-01-01~2999-12-31 1 丙"), rows());
        // Both outside persons are rewritten from their rows: the number from outpernumber, then
        // name, gender and phone, and the description from perdesc, with missing fields stored as
        // null.
        assertEquals(List.of("W2 丙 2 222 新", "W7 丁 null null null"), JobRunner.stored("haos_outperson").stream()
                .map(p -> "%s %s %s %s %s".formatted(p.get("number"), p.get("name"), p.get("gender"), p.get("phone"),
                        p.get("description"))).sorted().toList());
    }

    @Test
    void permissionPassesOnlyPermittedOrgTeamsUnlessAllOrgs() {
        // Team 1 is within user 1's rights and team 9 is not.
        String data = "{\"orgteam\": 1}, {\"orgteam\": 9}";
        // The empty outside-person table only fills the db fragment that the template requires.
        assertEquals(List.of(List.of(), List.of("[fatal] 无该组织权限。")),
                run(1, "CustRoleEmpPermValid", "haos_cusempposorgrel_emp", "\"haos_outperson\": []", data).errors);
        assertEquals(List.of(List.of(), List.of()),
                run(2, "CustRoleEmpPermValid", "haos_cusempposorgrel_emp", "\"haos_outperson\": []", data).errors);
    }

    private static List<List<String>> importing(String db, String data) {
        // Role 11 belongs to team 1 and role 12 to team 2, so a row's role and org team can be
        // checked against each other.
        return run(1, "ImportPersonValid", "haos_cusempposorgrel", """
                "haos_customorole": [{"id": 11, "orgteam": 1}, {"id": 12, "orgteam": 2}], """ + db, data).errors;
    }

    @Test
    void importOfEmployeesChecksDatesRoleOrgActivityAndHolders() {
        // Row 1 repeats the stored holder of role 11 in team 1, and the message uses the person's
        // and the role's names. Row 2 gets three messages in this order: its dates run backwards,
        // role 12 belongs to team 2, and stored employee record 8 has business status 0. Row 3
        // carries status 0 on its own employee record. Row 4 is the same employee in another role
        // and passes.
        assertEquals(List.of(List.of("“甲担任组长”已存在，请修改。"),
                List.of("任职结束日期应晚于任职开始日期。", "角色不在该组织下。", "该人员业务状态已经失效。"),
                List.of("该人员业务状态已经失效。"), List.of()), importing("""
                "hrpi_depemp": [{"id": 7, "businessstatus": "1", "employee": 70}, {"id": 8, "businessstatus": "0"}],
                "haos_cusempposorgrel": [{"id": 1, "depemp": {"id": 7, "employee": 70}, "orgteam": 1, "customorole": 11, $}]""", """
                {"datasource": true, "depemp": {"id": 7, "person": {"name": "甲"}}, "orgteam": 1, "customorole": {"id": 11, "name": "组长"}},
                {"datasource": true, "depemp": {"id": 8}, "orgteam": 1, "customorole": 12, "startdate": "2024-05-01", "sysenddate": "2024-04-30"},
                {"datasource": true, "depemp": {"businessstatus": "0", "employee": 70}, "orgteam": 2, "customorole": 12},
                {"datasource": true, "depemp": {"businessstatus": "1", "employee": 70}, "orgteam": 2, "customorole": 12}"""));
    }

    @Test
    void importOfOutsidePersonsNeedsANumberAndChecksRoleOrgAndHolders() {
        // Row 1's number W1 is the stored holder of role 11 in team 1, and the message quotes that
        // number. Row 2 has no number, and row 3 puts team 1's role 11 into team 2. Row 4's W2 is
        // not held, so it passes.
        assertEquals(List.of(List.of("“W1担任组长”已存在，请修改。"), List.of("人员ID不能为空。"), List.of("角色不在该组织下。"), List.of()),
                importing("""
                "haos_outperson": [{"id": 5, "number": "W1", "enable": "1", "status": "C"}],
                "haos_cusempposorgrel": [{"id": 1, "outperson": {"id": 5, "number": "W1"}, "orgteam": 1, "customorole": 11, $}]""", """
                {"datasource": false, "outpernumber": "W1", "orgteam": 1, "customorole": {"id": 11, "name": "组长"}},
                {"datasource": false, "orgteam": 1, "customorole": 11},
                {"datasource": false, "outpernumber": "W2", "orgteam": 2, "customorole": 11},
                {"datasource": false, "outpernumber": "W2", "orgteam": 1, "customorole": 11}"""));
    }

    @Test
    void importUpdatingOutsidePersonsMatchesHoldersByTheRowsPerson() {
        // Under import_updperson the row without an id clashes with stored holder 1, while the row
        // carrying id 1 is that holder itself and passes.
        assertEquals(List.of(List.of("“W1担任组长”已存在，请修改。"), List.of()), run(1, "ImportPersonValid", "haos_cusempposorgrel", """
                "haos_customorole": [{"id": 11, "orgteam": 1}],
                "haos_cusempposorgrel": [{"id": 1, "outperson": {"id": 5, "number": "W1"}, "orgteam": 1, "customorole": 11, $}]""", """
                {"datasource": false, "outperson": {"id": 5, "number": "W1"}, "orgteam": 1, "customorole": {"id": 11, "name": "组长"}},
                {"id": 1, "datasource": false, "outperson": {"id": 5, "number": "W1"}, "orgteam": 1, "customorole": 11}""",
                "import_updperson").errors);
    }
}
