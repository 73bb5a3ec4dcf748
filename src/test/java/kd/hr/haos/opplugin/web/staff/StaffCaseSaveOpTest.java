/*
 * Runs the staff case save with and without a fromRPC option on three rows: a new row reusing
 * stored number C1, a new row C3, and stored row 2 keeping C2.
 */
package kd.hr.haos.opplugin.web.staff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.haos.JobRunner;
import standin.Runner;

class StaffCaseSaveOpTest {

    private static Runner.Result run(String option) {
        return JobRunner.run("""
                {"db": {"haos_staffcase": [{"id": 1, "number": "C1"}, {"id": 2, "number": "C2"}]},
                 "plugin": "kd.hr.haos.opplugin.web.staff.StaffCaseSaveOp",
                 "entity": "haos_staffcase", "operation": "save", "option": {%s},
                 "data": [{"id": 0, "number": "C1"}, {"id": 0, "number": "C3"}, {"id": 2, "number": "C2"}]}
                """.formatted(option));
    }

    @Test
    void newRecordsGetIdsTakenNumbersAreRefusedAndFromRpcForcesFields() {
        Runner.Result result = run("\"fromRPC\": \"\"");
        // Only the new row that takes C1 is refused; row 2 keeps its own number and passes.
        assertEquals(List.of(List.of("编码已存在，请修改。"), List.of(), List.of()), result.errors);
        DynamicObject[] records = result.records;
        long first = records[0].getLong("id");
        long second = records[1].getLong("id");
        // Both new rows get distinct nonzero ids, the refused one included.
        assertTrue(first != 0 && second != 0 && first != second);
        // Forced fields go only on rows that pass: enable becomes 1 and status becomes C.
        assertNull(records[0].get("status"));
        for (int i = 1; i < 3; i++) {
            assertEquals("1", records[i].getString("enable"));
            assertEquals("C", records[i].getString("status"));
        }
    }

    @Test
    void withoutFromRpcNoFieldIsForced() {
        Runner.Result result = run("");
        // With no fromRPC option the transaction still runs, but enable and status stay unset.
        assertTrue(result.transactionRan);
        assertNull(result.records[1].get("enable"));
        assertNull(result.records[2].get("status"));
    }
}
