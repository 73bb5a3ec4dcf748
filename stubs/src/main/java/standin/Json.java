// Part of the host stand-in: turns the runner's JSON into DynamicObjects and back.
package standin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;

public final class Json {
    private static final String DATE = "\\d{4}-\\d{2}-\\d{2}";
    private static final String LANGUAGE = "[a-z]{2}_[A-Z]{2}|GLang";

    private Json() {
    }

    /**
     * Objects become DynamicObjects named by entityName, their nested objects named by their key; a nested object
     * whose keys are all language codes becomes a multi-language text.
     */
    public static DynamicObject toDynamicObject(String entityName, JsonObject json) {
        DynamicObject dynamicObject = new DynamicObject(entityName);
        json.entrySet().forEach(entry -> dynamicObject.set(entry.getKey(), toValue(entry.getKey(), entry.getValue())));
        return dynamicObject;
    }

    private static Object toValue(String key, JsonElement json) {
        if (json.isJsonNull()) {
            return null;
        }
        if (json.isJsonObject()) {
            JsonObject object = json.getAsJsonObject();
            if (object.size() > 0 && object.keySet().stream().allMatch(code -> code.matches(LANGUAGE))) {
                ILocaleString text = new ILocaleString.LocaleString();
                object.entrySet().forEach(entry -> text.put(entry.getKey(), entry.getValue().getAsString()));
                return text;
            }
            return toDynamicObject(key, object);
        }
        if (json.isJsonArray()) {
            JsonArray array = json.getAsJsonArray();
            if (array.size() > 0 && array.get(0).isJsonObject()) {
                DynamicObjectCollection rows = new DynamicObjectCollection();
                array.forEach(item -> rows.add(toDynamicObject(key, item.getAsJsonObject())));
                return rows;
            }
            List<Object> items = new ArrayList<>();
            array.forEach(item -> items.add(toValue(key, item)));
            return items;
        }
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            return primitive.getAsString().matches("-?\\d+") ? (Object) primitive.getAsLong() : primitive.getAsDouble();
        }
        String text = primitive.getAsString();
        if (text.matches(DATE)) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd").parse(text);
            } catch (ParseException e) {
                throw new IllegalArgumentException(text, e);
            }
        }
        return text;
    }

    public static JsonElement toJson(Object value) {
        if (value == null) {
            return JsonNull.INSTANCE;
        }
        if (value instanceof DynamicObject) {
            JsonObject json = new JsonObject();
            ((DynamicObject) value).getDataEntityType().getProperties().forEach((key, item) -> json.add(key, toJson(item)));
            return json;
        }
        if (value instanceof Map) {
            JsonObject json = new JsonObject();
            ((Map<?, ?>) value).forEach((key, item) -> json.add(String.valueOf(key), toJson(item)));
            return json;
        }
        if (value instanceof Collection) {
            JsonArray json = new JsonArray();
            ((Collection<?>) value).forEach(item -> json.add(toJson(item)));
            return json;
        }
        if (value instanceof Date) {
            return new JsonPrimitive(new SimpleDateFormat("yyyy-MM-dd").format((Date) value));
        }
        if (value instanceof Number) {
            return new JsonPrimitive((Number) value);
        }
        return value instanceof Boolean ? new JsonPrimitive((Boolean) value) : new JsonPrimitive(value.toString());
    }
}
