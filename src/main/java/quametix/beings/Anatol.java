/*
 * Supplies a being with its name, fixed birth parameters 100.0f and 10f, and a brain kept in a
 * static field, so all instances share one NewLifeBrain.
 */
package quametix.beings;

import quametix.bi.BeingParams;
import quametix.bi.UserGameInfo;

public class Anatol extends Life {
    private static String NAME = "C4";
    /**
     * Static: reinit on any instance replaces the brain for all of them, and getBrain returns null
     * until reinit first runs.
     */
    private static NewLifeBrain brain;
    private static float TAKE_RESOURCE_KOEF = 0.1f;

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public BeingParams getParams() {
        return new BeingParams(100.0f, 10f);
    }

    @Override
    public Brain getBrain() {
        return brain;
    }

    @Override
    public void reinit(UserGameInfo info) {
        brain = new NewLifeBrain();
    }

    @Override
    public String getOwnerName() {
        return NAME;
    }

    public float getTAKE_RESOURCE_KOEF() {
        return TAKE_RESOURCE_KOEF;
    }

}
