/*
 * Runs the staff delete operation and checks which rows stay stored and the summary it leaves in
 * the option variables title, message and showConfirm.
 */
package kd.hr.haos.opplugin.web.staff;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.hr.haos.JobRunner;

class OrgStaffDeleteOpTest {

    private static Map<String, String> run(String data) {
        // Each row's own enable field decides the outcome; value 10 is the pending state named in
        // the message.
        return JobRunner.run("""
                {"db": {"haos_staff": [{"id": 1, "enable": "10"}, {"id": 2, "enable": "1"},
                  {"id": 3, "enable": "10"}, {"id": 4, "enable": "0"}]},
                 "plugin": "kd.hr.haos.opplugin.web.staff.OrgStaffDeleteOp",
                 "entity": "haos_staff", "operation": "delete", "data": [%s]}
                """.formatted(data)).option.getVariables();
    }

    private static List<Long> storedIds() {
        return JobRunner.stored("haos_staff").stream().map(row -> row.getLong("id")).toList();
    }

    @Test
    void deletesOnlyPendingRecordsAndTellsWhichWereNot() {
        Map<String, String> option = run("""
                {"id": 1, "number": "S1", "enable": "10"}, {"id": 2, "number": "S2", "enable": "1"},
                {"id": 4, "number": "S4", "enable": "0"}""");
        // Only pending row 1 is removed; row 3 is pending too but is not in the batch.
        assertEquals(List.of(2L, 3L, 4L), storedIds());
        // Of three rows, one is deleted and two are kept. The message lists the kept numbers
        // joined by a comma, and showConfirm is false here, with two failures.
        assertEquals(Map.of("title", "单据总条数：3，删除成功条数：1，删除失败总条数：2。",
                "message", "“S2,S4”不为“待启用”，不可删除。", "showConfirm", "false"), option);
    }

    @Test
    void allPendingGiveNoMessage() {
        // When every row is deleted, no variable is set.
        assertEquals(Map.of(), run("{\"id\": 1, \"enable\": \"10\"}, {\"id\": 3, \"enable\": \"10\"}"));
        assertEquals(List.of(2L, 4L), storedIds());
    }

    @Test
    void oneRecordNotPendingAsksToConfirm() {
        Map<String, String> option = run("{\"id\": 2, \"number\": \"S2\", \"enable\": \"1\"}");
        assertEquals(List.of(1L, 2L, 3L, 4L), storedIds());
        // A single failed row sets showConfirm to true.
        assertEquals("true", option.get("showConfirm"));
        assertEquals("单据总条数：1，删除成功条数：0，删除失败总条数：1。", option.get("title"));
    }
}
