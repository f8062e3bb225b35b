package quametix.bi;

/**
 * Stand-in for the host's API, which can't be had here: what the host tells a class at reinit.
 * Nothing in it is read.
 */
public class UserGameInfo {
}
