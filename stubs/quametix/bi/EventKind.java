package quametix.bi;

/**
 * Stand-in for the host's API, which can't be had here: the actions a being asks for and the
 * events the host sends it.
 */
public enum EventKind {
    ACTION_EAT, ACTION_MOVE_TO, ACTION_ATTACK, ACTION_MOVE_ATTACK, ACTION_BORN, ACTION_GIVE,
    BEING_BORN, BEING_DEAD, BEING_ATTACKED, BEING_ENERGY_GIVEN
}
