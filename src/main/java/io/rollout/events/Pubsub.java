/*
 * Keeps a list of listeners for each event name and calls them directly on the publishing thread
 * with each value.
 */
package io.rollout.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Tells the listeners of an event, in the order they were added, each value published under it. */
public class Pubsub<T> {
    public interface Listener<T> {
        void onEvent(T value);
    }

    private final Map<String, List<Listener<T>>> listeners = new HashMap<String, List<Listener<T>>>();

    public void addListener(String event, Listener<T> listener) {
        // The first listener for an event creates its list; adding the same listener twice makes
        // it run twice per publish.
        if (!listeners.containsKey(event)) {
            listeners.put(event, new ArrayList<Listener<T>>());
        }
        listeners.get(event).add(listener);
    }

    public void publish(String event, T value) {
        List<Listener<T>> eventListeners = listeners.get(event);
        // Publishing an event that has no listeners does nothing.
        if (eventListeners != null) {
            for (Listener<T> listener : eventListeners) {
                listener.onEvent(value);
            }
        }
    }
}
