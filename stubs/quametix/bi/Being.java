package quametix.bi;

/**
 * Stand-in for the host's API, which can't be had here: a being that the host loads and drives.
 */
public interface Being {
    String getName();

    String getOwnerName();

    /** The body the being asks for: its mass and speed. */
    BeingParams getParams();

    /** Called once per class and game, before any birth. */
    void reinit(UserGameInfo info);

    /** The being's move this turn. */
    Event makeTurn(BeingInterface bi);

    void processEvent(BeingInterface bi, Event event);
}
