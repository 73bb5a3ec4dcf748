/*
 * Checks the project team save validator across save and the change operations. The seeded teams
 * are 1 (A, enabled), 2 (B, disabled, under 1) and 3 (enabled, under 2).
 */
package kd.hr.haos.opplugin.web.projectgroup.validate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.hr.haos.JobRunner;

class ProjectGroupSaveValidatorTest {

    private static final String SELF = "上级项目团队不能选择自己及下级项目团队，请修改。";

    private static List<List<String>> run(String operation, String data) {
        return JobRunner.run("""
                {"db": {"haos_projectteam": [{"id": 1, "number": "A", "bsed": "2024-01-10", "enable": "1"},
                  {"id": 2, "number": "B", "parent": 1, "enable": "0"}, {"id": 3, "parent": 2, "enable": "1"}]},
                 "plugin": "kd.hr.haos.opplugin.web.projectgroup.validate.ProjectGroupSaveValidator",
                 "entity": "haos_projectteam", "operation": "%s", "data": [%s]}""".formatted(operation, data)).errors;
    }

    @Test
    void saveRefusesSelfAsParent() {
        // Team 3 is not above team 1, so only the self-parent row is refused.
        assertEquals(List.of(List.of(SELF), List.of()), run("save", "{\"id\": 1, \"parent\": 1}, {\"id\": 3, \"parent\": 1}"));
    }

    @Test
    void disabledTeamCheckedByIdOrByNumber() {
        String x = "{\"id\": 2, \"number\": \"A\"}, {\"id\": 1, \"number\": \"B\"}";
        String y = "{\"id\": 1, \"number\": \"B\"}, {\"id\": 2, \"number\": \"A\"}";
        List<List<String>> none = List.of(List.of(), List.of());
        String byId = "不可变更已禁用的项目团队信息。";
        // In each case the first record decides, and its message goes on every record. Under
        // confirmchangeinfo, x starts with id 2, the disabled team, so both rows are refused.
        assertEquals(List.of(List.of(byId), List.of(byId)), run("donothing_confirmchangeinfo", x));
        // Under confirmchangeparent, y starts with id 1, which is enabled, so both rows pass even
        // though its number B belongs to the disabled team.
        assertEquals(none, run("donothing_confirmchangeparent", y));
        assertEquals(none, run("donothing_save_rel", x));
        String byNumber = "不可变更已禁用的项目团队协作关系。";
        // save_rel looks the first record up by number instead. x begins with A and passes, while
        // y begins with B and both of its rows get the cooperation message.
        assertEquals(List.of(List.of(byNumber), List.of(byNumber)), run("donothing_save_rel", y));
        // A plain save of disabled team 2 is not refused.
        assertEquals(List.of(List.of()), run("save", "{\"id\": 2}"));
    }

    @Test
    void onlyTheFirstRecordsCoopRowsAreChecked() {
        String second = ", {\"id\": 1, \"parent\": 1, \"entryentity\": [{\"cooporgteam\": 5}]}";
        String row = "{\"coopreltype\": 4, \"cooporgteam\": 5}";
        // The first record's single row has both a type and an org team and passes. The second
        // record's row is not checked, and its self-parent is refused.
        assertEquals(List.of(List.of(), List.of(SELF)), run("save", "{\"entryentity\": [" + row + "]}" + second));
        // When the first record has an incomplete row, the second record gets no error at all, not
        // even the self-parent one.
        assertEquals(List.of(List.of("协作信息未填写完成，请填写。"), List.of()),
                run("save", "{\"entryentity\": [" + row + ", {\"coopreltype\": 4}]}" + second));
    }

    @Test
    void subTeamAsParentAndEarlierDateRefused() {
        // Team 3 sits under team 2, which sits under team 1, so team 3 cannot become team 1's
        // parent, and 2024-01-09 is one day before team 1's start. A new record without an id
        // passes even with a start in 2000.
        assertEquals(List.of(List.of(SELF, "生效日期应晚于或等于当前版本生效日期“2024-01-10”。"), List.of()),
                run("save", "{\"id\": 1, \"parent\": 3, \"bsed\": \"2024-01-09\"}, {\"parent\": 1, \"bsed\": \"2000-01-01\"}"));
    }

    @Test
    void newTeamUnderTopLevelTeamPasses() {
        // Team 8 has parent 0, and a new team placed under it passes.
        assertEquals(List.of(List.of()), JobRunner.run("""
                {"db": {"haos_projectteam": [{"id": 8, "number": "PT8", "parent": 0, "enable": "1"}]},
                 "plugin": "kd.hr.haos.opplugin.web.projectgroup.validate.ProjectGroupSaveValidator",
                 "entity": "haos_projectteam", "operation": "save",
                 "data": [{"number": "PN", "parent": 8, "bsed": "2024-05-01"}]}""").errors);
    }
}
