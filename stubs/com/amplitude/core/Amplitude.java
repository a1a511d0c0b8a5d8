// Stand-in for the Amplitude analytics SDK's client (the analytics service is not reachable here):
// keeps the user id, user properties, events, revenues and flushes in memory, where a test reads
// them.
package com.amplitude.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.amplitude.android.Configuration;
import com.amplitude.core.events.Identify;
import com.amplitude.core.events.Revenue;

public class Amplitude {
    public static final class Event {
        public final String name;
        public final Map<String, Object> properties;

        Event(String name, Map<String, Object> properties) {
            this.name = name;
            this.properties = properties;
        }
    }

    public final Configuration configuration;
    private final State store = new State();
    public String userId;
    public final Map<String, Object> userProperties = new HashMap<>();
    public final List<Event> events = new ArrayList<>();
    public final List<Revenue> revenues = new ArrayList<>();
    /** Events sent by flushes. */
    public final List<Event> flushed = new ArrayList<>();
    public int flushCount;

    public Amplitude(Configuration configuration) {
        this.configuration = configuration;
    }

    public State getStore() {
        return store;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void track(String eventName) {
        events.add(new Event(eventName, null));
    }

    public void track(String eventName, Map<String, Object> properties) {
        events.add(new Event(eventName, properties));
    }

    public void revenue(Revenue revenue) {
        revenues.add(revenue);
    }

    /**
     * Unlike the real client, which uploads its queued events, this flush sends nothing: it moves
     * the events to flushed and counts the call.
     */
    public void flush() {
        flushed.addAll(events);
        events.clear();
        flushCount++;
    }

    /** Applies the identify's operations to the user properties, in order. */
    public void identify(Identify identify) {
        // The real client sends the identify as an event and keeps no user properties locally;
        // this stub applies the operations to userProperties itself.
        for (Identify.Operation op : identify.operations) {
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
