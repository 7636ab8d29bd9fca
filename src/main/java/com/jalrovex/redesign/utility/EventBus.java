/*
 * Passes paging results through one static Otto bus shared by every caller. Objects register to
 * receive BusEvent posts, and post wraps a key and a ModelPaging into a new BusEvent. Subscribers
 * tell results apart by the key.
 */
package com.jalrovex.redesign.utility;

import com.jalrovex.redesign.model.ModelPaging;

public class EventBus {
    private static com.squareup.otto.Bus bus = new com.squareup.otto.Bus();

    public static void register(Object object) {
        bus.register(object);
    }

    public static void post(String key, ModelPaging paging) {
        BusEvent busEvent = new BusEvent();
        busEvent.key = key;
        busEvent.value = paging;

        bus.post(busEvent);
    }

    public static void unregister(Object object) {
        bus.unregister(object);
    }

    public static class BusEvent {
        public String key = null;
        public ModelPaging value = null;
    }
}
