/*
 * Drives the org team save, change, confirm-change, delete, disable and enable validators through
 * JobRunner. Each job is JSON that seeds tables under "db", names the plugin class, entity and
 * operation, and lists the input rows under "data". errors expands the shorthands and keeps only
 * the error lists, and save wraps it with one fixed set of projects, prefixes, structure rows and
 * teams that every save case shares. Each assertion holds one list per input row, in input order,
 * and a list is empty when its row passes.
 */
package kd.hr.haos.opplugin.web.customorgteam.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.hr.haos.JobRunner;

class CustomOrgTeamValidatorsTest {

    /**
     * Pairs a current-version flag with data status 1, the state the validators' stored-row
     * lookups are expected to match; the delete test sets one member row to non-current to show
     * that such a row is not counted.
     */
    private static final String CUR = "\"iscurrentversion\":\"1\",\"datastatus\":\"1\"";

    /** Runs a job; "@" stands for the validators' package and class prefix, "CUR" for a current valid row. */
    private static List<List<String>> errors(String json) {
        // The match is case-sensitive, so lower-case keys such as iscurrentversion are left alone,
        // while any upper-case CUR elsewhere in a job would be replaced as well.
        return JobRunner.run(json.replace("@", "kd.hr.haos.opplugin.web.customorgteam.validator.CustomOrgTeam")
                .replace("CUR", CUR)).errors;
    }

    /** Org team 1 is a root of project 5 (prefix AB), 2 is disabled, 3 is in project 6 (prefix CD). */
    private static List<List<String>> save(String op, String importType, String data) {
        // Team 4, named S under team 1 and valid from 2020-01-01 to 2020-12-31, is the stored name
        // clash for the overlap test. The rows go in as a formatted argument, so a percent sign
        // inside them is not read as a format code.
        return errors("""
                {"db":{"haos_otclassify":[{"id":9,"numberprefix":"AB"},{"id":10,"numberprefix":"CD"}],
                "haos_structproject":[{"id":5,"otclassify":{"id":9}},{"id":6,"otclassify":{"id":10}}],
                "haos_customotstruct":[{"orgteam":{"id":1},"structproject":{"id":5},"enable":"1",CUR},
                 {"orgteam":{"id":2},"parentorgteam":{"id":1},"structproject":{"id":5},"enable":"0",CUR},
                 {"orgteam":{"id":3},"parentorgteam":{"id":1},"structproject":{"id":6},"enable":"1",CUR}],
                "haos_customorgteam":[{"id":1,"number":"AB_001"},{"id":4,"number":"AB_004","name":"S","parent":{"id":1},
                 "bsed":"2020-01-01","bsled":"2020-12-31"}]},
                "plugin":"@SaveValidator","entity":"haos_customorgteam","operation":"%s",
                "option":{"importtype":"%s"},"data":[%s]}""".formatted(op, importType, data));
    }

    @Test
    void saveRefusesABatchDuplicateNameAFutureStartAndAMissingParent() {
        // Rows 11 and 12 share the name T under parent 1 in one batch, and only the second is
        // refused. The quoted period 2021-01-01-2999-12-31 is row 11's start together with the end
        // used when no bsled is given. Row 1 starts in 2999, after the current time, and row 13
        // has no parent at all; under ot_his_newsave that gives the empty-parent message rather
        // than the no-match message a plain save gives.
        assertEquals(List.of(List.of(),
                List.of("“2021-01-01-2999-12-31”期间，“R”下已存在简体中文名称为“T”的组织，请修改。"),
                List.of("生效时间应早于或等于当前时间。"), List.of("“上级组织”不能为空。")),
                save("ot_his_newsave", "", """
                        {"id":11,"name":"T","parent":{"id":1,"name":"R"},"structproject":{"id":5},"bsed":"2021-01-01"},
                        {"id":12,"name":"T","parent":{"id":1,"name":"R"},"structproject":{"id":5},"bsed":"2021-02-01"},
                        {"id":1,"number":"001","structproject":{"id":5},"bsed":"2999-01-01"},
                        {"id":13,"structproject":{"id":5}}"""));
    }

    @Test
    void saveNeedsAnEnabledParentOfTheProjectOrOnePassedEarlierInTheBatch() {
        String missing = "“上级组织”不存在。";
        // Rows are checked in order, so row 11 cannot yet see row 12 and its parent does not
        // exist, while row 13 can use 12 because 12 already passed under root 1. Row 14 names
        // disabled team 2, and row 15 names 14, which failed, so its parent is missing too. Row 16
        // names team 3 of project 6 from project 5. Team 1, a root, cannot be moved under 3, and
        // row 17, which has no parent, gets the no-match message.
        assertEquals(List.of(List.of(missing), List.of(), List.of(), List.of("“上级组织”未启用。"),
                List.of(missing), List.of("只可填写当前架构方案下的组织作为上级组织。"),
                List.of("根节点不允许变更上级组织。"), List.of("“上级组织”未在系统中匹配到。")),
                save("save", "new", """
                        {"id":11,"parent":{"id":12},"structproject":{"id":5}},
                        {"id":12,"parent":{"id":1},"structproject":{"id":5}},
                        {"id":13,"parent":{"id":12},"structproject":{"id":5}},
                        {"id":14,"parent":{"id":2},"structproject":{"id":5}},
                        {"id":15,"parent":{"id":14},"structproject":{"id":5}},
                        {"id":16,"parent":{"id":3},"structproject":{"id":5}},
                        {"id":1,"parent":{"id":3},"structproject":{"id":6}},
                        {"id":17,"structproject":{"id":5}}"""));
    }

    @Test
    void saveChecksTheNumberWithTheProjectsPrefixAgainstOtherTeams() {
        // The number is checked together with its project's prefix: 004 in project 5 (AB) collides
        // with stored team 4's AB_004, while 004 in project 6 (CD) matches nothing stored.
        assertEquals(List.of(List.of("编码已存在，请修改。"), List.of()), save("save", "", """
                {"id":11,"number":"004","parent":{"id":1},"structproject":{"id":5}},
                {"id":12,"number":"004","parent":{"id":3},"structproject":{"id":6}}"""));
    }

    @Test
    void saveRefusesANameWhosePeriodOverlapsAStoredTeamsUnderTheParent() {
        // Stored S runs to 2020-12-31, so a start on that day still overlaps and is refused, while
        // a start on 2021-01-01 does not. Row 13 reuses the name and the parent display name R but
        // sits under team 3, and passes.
        assertEquals(List.of(List.of("“2020-01-01-2020-12-31”期间，“R”下已存在简体中文名称为“S”的组织，请修改。"),
                List.of(), List.of()), save("save", "", """
                {"id":11,"name":"S","parent":{"id":1,"name":"R"},"structproject":{"id":5},"bsed":"2020-12-31"},
                {"id":12,"name":"S","parent":{"id":1,"name":"R"},"structproject":{"id":5},"bsed":"2021-01-01"},
                {"id":13,"name":"S","parent":{"id":3,"name":"R"},"structproject":{"id":6},"bsed":"2021-01-01"}"""));
        // A period ending on 2020-01-01 touches the stored start on a single day and is refused,
        // so both ends count as inside the period.
        assertEquals(List.of(List.of("“2020-01-01-2020-12-31”期间，“R”下已存在简体中文名称为“S”的组织，请修改。")),
                save("save", "", """
                        {"id":11,"name":"S","parent":{"id":1,"name":"R"},"structproject":{"id":5},
                        "bsed":"2019-01-01","bsled":"2020-01-01"}"""));
    }

    @Test
    void changeRefusesDisabledTeams() {
        // Only each row's own enable field is read here; no stored table is seeded.
        assertEquals(List.of(List.of("组织已停用，不能进行变更。"), List.of()), errors("""
                {"plugin":"@ChangeValidator","entity":"haos_customorgteam","operation":"change",
                "data":[{"id":1,"enable":"0"},{"id":2,"enable":"1"}]}"""));
    }

    @Test
    void confirmChangeRefusesADescendantParentAndAnEarlierStart() {
        // Team 2's structlongnumber 001002 begins with team 1's 001, so team 2 lies below team 1
        // and cannot become its parent; also, 2024-05-31 is before the stored 2024-06-01. Team 3
        // moves under team 1 on its stored date and passes, so an equal date is accepted.
        assertEquals(List.of(List.of("上级组织不能选择自己及下级组织作为上级，请修改。",
                "生效日期应晚于或等于当前版本生效日期“2024-06-01”。"), List.of()), errors("""
                {"db":{"haos_customorgteam":[{"id":1,"structlongnumber":"001","bsed":"2024-06-01"},
                 {"id":2,"structlongnumber":"001002"},{"id":3,"structlongnumber":"003","bsed":"2024-06-01"}]},
                "plugin":"@ConfirmChangeValidator","entity":"haos_customorgteam","operation":"confirmchange",
                "data":[{"id":1,"parent":{"id":2},"structlongnumber":"001","bsed":"2024-05-31"},
                 {"id":3,"parent":{"id":1},"structlongnumber":"003","bsed":"2024-06-01"}]}"""));
    }

    @Test
    void deleteRefusesEnabledChildrenRolesAndCurrentMembers() {
        // Team 1 has enabled child 3, a role row and a current member, and gets all three messages
        // in that order. Team 2's only child is disabled and its member row is not current, so it
        // passes.
        assertEquals(List.of(List.of("该组织有已启用的下级组织，不可删除。", "该组织下有角色，请先将角色移除。",
                "该组织下有成员，请先将成员移除。"), List.of()), errors("""
                {"db":{"haos_customorgteam":[{"id":3,"parent":{"id":1},"enable":"1"},{"id":4,"parent":{"id":2},"enable":"0"}],
                "haos_customorole":[{"orgteam":{"id":1}}],
                "haos_cusempposorgrel":[{"orgteam":{"id":1},CUR},{"orgteam":{"id":2},"iscurrentversion":"0","datastatus":"1"}]},
                "plugin":"@DeleteValidator","entity":"haos_customorgteam","operation":"delete",
                "data":[{"id":1},{"id":2}]}"""));
    }

    @Test
    void disableRefusesRootsAndParentsUnlessTheirEnabledChildrenPassFirst() {
        String child = "该组织有已启用的下级组织，不可停用。";
        // Team 1 is a root, since its structure row has no parent, and gets both messages. Team
        // 2's enabled child 3 is in the batch at a deeper level and passes, so team 2 passes as
        // well. Team 5 has a member and fails, so its parent 4 still has an enabled child, and so
        // does team 1.
        assertEquals(List.of(List.of("根节点不可停用。", child), List.of(), List.of(), List.of(child),
                List.of("该组织下有成员，请先将成员移除。")), errors("""
                {"db":{"haos_customorgteam":[{"id":2,"parent":{"id":1},"enable":"1"},{"id":3,"parent":{"id":2},"enable":"1"},
                 {"id":4,"parent":{"id":1},"enable":"1"},{"id":5,"parent":{"id":4},"enable":"1"}],
                "haos_customotstruct":[{"orgteam":{"id":1},CUR}],
                "haos_cusempposorgrel":[{"orgteam":{"id":5},CUR}]},
                "plugin":"@DisableValidator","entity":"haos_customorgteam","operation":"disable",
                "data":[{"id":1,"level":1},{"id":2,"level":2},{"id":3,"level":3},{"id":4,"level":2},{"id":5,"level":3}]}"""));
    }

    @Test
    void enableNeedsAnEnabledParentOrOnePassedAtAHigherLevel() {
        String parent = "请先将上级组织启用。";
        // Team 3 is listed before its disabled parent 2 yet passes, because team 2 at level 2
        // passes with enabled parent 1. Team 4's parent 6 is disabled and not in the batch, so
        // team 4 fails, and team 5 under it fails too. Team 8 passes through team 7, which is at
        // level 1, has no parent and passes.
        assertEquals(List.of(List.of(), List.of(), List.of(parent), List.of(parent), List.of(), List.of()), errors("""
                {"plugin":"@EnableValidator","entity":"haos_customorgteam","operation":"enable",
                "data":[{"id":3,"level":3,"parent":{"id":2,"enable":"0"}},{"id":2,"level":2,"parent":{"id":1,"enable":"1"}},
                 {"id":5,"level":3,"parent":{"id":4,"enable":"0"}},{"id":4,"level":2,"parent":{"id":6,"enable":"0"}},
                 {"id":8,"level":2,"parent":{"id":7,"enable":"0"}},{"id":7,"level":1}]}"""));
    }
}
