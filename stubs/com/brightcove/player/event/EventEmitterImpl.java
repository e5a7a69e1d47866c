// Stand-in for the Brightcove player SDK, which is not served: an EventEmitter that dispatches on the main thread.
package com.brightcove.player.event;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Events are queued on the main looper, in order, so listeners added right after an emit
 * (in the same main-thread task) still hear it.
 */
public class EventEmitterImpl implements EventEmitter {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Map<Integer, EventListener>> listeners = new LinkedHashMap<>();
    private int nextToken = 1;

    @Override
    public synchronized int on(String type, EventListener listener) {
        int token = nextToken++;
        Map<Integer, EventListener> forType = listeners.get(type);
        if (forType == null) {
            forType = new LinkedHashMap<>();
            listeners.put(type, forType);
        }
        forType.put(token, listener);
        return token;
    }

    @Override
    public synchronized void off(String type, int token) {
        Map<Integer, EventListener> forType = listeners.get(type);
        if (forType != null) forType.remove(token);
    }

    @Override
    public void emit(String type) {
        emit(type, null);
    }

    @Override
    public void emit(String type, Map<String, Object> properties) {
        dispatch(new Event(type, properties));
    }

    @Override
    public void request(String type, Map<String, Object> properties, EventListener responseListener) {
        Event event = new Event(type, properties);
        event.responder = responseListener;
        dispatch(event);
    }

    @Override
    public void respond(Event event) {
        final EventListener responder = event.responder;
        event.responder = null;
        if (responder != null) handler.post(() -> responder.processEvent(event));
    }

    private void dispatch(final Event event) {
        handler.post(() -> {
            for (EventListener listener : listenersFor(event.getType())) listener.processEvent(event);
        });
    }

    private synchronized List<EventListener> listenersFor(String type) {
        List<EventListener> result = new ArrayList<>();
        Map<Integer, EventListener> forType = listeners.get(type);
        if (forType != null) result.addAll(forType.values());
        Map<Integer, EventListener> all = listeners.get("*");
        if (all != null && !"*".equals(type)) result.addAll(all.values());
        return result;
    }
}
