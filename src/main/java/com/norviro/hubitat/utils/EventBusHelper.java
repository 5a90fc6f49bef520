/*
 * Wraps one lazily built, process-wide EventBus behind static register, unregister and post calls.
 * The bus is configured to drop events with no subscriber without posting a NoSubscriberEvent or
 * logging. Register and unregister check isRegistered first, so repeated or unmatched calls do
 * nothing.
 */
package com.norviro.hubitat.utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventBusHelper {
    private static final Logger log = LoggerFactory.getLogger(EventBusHelper.class);

    private static EventBus eventBus;

    private static EventBus getEventBus() {
        if (eventBus == null) {
            EventBusBuilder builder = EventBus.builder();
            builder.sendNoSubscriberEvent(false);
            builder.logNoSubscriberMessages(false);
            eventBus = builder.build();
        }
        return eventBus;
    }

    public static void register(Object object) {
        if (!getEventBus().isRegistered(object)) {
            getEventBus().register(object);
        }
    }

    public static void unregister(Object object) {
        if (getEventBus().isRegistered(object)) {
            getEventBus().unregister(object);
        }
    }

    public static void post(Object event) {
        getEventBus().post(event);
    }

}
