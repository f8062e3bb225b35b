package quametix.bi;

/**
 * Stand-in for the host's API, which can't be had here: one cell as the host shows it to a being,
 * read from the stand-in host's field.
 */
public class PointInfo {
    private final World world;
    private final Location location;

    PointInfo(World world, Location location) {
        this.world = world;
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }

    public float getCount(Being being) {
        return world.count(location);
    }

    public float getGrowthRate(Being being) {
        return world.growth(location);
    }

    public float getMaxCount(Being being) {
        return world.maxCount(location);
    }

    /** The ids of the living beings on the cell that belong to owner, or of all of them for null. */
    public Integer[] getEntities(Being being, Object owner) {
        return world.entities(location, owner);
    }
}
