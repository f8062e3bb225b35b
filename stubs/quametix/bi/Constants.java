package quametix.bi;

/**
 * Stand-in for the host's API, which can't be had here: the size of the field, set by the host
 * before it calls reinit.
 */
public class Constants {
    private static int width;
    private static int height;

    public static int getWidth() {
        return width;
    }

    public static int getHeight() {
        return height;
    }

    public static void setSize(int width, int height) {
        Constants.width = width;
        Constants.height = height;
    }
}
