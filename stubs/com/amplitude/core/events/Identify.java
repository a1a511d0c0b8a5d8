// Stand-in for the Amplitude analytics SDK's Identify (the analytics service is not reachable
// here): collects user property operations, in call order, that the client
// com.amplitude.core.Amplitude applies to its in-memory user properties.
package com.amplitude.core.events;

import java.util.ArrayList;
import java.util.List;

public final class Identify {
    public static final class Operation {
        /** set, setOnce, add, append, prepend, preInsert, postInsert or unset. */
        public final String type;
        public final String key;
        public final Object value;

        Operation(String type, String key, Object value) {
            this.type = type;
            this.key = key;
            this.value = value;
        }
    }

    public final List<Operation> operations = new ArrayList<>();

    private Identify addOperation(String type, String key, Object value) {
        operations.add(new Operation(type, key, value));
        return this;
    }

    public Identify set(String key, String value) { return addOperation("set", key, value); }
    /** Any other value: a boxed boolean or number, or a JSONArray. */
    public Identify set(String key, Object value) { return addOperation("set", key, value); }

    public Identify setOnce(String key, boolean value) { return addOperation("setOnce", key, value); }
    public Identify setOnce(String key, int value) { return addOperation("setOnce", key, value); }
    public Identify setOnce(String key, long value) { return addOperation("setOnce", key, value); }
    public Identify setOnce(String key, float value) { return addOperation("setOnce", key, value); }
    public Identify setOnce(String key, double value) { return addOperation("setOnce", key, value); }
    public Identify setOnce(String key, String value) { return addOperation("setOnce", key, value); }

    public Identify add(String key, int value) { return addOperation("add", key, value); }
    public Identify append(String key, List<?> values) { return addOperation("append", key, values); }
    public Identify prepend(String key, List<?> values) { return addOperation("prepend", key, values); }
    public Identify preInsert(String key, List<?> values) { return addOperation("preInsert", key, values); }
    public Identify postInsert(String key, List<?> values) { return addOperation("postInsert", key, values); }
    public Identify unset(String key) { return addOperation("unset", key, null); }
}
