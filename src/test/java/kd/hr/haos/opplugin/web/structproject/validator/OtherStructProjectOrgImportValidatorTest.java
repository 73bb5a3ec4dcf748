/*
 * Checks the import validator for organisations of a structure project other than the main one.
 * run seeds live org details 1 to 5 and project 100's current tree of orgs 1, 2, 3 and 4. It also
 * seeds managing org 50 as disabled, with a creator-permission parameter, plus the given
 * permission rows and org change bills inserted by SQL. arg describes project 100 with root org 1
 * plus the fields each test passes. Every expected message carries the fatal prefix, and each
 * row's list keeps the order in which the checks report.
 */
package kd.hr.haos.opplugin.web.structproject.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import kd.hr.haos.JobRunner;

class OtherStructProjectOrgImportValidatorTest {

    private static final String F = "[fatal] ";
    private static final String ALL = "{\"allorgs\": true}";
    private static final String CIRCLE = F + "不能设置自己或自己的下级组织为上级组织，请修改。";

    /** Orgs 1..5 exist; project 100 holds 1 (root), 2 under 1, 3 under 2, 4 under 3. */
    private static List<List<String>> run(String perm, String project, String data) {
        // The bills have statuses B, C, D and D, and each entry ties one bill to virtual number V1
        // to V4 under scene 1010, 1010, 1020 or 1030.
        return JobRunner.run("""
                {"user": 1, "db": {
                 "haos_structorgdetail": [{"id": 1, "datastatus": "1", "org": 50}, {"id": 2, "datastatus": "1"},
                   {"id": 3, "datastatus": "1"}, {"id": 4, "datastatus": "1"}, {"id": 5, "datastatus": "1"}],
                 "haos_adminorgstructure": [{"orgteam": {"id": 1}, "structproject": 100, "iscurrentversion": "1"},
                   {"orgteam": {"id": 2}, "parentorgteam": 1, "structproject": 100, "iscurrentversion": "1"},
                   {"orgteam": {"id": 3}, "parentorgteam": 2, "structproject": 100, "iscurrentversion": "1"},
                   {"orgteam": {"id": 4}, "parentorgteam": 3, "structproject": 100, "iscurrentversion": "1"}],
                 "bos_org": [{"id": 50, "enable": "0"}],
                 "standin_param": [{"org": 50, "key": "creatorhaspermission", "value": true}],
                 "standin_orgperm": [%s]},
                 "sql": ["insert into t_homs_orgchgbill values (1, 'B1', 'B'), (2, 'B2', 'C'), (3, 'B3', 'D'), (4, 'B4', 'D')",
                   "insert into t_homs_orgchgbillentry values (1, 1, 'V1', 1010), (2, 2, 'V2', 1010), (3, 3, 'V3', 1020), (4, 4, 'V4', 1030)"],
                 "plugin": "kd.hr.haos.opplugin.web.structproject.validator.OtherStructProjectOrgImportValidator",
                 "arg": {"id": 100, "name": "P", "rootorg": 1, %s},
                 "entity": "haos_structorgdetail", "operation": "import", "data": [%s]}
                """.formatted(perm, project, data)).errors;
    }

    @Test
    void importRefusesEachBrokenRowWithItsMessages() {
        // Row 1 moves N3 under org 2 and passes, while N5 has no right. New virtual V1 is held by
        // bill B1, its name contains an underscore, and managing org 50 is disabled. The next
        // virtual row lacks a number, name and parent, and its org M has no right. Org 99 has a
        // right but no detail row, so it does not exist, and existing org 3 cannot turn virtual.
        // Root 1 cannot move, and org 2 also lies below it. Parent 9 is unknown and is quoted as
        // number/name. The last row lacks a number.
        assertEquals(List.of(List.of(),
                List.of(F + "“N5”不在用户权限范围内，请修改。"),
                List.of(F + "组织编码已存在在途组织调整单据“B1”中，请修改。",
                        F + "行政组织“简体中文”名称不允许有特殊的分隔符（!_\\），请修改。", F + "组织体系管理组织被禁用。"),
                List.of(F + "如果您需要新增虚拟组织，请填写“行政组织编码”。", F + "如果您需要新增虚拟组织，请填写“行政组织名称”。",
                        F + "如果您需要新增虚拟组织，请填写“上级组织”。", F + "您无权限在组织体系管理组织“M”下新增组织。"),
                List.of(F + "行政组织不存在，若您需新增虚拟组织，则需填写“是否虚拟组织”为“是”。"),
                List.of(F + "不能将已有行政组织设置为虚拟组织。"),
                List.of(F + "根组织不允许调整上级。。", CIRCLE),
                List.of(F + "上级组织“P9/外部”不存在，请修改。"),
                List.of(F + "有必填项未填写：行政组织编码。")),
                run("""
                        {"permitem": "47156aff000000ac", "org": 50},
                        {"permitem": "47150e89000000ac", "org": 99}, {"permitem": "47150e89000000ac", "org": 2},
                        {"permitem": "47150e89000000ac", "org": 3}, {"permitem": "47150e89000000ac", "org": 1}""",
                        "\"isincludevirtualorg\": true, \"org\": 50", """
                        {"id": 3, "number": "N3", "parentorg": {"id": 2}}, {"id": 5, "number": "N5", "parentorg": {"id": 2}},
                        {"number": "V1", "name": "虚_1", "isvirtualorg": true, "parentorg": {"id": 1}, "org": {"id": 50}},
                        {"isvirtualorg": true, "org": {"id": 51, "name": "M"}}, {"id": 99, "number": "X", "parentorg": {"id": 1}},
                        {"id": 3, "number": "N3", "isvirtualorg": true}, {"id": 1, "number": "N1", "parentorg": {"id": 2}},
                        {"id": 3, "number": "N3", "parentorg": {"id": 9, "number": "P9", "name": "外部"}}, {"id": 2}"""));
    }

    @Test
    void onlyBillsInStatusBOrDOfScenes1010Or1030HoldANewVirtualNumber() {
        // V2's bill is in status C and V3's is under scene 1020, so both pass. V4's bill is in
        // status D under scene 1030 and is refused, and V1 above shows that status B under 1010
        // refuses too.
        assertEquals(List.of(List.of(), List.of(), List.of(F + "组织编码已存在在途组织调整单据“B4”中，请修改。")), run(ALL,
                "\"isincludevirtualorg\": true", """
                {"number": "V2", "name": "v", "isvirtualorg": true, "parentorg": {"id": 1}},
                {"number": "V3", "name": "v", "isvirtualorg": true, "parentorg": {"id": 1}},
                {"number": "V4", "name": "v", "isvirtualorg": true, "parentorg": {"id": 1}}"""));
    }

    @Test
    void aNewVirtualOrgsOwnManagingOrgIsCheckedForBeingDisabled() {
        // With all orgs permitted and no org among the project fields, only the disabled message
        // remains, so it comes from the row's own org 50.
        assertEquals(List.of(List.of(F + "组织体系管理组织被禁用。")), run(ALL, "\"isincludevirtualorg\": true", """
                {"number": "V9", "name": "v", "isvirtualorg": true, "parentorg": {"id": 1}, "org": {"id": 50}}"""));
    }

    @Test
    void eachLanguageOfAVirtualOrgsNameIsChecked() {
        // The Chinese and English names are checked one by one. Only the English name, which has
        // an underscore, is refused, and the message names its language.
        assertEquals(List.of(List.of(), List.of(F + "行政组织“English”名称不允许有特殊的分隔符（!_\\），请修改。")), run(ALL,
                "\"isincludevirtualorg\": true", """
                {"number": "V30", "name": {"zh_CN": "虚拟三十", "en_US": "Virtual Thirty"}, "isvirtualorg": true, "parentorg": {"id": 1}},
                {"number": "V31", "name": {"zh_CN": "虚拟三一", "en_US": "Virtual_Thirty"}, "isvirtualorg": true, "parentorg": {"id": 1}}"""));
    }

    @Test
    void theCircleWalkClimbsFromTheNewParentUpToTheRoot() {
        // Org 2 as its own parent is refused. Org 2 under org 4 is refused too, since the walk up
        // from 4 passes 3 and reaches 2. Moving org 4 under org 2 passes, because 2 is above it.
        assertEquals(List.of(List.of(CIRCLE), List.of(CIRCLE), List.of()), run(ALL, "\"isincludevirtualorg\": false", """
                {"id": 2, "number": "N", "parentorg": {"id": 2}}, {"id": 2, "number": "N", "parentorg": {"id": 4}},
                {"id": 4, "number": "N", "parentorg": {"id": 2}}"""));
    }

    /** Org 2 under root 1 is re-imported; the creator's right comes first, then status "10", then the service. */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
            "9 | 50 | 1  | \"org\": 3       | true",
            "1 | 50 | 10 | \"org\": 3       | false",
            "1 | 51 | 1  | \"org\": 3       | true",
            "9 | 50 | 1  | \"allorgs\": true | false",
            "9 | 50 | 10 | \"allorgs\": true | true"})
    void projectPermission(long creator, long org, String enable, String perm, boolean denied) {
        // The first permission row gives all orgs only in structure project 1010, and case one is
        // still denied, so that row does not cover project 100. Creator 1, the user, passes with
        // status 10. Creator 9, with a right on org 3 only, is denied. Creator 1 under org 51,
        // which has no creator parameter, is denied. All orgs in project 100 pass unless the
        // status is 10.
        assertEquals(List.of(denied ? List.of(F + "您无权限维护“P”架构的行政组织“N”，请修改。", F + "上级组织不在用户权限范围内，请修改。")
                : List.of()), run("{\"structproject\": 1010, \"allorgs\": true}, {\"structproject\": 100, " + perm + "}",
                "\"creator\": %d, \"org\": %d, \"enable\": \"%s\"".formatted(creator, org, enable),
                "{\"id\": 2, \"number\": \"N\", \"parentorg\": {\"id\": 1}}"));
    }
}
