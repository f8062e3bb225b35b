package quametix.bi;

/**
 * Stand-in for the host's API, which can't be had here: an action or event with its parameter.
 */
public class Event {
    private final EventKind kind;
    private final Integer id;
    private final Object param;

    public Event(EventKind kind, Object param) {
        this(kind, null, param);
    }

    /**
     * id is the receiver of an ACTION_GIVE, or the being that caused a BEING_ATTACKED or
     * BEING_ENERGY_GIVEN.
     */
    public Event(EventKind kind, Integer id, Object param) {
        this.kind = kind;
        this.id = id;
        this.param = param;
    }

    public EventKind kind() {
        return kind;
    }

    public Object param() {
        return param;
    }

    public Integer sender() {
        return id;
    }

    public String toString() {
        return kind + (id == null ? "" : " #" + id) + " " + param;
    }
}
