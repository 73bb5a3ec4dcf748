/*
 * Checks the project team disable validator. It compares the disable date, passed in option bsed
 * as epoch milliseconds, with each team's start and with its current enabled cooperation rows, and
 * it stops the whole operation when a team still has a current member.
 */
package kd.hr.haos.opplugin.web.projectgroup.validate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.hr.haos.JobRunner;
import standin.Runner;

class ProjTeamDisableValidatorTest {

    // disable date 2024-02-21 (noon UTC)
    private static Runner.Result run(String db, String ids) {
        return JobRunner.run("""
                {"db": {%s}, "entity": "haos_projectteam", "operation": "disable",
                 "plugin": "kd.hr.haos.opplugin.web.projectgroup.validate.ProjTeamDisableValidator",
                 "option": {"bsed": "1708516800000"}, "data": [%s]}""".formatted(db, ids));
    }

    private static final String TEAMS = """
            "haos_projectteam": [{"id": 1, "number": "A", "bsed": "2024-01-10", "enable": "1"},
             {"id": 2, "number": "B", "bsed": "2024-03-01", "enable": "1"}, {"id": 3, "enable": "0"}]""";

    /**
     * Builds one cooperation row for a team with the given start, enable flag and current-version
     * flag, always with data status 1.
     */
    private static String coop(long team, String bsed, String enable, String current) {
        return """
                {"projectteam": %d, "bsed": "%s", "enable": "%s", "iscurrentversion": "%s", "datastatus": "1"}"""
                .formatted(team, bsed, enable, current);
    }

    @Test
    void refusesEarlyDateAndDisabledTeam() {
        Runner.Result result = run(TEAMS, "{\"id\": 1}, {\"id\": 2}, {\"id\": 3}");
        // Team 1 started on 2024-01-10, before the disable date, and passes. Team 2 started after
        // it and is refused with its number and start date. Team 3 is already disabled and gets a
        // fatal message.
        assertEquals(List.of(List.of(), List.of("B：生效日期应晚于或等于当前生效日期“2024-03-01”，请修改。"),
                List.of("[fatal] 数据已为禁用状态。")), result.errors);
    }

    @Test
    void activeMemberStopsTheWholeOperation() {
        Runner.Result result = run(TEAMS + ", \"haos_projteammember\": [{\"projectteam\": 2, "
                + "\"iscurrentversion\": \"1\", \"datastatus\": \"1\"}]", "{\"id\": 1}, {\"id\": 2}");
        // The member fails the operation itself, so no row carries an error, not even team 1.
        assertEquals("存在在职人员，不能禁用。", result.operationError);
        assertEquals(List.of(), result.errors);
    }

    @Test
    void laterOfTeamStartAndLatestEnabledCurrentCoopStart() {
        String coops = String.join(",", coop(1, "2024-02-01", "1", "1"), coop(1, "2024-03-05", "1", "1"), coop(1, "2024-02-10", "1", "1"),
                coop(1, "2024-06-01", "0", "1"), coop(1, "2024-06-01", "1", "0"), coop(2, "2024-02-01", "1", "1"));
        Runner.Result result = run(TEAMS + ", \"haos_projteamcoop\": [" + coops + "]", "{\"id\": 1}, {\"id\": 2}");
        // Team 1's enabled current coops start on 02-01, 03-05 and 02-10. The latest, 2024-03-05,
        // is later than the team's own start and after the disable date, so team 1 is refused. The
        // disabled coop and the non-current coop of 06-01 are ignored. Team 2's coop of 02-01 is
        // earlier than its own start of 03-01, so 03-01 is kept.
        assertEquals(List.of(List.of("A：生效日期应晚于或等于当前生效日期“2024-03-05”，请修改。"),
                List.of("B：生效日期应晚于或等于当前生效日期“2024-03-01”，请修改。")), result.errors);
        // A coop starting on the disable day itself passes, so an equal date is accepted.
        result = run(TEAMS + ", \"haos_projteamcoop\": [" + coop(1, "2024-02-21", "1", "1") + "]", "{\"id\": 1}");
        assertEquals(List.of(List.of()), result.errors);
    }

    @Test
    void noEnabledTeamGivesEveryRecordTheRepeatMessage() {
        // With only the disabled team in the batch, the message is the no-repeat one rather than
        // the fatal message team 3 got beside enabled teams.
        assertEquals(List.of(List.of("该项目团队已被禁用，不能重复禁用。")), run(TEAMS, "{\"id\": 3}").errors);
    }
}
