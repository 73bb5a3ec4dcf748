/*
 * Runs a saved custom-role save job from a JSON example and checks the error list of each record,
 * once as given and once with another user.
 */
package kd.hr.haos;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Runner;

class ExampleTest {

    private static String example() throws Exception {
        // The path is relative, so the tests must run from the project directory.
        return Files.readString(Path.of("example/customrole-save.json"));
    }

    @Test
    void exampleRefusesOnlyTheRoleUnderTheDisabledOrgTeam() throws Exception {
        // errors holds one list per data record in input order; the first record passes and the
        // second fails on its disabled team.
        Runner.Result result = JobRunner.run(example());
        assertEquals(List.of(List.of(), List.of("“市场部”组织已经停用。")), result.errors);
    }

    @Test
    void withoutTheAddPermissionEveryRoleGetsTheFatalError() throws Exception {
        // Switching the user from 1 to 2 in the raw text takes away the add permission, so each
        // record gets the fatal error after its own checks.
        Runner.Result result = JobRunner.run(example().replace("\"user\": 1, \"app\"", "\"user\": 2, \"app\""));
        assertEquals(List.of("[fatal] 无新增“权限，请联系管理员。"), result.errors.get(0));
        assertEquals(List.of("“市场部”组织已经停用。", "[fatal] 无新增“权限，请联系管理员。"), result.errors.get(1));
    }
}
