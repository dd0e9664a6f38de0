/*
 * Holds one instance of each of the six sleep grid handlers, keyed by getName, which returns each
 * handler's simple class name. Callers look a handler up by that name, for example "AwakeHandler",
 * and receive null for any unknown name.
 */
package com.tellalio.android.argus.check_ins.details.sections.sleeptime;

import java.util.HashMap;

public class SleepTimeGridElementHandlerFactory {

    /* Static 'instance' method */
    public static SleepTimeGridElementHandlerFactory getInstance( ) {

        // Double-checked locking: the volatile field lets the unsynchronized first check see a
        // fully constructed factory.
        if(instance == null) {
            synchronized (SleepTimeGridElementHandlerFactory.class) {
                if(instance == null) {
                    instance = new SleepTimeGridElementHandlerFactory();
                }
            }
        }
        return instance;
    }

    private static volatile SleepTimeGridElementHandlerFactory instance;

    private HashMap<String, GridElementHandler> handlers = new HashMap<>();


    private SleepTimeGridElementHandlerFactory() {
        //Registering handlers
        register(new AlarmRingHandler());
        register(new AlarmSetHandler());
        register(new SnoozedHandler());
        register(new AwakeHandler());
        register(new LightSleepHandler());
        register(new DeepRemHandler());
    }

    public GridElementHandler getHandlerByName(String name) {
        return handlers.get(name);
    }

    private void register(GridElementHandler handler) {
        // A later handler with the same name would replace the earlier one; the six registered
        // names are distinct.
        handlers.put(handler.getName(), handler);
    }
}
