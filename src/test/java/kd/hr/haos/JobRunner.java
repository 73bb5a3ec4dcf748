package kd.hr.haos;

import java.util.List;

import com.google.gson.JsonParser;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Runner;
import standin.Store;

/**
 * Runs one job through the host stand-in's runner, as the start command does.
 */
public final class JobRunner {

    private JobRunner() {
    }

    public static Runner.Result run(String json) {
        try {
            return Runner.run(JsonParser.parseString(json).getAsJsonObject());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The store's rows of an entity after the run. */
    public static List<DynamicObject> stored(String entity) {
        return Store.tables().getOrDefault(entity, List.of());
    }
}
