/*
 * Tracks a group of lives sent to one weighted location, with a running mass total that callers
 * keep in step with the soldier list. Attack and recruiting decisions compare that mass with the
 * enemy mass at the location. setLocation must run before any of them, since they all read the
 * location.
 */
package quametix.beings;

import java.util.ArrayList;
import java.util.List;

public class Army {
    private WeightedLocation location;
    private List<Life> Soldiers = new ArrayList<Life>();
    private float ArmyMass=0f;
    private float maxTimeToReach=0f;
    public boolean needToGo(Life living){
        if (canAttack()) {
            return true;
        }
        return false;
    }

    public boolean canDoFreeAction(Life living){
        if (canAttack()) {
            return false;
        }
        return true;
    }
    public boolean canAttack() {
        return ArmyMass*0.8 > location.getEnemyMass();
    }
    /**
     * Recruits while the army cannot attack; once it can, it recruits only while 0.7 of its mass
     * is below the enemy mass. Example: enemy 70 and army 95 give 76 > 70, so it attacks, and 66.5
     * < 70, so it still recruits; army 101 gives 70.7 and stops.
     */
    public boolean needSoldier() {
        if (canAttack()){
            if (ArmyMass*0.7 < location.getEnemyMass()) {
                return true;
            } else return false;
        }
        return true;
    }
    public WeightedLocation getLocation() {
        return location;
    }

    public void setLocation(WeightedLocation location) {
        this.location = location;
    }

    public List<Life> getSoldiers() {
        return Soldiers;
    }

    public float getArmyMass() {
        return ArmyMass;
    }

    public void setArmyMass(float armyMass) {
        ArmyMass = armyMass;
    }

    /**
     * Adds to the running total and returns the new total; a soldier that leaves or dies is taken
     * off with its negative mass.
     */
    public float updateArmyMass(float mass) {
        ArmyMass+=mass;
        return ArmyMass;
    }

    public float getMaxTimeToReach() {
        return maxTimeToReach;
    }

    public void setMaxTimeToReach(float maxTimeToReach) {
        this.maxTimeToReach = maxTimeToReach;
    }
}
