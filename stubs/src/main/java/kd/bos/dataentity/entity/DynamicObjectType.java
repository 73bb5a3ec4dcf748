// Stand-in for the host platform's entity type: its name is the entity's, its properties the keys a row holds.
package kd.bos.dataentity.entity;

import java.util.Collections;
import java.util.Map;

public class DynamicObjectType {
    private final String name;
    private final Map<String, Object> properties;

    DynamicObjectType(String name, Map<String, Object> properties) {
        this.name = name;
        this.properties = properties;
    }

    public String getName() {
        return name;
    }

    public Map<String, Object> getProperties() {
        return Collections.unmodifiableMap(properties);
    }
}
