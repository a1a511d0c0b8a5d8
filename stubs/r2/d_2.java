// Stand-in for the Amplitude analytics SDK's Identify (obfuscated name, as the app calls it; the
// analytics service is not reachable here): collects user property operations, in call order,
// that the client q2.a_2 applies to its in-memory user properties.
package r2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public final class d_2 {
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

    private d_2 add(String type, String key, Object value) {
        operations.add(new Operation(type, key, value));
        return this;
    }

    // set
    public d_2 m(String key, boolean value) { return add("set", key, value); }
    public d_2 i(String key, int value) { return add("set", key, value); }
    public d_2 j(String key, long value) { return add("set", key, value); }
    public d_2 h(String key, float value) { return add("set", key, value); }
    public d_2 g(String key, double value) { return add("set", key, value); }
    public d_2 l(String key, String value) { return add("set", key, value); }
    public d_2 k(String key, JSONArray value) { return add("set", key, value); }

    // setOnce
    public d_2 s(String key, boolean value) { return add("setOnce", key, value); }
    public d_2 p(String key, int value) { return add("setOnce", key, value); }
    public d_2 q(String key, long value) { return add("setOnce", key, value); }
    public d_2 o(String key, float value) { return add("setOnce", key, value); }
    public d_2 n(String key, double value) { return add("setOnce", key, value); }
    public d_2 r(String key, String value) { return add("setOnce", key, value); }

    public d_2 a(String key, int value) { return add("add", key, value); }
    public d_2 b(String key, List<?> values) { return add("append", key, values); }
    public d_2 f(String key, List<?> values) { return add("prepend", key, values); }
    public d_2 e(String key, List<?> values) { return add("preInsert", key, values); }
    public d_2 d(String key, List<?> values) { return add("postInsert", key, values); }
    public d_2 u(String key) { return add("unset", key, null); }
}
