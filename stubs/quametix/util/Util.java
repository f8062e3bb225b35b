package quametix.util;

import java.util.Random;

/**
 * Stand-in for the host's API, which can't be had here: its helpers.
 */
public class Util {
    private static final Random RANDOM = new Random();

    /** A random whole number from 0 to n-1. */
    public static int rnd(int n) {
        return RANDOM.nextInt(n);
    }
}
