/*
 * Keeps a priority-ordered list of listeners per event name in one shared instance, guarded by the
 * instance lock. addListener and register insert into those lists. sendEvent, postEvent and post
 * all dispatch the same way: they copy the list under the lock, then call each listener outside
 * it. A consumed event stops the walk.
 */
package cn.norrovia.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Delivers named events to their listeners, at once and on the caller's thread. Listeners with a
 * higher priority come first; equal priorities keep the order they were added in.
 */
public class EventCenter {
    private static final EventCenter instance = new EventCenter();

    /**
     * Each list is kept sorted by addListener, so sendEvent never sorts.
     */
    private final Map<String, List<Entry>> listeners = new HashMap<>();

    private static final class Entry {
        final int priority;
        final Event.EventListener listener;

        Entry(int priority, Event.EventListener listener) {
            this.priority = priority;
            this.listener = listener;
        }
    }

    public static EventCenter getInstance() {
        return instance;
    }

    public synchronized void addListener(String name, int priority, Event.EventListener listener) {
        List<Entry> list = listeners.get(name);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(name, list);
        }
        int index = 0;
        // Skips every entry whose priority is at least the new one, so the new entry lands after
        // its equals. Example: priorities [5, 3, 3]; adding 3 gives index 3, adding 4 gives index
        // 1.
        while (index < list.size() && list.get(index).priority >= priority) {
            index++;
        }
        list.add(index, new Entry(priority, listener));
    }

    public synchronized void removeAllListeners() {
        listeners.clear();
    }

    public void register(String name, int priority, Event.EventListener listener) {
        addListener(name, priority, listener);
    }

    /**
     * Sends the event to its listeners until one consumes it.
     */
    public void sendEvent(String name, Object data) {
        List<Entry> list;
        // The copy is taken under the lock and walked without it, so a listener can add or remove
        // listeners while an event is being delivered.
        synchronized (this) {
            List<Entry> registered = listeners.get(name);
            if (registered == null) {
                // An unknown name returns before any Event is built.
                return;
            }
            list = new ArrayList<>(registered);
        }
        Event event = new Event(name, data);
        for (Entry entry : list) {
            entry.listener.onEvent(event);
            if (event.isConsumed()) {
                break;
            }
        }
    }

    public void postEvent(String name, Object data) {
        sendEvent(name, data);
    }

    public void post(String name, Object data) {
        sendEvent(name, data);
    }
}
