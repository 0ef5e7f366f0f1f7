package cn.norrovia.events;

/**
 * One event sent through EventCenter. A listener that calls consume stops the event from reaching
 * the listeners after it.
 */
public class Event {
    public final String name;
    public final Object data;
    private boolean consumed;

    public Event(String name, Object data) {
        this.name = name;
        this.data = data;
    }

    public void consume() {
        consumed = true;
    }

    public boolean isConsumed() {
        return consumed;
    }

    public interface EventListener {
        void onEvent(Event event);
    }
}
