// Stand-in for the Brightcove player SDK, which is not served: a listener for emitted events.
package com.brightcove.player.event;

public interface EventListener {
    void processEvent(Event event);
}
