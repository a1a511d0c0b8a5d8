package events;

import nc.w_2;

import yc.l_2;

/**
 * Registers the consumer that receives emitted events.
 */
public interface EventSource {
    void subscribe(l_2<? super Event, w_2> consumer);
}
