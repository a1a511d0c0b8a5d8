/*
 * Lets one consumer function subscribe to receive emitted events.
 */
package events;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface EventSource {
    void subscribe(Function1<? super Event, Unit> consumer);
}
