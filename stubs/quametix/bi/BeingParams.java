package quametix.bi;

/**
 * Stand-in for the host's API, which can't be had here: a being's body, its mass and speed.
 */
public class BeingParams {
    public float M;
    public float S;

    public BeingParams(float M, float S) {
        this.M = M;
        this.S = S;
    }

    public String toString() {
        return "mass " + M + " speed " + S;
    }
}
