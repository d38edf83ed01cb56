/*
 * Maps annotated fields to and from org.json objects by reflection. The string and JSONObject
 * constructors call fromJSONObject, which walks jsonFields() and converts each present key with
 * readValue, or readList for list fields. toJSONObject walks the same field list and converts
 * values back with toJSONValue, recursing into nested objects and lists. A failure while reading
 * one field is logged and does not stop the others.
 */
package com.tencent.gcloud.msdk.tools.json;

import com.tencent.gcloud.msdk.tools.MSDKLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the fields marked with JsonProp, in the class and its superclasses, through
 * reflection. Fields that hold a JsonSerializable are nested objects; List fields are arrays whose
 * element type comes from the generic type. A key that is missing or null leaves the field as it
 * is. The JSON is read in the constructor of this class, so a subclass field that has an
 * initializer would overwrite the value read: give such fields no initializer.
 */
public class JsonSerializable {

    public JsonSerializable() {
    }

    /**
     * A malformed string throws JSONException from the JSONObject constructor before any field is
     * touched.
     */
    public JsonSerializable(String json) throws JSONException {
        this(new JSONObject(json));
    }

    /**
     * With null, nothing is read and every field keeps the value it has when this constructor
     * returns.
     */
    public JsonSerializable(JSONObject jsonObject) {
        if (jsonObject != null) {
            fromJSONObject(jsonObject);
        }
    }

    /**
     * Walks from the runtime class up through its superclasses and stops before JsonSerializable
     * itself, so subclass fields come first in the list. setAccessible lets private fields be read
     * and written. The scan is repeated on every read and write; nothing is cached.
     */
    private List<Field> jsonFields() {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = getClass(); c != null && c != JsonSerializable.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getAnnotation(JsonProp.class) != null) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private void fromJSONObject(JSONObject jsonObject) {
        for (Field field : jsonFields()) {
            String key = field.getAnnotation(JsonProp.class).value();
            // An absent key and an explicit JSON null are treated alike: the field keeps its
            // current value.
            if (!jsonObject.has(key) || jsonObject.isNull(key)) {
                continue;
            }
            try {
                Object value;
                // Lists are recognised by the declared type, so the JSON value must be an array;
                // otherwise getJSONArray throws and the field is skipped with a log line.
                if (List.class.isAssignableFrom(field.getType())) {
                    value = readList(jsonObject.getJSONArray(key), elementType(field));
                } else {
                    value = readValue(jsonObject, key, field.getType());
                }
                if (value != null) {
                    field.set(this, value);
                }
            } catch (Exception e) {
                // Any exception lands here, for example "abc" for an int field or a nested class
                // without a JSONObject constructor. It is logged with the key and the class name,
                // the field keeps its prior value, and the remaining fields still load.
                MSDKLog.e("json field " + key + " of " + getClass().getSimpleName() + " : " + e.getMessage());
            }
        }
    }

    /**
     * Returns the first type argument when it is a plain class, e.g. Integer for
     * ArrayList<Integer>. A raw List, a wildcard, a type variable or a nested generic such as
     * List<List<String>> gives Object.class, so the elements stay raw org.json values.
     */
    private static Class<?> elementType(Field field) {
        Type type = field.getGenericType();
        if (type instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (arg instanceof Class) {
                return (Class<?>) arg;
            }
        }
        return Object.class;
    }

    /**
     * The conversion is chosen by the field's class, and org.json's getters coerce where they can:
     * getInt gives 42 for the string "42" and 3 for the number 3.9.
     */
    private static Object readValue(JSONObject json, String key, Class<?> type) throws Exception {
        if (type == int.class || type == Integer.class) {
            return json.getInt(key);
        } else if (type == long.class || type == Long.class) {
            return json.getLong(key);
        } else if (type == double.class || type == Double.class) {
            return json.getDouble(key);
        } else if (type == float.class || type == Float.class) {
            // The value is read as a double and narrowed, so precision beyond a float is dropped.
            return (float) json.getDouble(key);
        } else if (type == boolean.class || type == Boolean.class) {
            return json.getBoolean(key);
        } else if (type == String.class) {
            return json.getString(key);
        } else if (JsonSerializable.class.isAssignableFrom(type)) {
            // Accepts either a JSON object or a string holding JSON text, which is parsed. The
            // target class needs a public constructor taking a JSONObject; otherwise
            // getConstructor throws and the caller's catch logs it.
            Object value = json.get(key);
            JSONObject nested = value instanceof JSONObject ? (JSONObject) value : new JSONObject(value.toString());
            return type.getConstructor(JSONObject.class).newInstance(nested);
        }
        // Any other type gets the raw org.json value (JSONObject, JSONArray, Number and so on). If
        // that value doesn't fit the field, field.set throws and the error is logged.
        return json.get(key);
    }

    /**
     * The result is an ArrayList, so the field must accept one. JSON nulls become null entries. A
     * single element that fails to convert throws out of the loop, and the whole list is skipped.
     */
    private static ArrayList<Object> readList(JSONArray array, Class<?> type) throws Exception {
        ArrayList<Object> list = new ArrayList<Object>();
        for (int i = 0; i < array.length(); i++) {
            if (array.isNull(i)) {
                list.add(null);
                continue;
            }
            // Each element is wrapped in a one-key holder under "v", so readValue's per-key
            // getters convert array items exactly as they convert object members.
            JSONObject holder = new JSONObject();
            holder.put("v", array.get(i));
            list.add(readValue(holder, "v", type));
        }
        return list;
    }

    /**
     * Null fields are left out rather than written as JSON null. Primitive fields box to non-null
     * values, so they are always written.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        for (Field field : jsonFields()) {
            Object value;
            try {
                value = field.get(this);
            } catch (IllegalAccessException e) {
                // Only the message of the IllegalAccessException is carried into the
                // JSONException.
                throw new JSONException(e.getMessage());
            }
            if (value != null) {
                jsonObject.put(field.getAnnotation(JsonProp.class).value(), toJSONValue(value));
            }
        }
        return jsonObject;
    }

    /**
     * Nested objects become JSONObjects and lists become JSONArrays, with null items written as
     * JSONObject.NULL. Numbers, strings, booleans and any other value are handed to put unchanged.
     */
    private static Object toJSONValue(Object value) throws JSONException {
        if (value instanceof JsonSerializable) {
            return ((JsonSerializable) value).toJSONObject();
        } else if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List<?>) value) {
                array.put(item == null ? JSONObject.NULL : toJSONValue(item));
            }
            return array;
        }
        return value;
    }

    public String toJSONString() throws JSONException {
        return toJSONObject().toString();
    }

    @Override
    public String toString() {
        // Produces the simple class name followed by the JSON text, e.g. Info{"id":1}. If
        // serialising fails, the error message takes the place of the body.
        try {
            return getClass().getSimpleName() + toJSONString();
        } catch (JSONException e) {
            return getClass().getSimpleName() + "{" + e.getMessage() + "}";
        }
    }
}
