package quametix.bi;

import java.util.List;

/**
 * Stand-in for the host's API, which can't be had here: what the host answers a being.
 */
public interface BeingInterface {
    int getTurnsCount();

    Integer getId(Being being);

    Location getLocation(Being being);

    PointInfo getPointInfo(Being being);

    /** The cells around the being's own. */
    List<PointInfo> getNeighbourInfo(Being being);

    /** The cells the being can move to this turn. */
    List<Location> getReachableLocations(Being being);

    float getEnergy(Being being);

    float getMass(Being being, Integer id);

    /** The same object for every being of one owner. */
    Object getOwner(Being being, Integer id);

    void log(Being being, String text);
}
