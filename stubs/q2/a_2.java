// Stand-in for the Amplitude analytics SDK's client (obfuscated name, as the app calls it; the
// analytics service is not reachable here): keeps the user id, user properties, events, revenues
// and flushes in memory, where a test reads them.
package q2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import k2.c_2;

import r2.d_2;
import r2.i_2;

public class a_2 {
    public static final class Store {
        private final String deviceId = UUID.randomUUID().toString();

        public String b() {
            return deviceId;
        }
    }

    public static final class Event {
        public final String name;
        public final Map<String, Object> properties;

        Event(String name, Map<String, Object> properties) {
            this.name = name;
            this.properties = properties;
        }
    }

    public final c_2 configuration;
    private final Store store = new Store();
    public String userId;
    public final Map<String, Object> userProperties = new HashMap<>();
    public final List<Event> events = new ArrayList<>();
    public final List<i_2> revenues = new ArrayList<>();
    /** Events sent by flushes. */
    public final List<Event> flushed = new ArrayList<>();
    public int flushCount;

    public a_2(c_2 configuration) {
        this.configuration = configuration;
    }

    public Store n() {
        return store;
    }

    public void C(String userId) {
        this.userId = userId;
    }

    public void D(String eventName) {
        events.add(new Event(eventName, null));
    }

    public void E(String eventName, Map<String, Object> properties) {
        events.add(new Event(eventName, properties));
    }

    public void v(i_2 revenue) {
        revenues.add(revenue);
    }

    public void u() {
        flushed.addAll(events);
        events.clear();
        flushCount++;
    }

    /** Applies the identify's operations to the user properties, in order. */
    public void p(d_2 identify) {
        for (d_2.Operation op : identify.operations) {
            Object old = userProperties.get(op.key);
            switch (op.type) {
                case "set":
                    userProperties.put(op.key, op.value);
                    break;
                case "setOnce":
                    userProperties.putIfAbsent(op.key, op.value);
                    break;
                case "add":
                    userProperties.put(op.key, (old instanceof Number ? ((Number) old).intValue() : 0) + (Integer) op.value);
                    break;
                case "unset":
                    userProperties.remove(op.key);
                    break;
                default: {
                    List<Object> list = old instanceof List ? new ArrayList<>((List<?>) old) : new ArrayList<>();
                    int front = 0;
                    for (Object value : (List<?>) op.value) {
                        boolean insert = !op.type.endsWith("Insert") || !list.contains(value);
                        if (insert && (op.type.equals("prepend") || op.type.equals("preInsert"))) {
                            list.add(front++, value);
                        } else if (insert) {
                            list.add(value);
                        }
                    }
                    userProperties.put(op.key, list);
                    break;
                }
            }
        }
    }
}
