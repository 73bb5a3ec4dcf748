/*
 * Runs the change scene validator on save and enable against four stored scenes and checks one
 * error list per submitted record.
 */
package kd.hr.haos.opplugin.web.changetran.validate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.hr.haos.JobRunner;

class ChangeSceneValidatorTest {

    private static List<List<String>> run(String op, String data) {
        // Scenes 1, 2 and 4 are enabled; scenes 1 to 3 belong to classification 7, scene 4 to
        // classification 8.
        return JobRunner.run("""
                {"db": {"haos_changescene": [
                  {"id": 1, "name": "合并", "enable": "1", "otclassify": {"id": 7}},
                  {"id": 2, "name": "拆分", "enable": "1", "otclassify": {"id": 7}},
                  {"id": 3, "name": "撤销", "enable": "0", "otclassify": {"id": 7}},
                  {"id": 4, "name": "新设", "enable": "1", "otclassify": {"id": 8}}]},
                 "plugin": "kd.hr.haos.opplugin.web.changetran.validate.ChangeSceneValidator",
                 "entity": "haos_changescene", "operation": "%s", "data": [%s]}
                """.formatted(op, data)).errors;
    }

    @Test
    void saveRefusesOnlyANameTakenByAnotherEnabledSceneOfTheClassification() {
        // Only the new 合并 clashes: 拆分 keeps its own id 2, 撤销 matches only a disabled scene, and 新设
        // exists only under classification 8.
        assertEquals(List.of(List.of("“名称”已存在，请修改。"), List.of(), List.of(), List.of()), run("save", """
                {"name": "合并", "otclassify": {"id": 7}}, {"id": 2, "name": "拆分", "otclassify": {"id": 7}},
                {"name": "撤销", "otclassify": {"id": 7}}, {"name": "新设", "otclassify": {"id": 7}}"""));
    }

    @Test
    void enableReadsTheClassificationByIdAndSkipsEnabledRecords() {
        // Record id 3 is read from the store to find classification 7, where 拆分 is already
        // enabled; the enabled record id 5 is skipped, and 撤销 for id 3 meets only its own disabled
        // row.
        assertEquals(List.of(List.of("存在相同名称的数据，不能启用。"), List.of(), List.of()), run("enable", """
                {"id": 3, "name": "拆分"}, {"id": 5, "name": "合并", "enable": "1"}, {"id": 3, "name": "撤销"}"""));
    }
}
