// Stand-in for the Brightcove player SDK, which is not served: the event bus between player components.
package com.brightcove.player.event;

import java.util.Map;

public interface EventEmitter {
    /** Listens for events of a type ("*" for all); returns a token for off(). */
    int on(String type, EventListener listener);

    void off(String type, int token);

    void emit(String type);

    void emit(String type, Map<String, Object> properties);

    /** Emits an event that a listener answers with respond(event); the answer goes to responseListener. */
    void request(String type, Map<String, Object> properties, EventListener responseListener);

    void respond(Event event);
}
