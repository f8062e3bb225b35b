/*
 * Holds one grid Location together with its energy and growth figures, the friendly and enemy mass
 * present, how fast friends eat it, and the enemies seen there with their remaining force. The
 * constructor links the cell both ways to any already-built cells among its eight neighbours on a
 * wrapping grid, and lowers an exploration weight for each link. Enemy choice and the keeper
 * decision compare lastVisited with the caller's turn number and treat a cell not visited on that
 * turn as stale.
 */
package quametix.beings;

import java.util.TreeMap;

import quametix.bi.Location;

public class WeightedLocation implements Comparable {
    private Location location;
    private WeightedTopology topology;

    /**
     * Starts at 8. Each constructor lowers it by one per neighbour link, on both sides, so a cell
     * built with three neighbours already present ends at 5.
     */
    private float explorationWeight = 8;

    /**
     * Last turn the cell was visited, or -1 before any visit.
     */
    private int lastVisited = -1;

    /**
     * The eight neighbours. A slot is null where that cell did not exist yet, until a later
     * neighbour's constructor fills the link.
     */
    private WeightedLocation topLeft;
    private WeightedLocation top;
    private WeightedLocation topRight;
    private WeightedLocation left;
    private WeightedLocation right;
    private WeightedLocation bottomLeft;
    private WeightedLocation bottom;
    private WeightedLocation bottomRight;

    private float energy;

    private float energyGrowthRate;

    private float energyLimit;

    private float preEnergyEatSpeed;
    private float preFriendlyMass;
    private float preEnemyMass;

    private float expectedFriendlyMass;

    /**
     * Raised and lowered by 0.1 of an eater's mass through UpdateEatSpeed and ReduceEatSpeed, or
     * set directly.
     */
    private float energyEatSpeed = 0;

    private float friendlyMass;

    private volatile float enemyMass;

    /**
     * Maps enemy id to remaining force. As a TreeMap it is walked in ascending id order, and
     * GetEnemyToAttakId lowers an entry each time it picks that enemy.
     */
    private TreeMap<Integer, Float> enemies;

    /**
     * Must be set with setLife before enemy selection, which reads enemy masses through its
     * BeingInterface.
     */
    private Life _life;

    public float getPreEnergyEatSpeed() {
        return preEnergyEatSpeed;
    }

    public void setPreEnergyEatSpeed(float preEnergyEatSpeed) {
        this.preEnergyEatSpeed = preEnergyEatSpeed;
    }

    public float getPreEnemyMass() {
        return preEnemyMass;
    }

    public void setPreEnemyMass(float preEnemyMass) {
        this.preEnemyMass = preEnemyMass;
    }

    public float getPreFriendlyMass() {
        return preFriendlyMass;
    }

    public void setPreFriendlyMass(float preFriendlyMass) {
        this.preFriendlyMass = preFriendlyMass;
    }

    public WeightedLocation(Location location, WeightedTopology topology, float energy, float eRate, float eLimit) {
        this.topology = topology;
        this.location = location;

        int xCoord = location.getX();
        int yCoord = location.getY();
        int width = topology.getWidth();
        int height = topology.getHeight();

        // Wraps at the edges: with width 10, x = 0 gets left neighbour 9 and x = 9 gets right
        // neighbour 0. Adding width before % keeps the left index from going negative.
        int xLeft =  (xCoord - 1 + width) % width;
        int yUp = (yCoord - 1 + height) % height;
        int xRight = (xCoord + 1) % width;
        int yDown = (yCoord + 1) % height;

        topLeft = topology.getSpace()[xLeft][yUp];
        top = topology.getSpace()[xCoord][yUp];
        topRight = topology.getSpace()[xRight][yUp];
        left = topology.getSpace()[xLeft][yCoord];
        right = topology.getSpace()[xRight][yCoord];
        bottomLeft = topology.getSpace()[xLeft][yDown];
        bottom = topology.getSpace()[xCoord][yDown];
        bottomRight = topology.getSpace()[xRight][yDown];

        // связываем с уже созданными соседями и уменьшаем вес исследования у обеих сторон
        if(topLeft != null)
        {
            // The back-link and the neighbour's weight change only when the neighbour has no link
            // in that direction yet. This cell's own weight drops whenever the neighbour exists.
            if(topLeft.bottomRight == null)
            {
                topLeft.bottomRight = this;
                topLeft.explorationWeight = topLeft.explorationWeight - 1;
            }

            explorationWeight = explorationWeight - 1;
        }

        if(top != null)
        {
            if(top.bottom == null)
            {
                top.bottom = this;
                top.explorationWeight = top.explorationWeight - 1;
            }

            explorationWeight = explorationWeight - 1;
        }

        if(topRight != null)
        {
            if(topRight.bottomLeft == null)
            {
                topRight.bottomLeft = this;
                topRight.explorationWeight = topRight.explorationWeight - 1;
            }

            explorationWeight = explorationWeight - 1;
        }

        if(left != null)
        {
            if(left.right == null)
            {
                left.right = this;
                left.explorationWeight = left.explorationWeight - 1;
            }

            explorationWeight = explorationWeight - 1;
        }

        if(right != null)
        {
            if(right.left == null)
            {
                right.left = this;
                right.explorationWeight = right.explorationWeight - 1;
            }

            explorationWeight = explorationWeight - 1;
        }

        if(bottomLeft != null)
        {
            if(bottomLeft.topRight == null)
            {
                bottomLeft.topRight = this;
                bottomLeft.explorationWeight = bottomLeft.explorationWeight - 1;
            }

            explorationWeight = explorationWeight - 1;
        }

        if(bottom != null)
        {
            if(bottom.top == null)
            {
                bottom.top = this;
                bottom.explorationWeight = bottom.explorationWeight - 1;
            }

            explorationWeight = explorationWeight - 1;
        }

        if(bottomRight != null)
        {
            if(bottomRight.topLeft == null)
            {
                bottomRight.topLeft = this;
                bottomRight.explorationWeight = bottomRight.explorationWeight - 1;
            }

            explorationWeight = explorationWeight - 1;
        }

        this.energy = energy;
        this.energyGrowthRate = eRate;
        this.energyLimit = eLimit;
    }

    public int getLastVisited() {
        return lastVisited;
    }

    public void setLastVisited(int lastVisited) {
        this.lastVisited = lastVisited;
    }

    public float getEnergy() {
        return energy;
    }

    public void setEnergy(float energy) {
        this.energy = energy;
    }

    public float getExplorationWeight() {
        return explorationWeight;
    }

    public void setExplorationWeight(float explorationWeight) {
        this.explorationWeight = explorationWeight;
    }

    public WeightedLocation getTopLeft() {
        return topLeft;
    }

    public void setTopLeft(WeightedLocation topLeft) {
        this.topLeft = topLeft;
    }

    public WeightedLocation getTop() {
        return top;
    }

    public void setTop(WeightedLocation top) {
        this.top = top;
    }

    public WeightedLocation getTopRight() {
        return topRight;
    }

    public void setTopRight(WeightedLocation topRight) {
        this.topRight = topRight;
    }

    public WeightedLocation getLeft() {
        return left;
    }

    public void setLeft(WeightedLocation left) {
        this.left = left;
    }

    public WeightedLocation getRight() {
        return right;
    }

    public void setRight(WeightedLocation right) {
        this.right = right;
    }

    public WeightedLocation getBottomLeft() {
        return bottomLeft;
    }

    public void setBottomLeft(WeightedLocation bottomLeft) {
        this.bottomLeft = bottomLeft;
    }

    public WeightedLocation getBottom() {
        return bottom;
    }

    public void setBottom(WeightedLocation bottom) {
        this.bottom = bottom;
    }

    public WeightedLocation getBottomRight() {
        return bottomRight;
    }

    public void setBottomRight(WeightedLocation bottomRight) {
        this.bottomRight = bottomRight;
    }

    public float getEnergyGrowthRate() {
        return energyGrowthRate;
    }

    public void setEnergyGrowthRate(float energyGrowthRate) {
        this.energyGrowthRate = energyGrowthRate;
    }

    public float getEnergyLimit() {
        return energyLimit;
    }

    public void setEnergyLimit(float energyLimit) {
        this.energyLimit = energyLimit;
    }

    public Location getLocation() {
        return location;
    }

    public int getX(){
        return location.getX();
    }

    public int getY(){
        return location.getY();
    }

    public float getExpectedFriendlyMass() {
        return expectedFriendlyMass;
    }

    public void setExpectedFriendlyMass(float expectedFriendlyMass) {
        this.expectedFriendlyMass = expectedFriendlyMass;
    }

    public void updateExpectedFriendlyMass(float expectedFriendlyMass) {
        this.expectedFriendlyMass += expectedFriendlyMass;
    }

    /**
     * Matches a Location or a WeightedLocation by the wrapped location. hashCode returns that
     * location's hash, so objects that are equal share a bucket.
     */
    public boolean equals(Object o)
    {
        if(o == null ||
           !(o instanceof Location || o instanceof WeightedLocation))
            return false;

        Location l = o instanceof WeightedLocation ? ((WeightedLocation) o).getLocation(): null;
        l = o instanceof Location ? (Location) o: l;

        return this.location.equals(l);
    }

    public int hashCode()
    {
        return location.hashCode();
    }

    public String toString() {
        return this.location.toString() + "energyEatSpeed:" + energyEatSpeed + " energy:" + this.energy + " energyGrowthRate:" + this.energyGrowthRate + " energyLimit:" + this.energyLimit;
    }

    /**
     * Puts the higher growth rate first, then the more recently visited cell, then orders by hash
     * difference. Example: equal rates with lastVisited 5 here and 3 there give 3 - 5 = -2, so
     * this cell comes first. Null or another type gives 1.
     */
    public int compareTo(Object o)
    {
        if(o == null || !(o instanceof WeightedLocation))
            return 1;

        WeightedLocation w = (WeightedLocation) o;
        int resultEnergyRate = -Float.compare(energyGrowthRate, w.energyGrowthRate);

        if(resultEnergyRate == 0)
        {
            int result =  w.getLastVisited() - lastVisited;
            if(result == 0)
                return w.hashCode() - hashCode();
            else return result;

        }
        else return resultEnergyRate;
    }

    /**
     * Сервисная ф-я для определения: кого можно атаковать
     */
    public Integer GetEnemyToAttakId(Life attacker, int turnNumber) {
        // A cell last visited before turnNumber is stale, so this returns no target (0).
        if(turnNumber > lastVisited)
            return 0;
        return GetEnemyToAttakId(attacker, true, turnNumber);
    }

    /**
     * Returns an enemy id the attacker may hit, or 0 if none qualifies. With needWeakest false,
     * the first qualifying id is returned at once and its force is left untouched. Otherwise the
     * lightest qualifying enemy wins, and its recorded force drops by 0.2 of the attacker's mass,
     * so later calls find less force left.
     */
    public Integer GetEnemyToAttakId(Life attacker, boolean needWeakest, int turnNumber) {

        if(turnNumber > lastVisited)
            return 0;

        Integer result = null;
        // Because this starts at 1000, weakest mode never picks an enemy of mass 1000 or more.
        float minMass = 1000f;
        for(Integer enemyId : enemies.keySet()){

            float enemyMass = _life.getBeingInterface().getMass(_life, enemyId);
            float enemyForce = enemies.get(enemyId);

            // An enemy qualifies when three things hold. Its force exceeds 0.15 of its mass. The
            // attacker's energy above 0.15 of its own mass exceeds 0.05 of the enemy mass plus
            // 0.01 of its own. And the attacker's 0.2 of mass is below the force, or
            // NeedEnergyEatHelper(0) fails, or its energy exceeds 0.3 of its mass. Example:
            // attacker mass 20 and energy 10, enemy mass 40 and force 8: 8 > 6, 7 > 2.2 and 4 < 8,
            // so the enemy qualifies, and its force then becomes 4.
            if (enemyForce > enemyMass * 0.15f &&
                attacker.getEnergy() - attacker.getMass() * 0.15f > enemyMass * 0.05f +
                                                                    attacker.getMass() * 0.01f &&
                (attacker.getMass() * 0.2f < enemyForce || !NeedEnergyEatHelper(0) || attacker.getEnergy() > attacker.getMass() * 0.3))
            {
                if(!needWeakest)
                    return enemyId;

                if(enemyMass < minMass)
                {
                    minMass = enemyMass;
                    result = enemyId;
                }
            }
        }

        if(result != null)
        {
            enemies.put(result, enemies.get(result) - attacker.getMass() * 0.2f);
            return result;
        }

        return 0;
    }

    /**
     * steps is incremented first, so steps 0 checks the energy left after one turn of eating. The
     * result is true if that energy is above 0 on a cell growing faster than 0.2, or above 0.5 on
     * any cell. Example: energy 3 and eat speed 1 leave 2 for steps 0, which is true, and 0 for
     * steps 2, which is false.
     */
    public boolean NeedEnergyEatHelper(int steps) {
        steps++;
        if (energyGrowthRate > 0.2f &&
            energy - energyEatSpeed * steps > 0)
            return true;
        else if (energy - energyEatSpeed * steps > 0.5f)
            return true;

        return false;
    }

    /**
     * Works like NeedEnergyEatHelper, but the remaining energy must hold under both energyEatSpeed
     * and preEnergyEatSpeed, and the fast-growth branch also accepts exactly 0.
     */
    public boolean NeedPreEnergyEatHelper(int steps) {
        steps++;
        if (energyGrowthRate > 0.2f &&
            energy - energyEatSpeed * steps >= 0 &&
            energy - preEnergyEatSpeed * steps >= 0)
            return true;
        else if (energy - energyEatSpeed * steps > 0.5f &&
                 energy - preEnergyEatSpeed * steps > 0.5f)
            return true;

        return false;
    }

    /**
     * A dying Life reverses this call by calling ReduceEatSpeed with its mass at death. The speed
     * returns to its old value only if that mass is unchanged.
     */
    public synchronized void UpdateEatSpeed(Life eater) {

        energyEatSpeed += eater.getMass() * 0.1f;
    }

    public synchronized void ReduceEatSpeed(Life eater) {

        energyEatSpeed -= eater.getMass() * 0.1f;
    }

    public TreeMap<Integer, Float> getEnemies() {
        return enemies;
    }

    public synchronized float getEnergyEatSpeed() {
        return energyEatSpeed;
    }

    public synchronized void setEnergyEatSpeed(float energyEatSpeed) {
        this.energyEatSpeed = energyEatSpeed;
    }

    public void setEnemies(TreeMap<Integer, Float> enemies) {
        this.enemies = enemies;
    }

    public float getFriendlyMass() {
        return friendlyMass;
    }

    public void setFriendlyMass(float friendlyMass) {
        this.friendlyMass = friendlyMass;
    }

    public float getEnemyMass() {
        return enemyMass;
    }

    public void setEnemyMass(float enemyMass) {
        this.enemyMass = enemyMass;
    }

    public float distance(Location location){
        return this.topology.distance(this.getLocation(), location);
    }

    public void setLife(Life life) {
        _life = life;
    }

    /**
     * Returns true at once if the cell was not visited on the brain's current turn. Otherwise k is
     * -1 for growth below 1 and a tenth of the brain's total mass for higher growth. With more
     * than 128 energy points, k becomes 20 for growth below 0.5, and otherwise 0.8 of total mass
     * divided by the number of high-energy points.
     */
    public boolean needKeeper(Life life){

        if(lastVisited < life.getBrain().turnNumber)
            return true;

        double k = 0;

        if(this.getEnergyGrowthRate() < 1)
            k = -1;
        else k = life.getBrain().totalMass * 0.1f;

        int energyPointsCount = life.getBrain().getTopology().getEnergyPoints().size();
        int hiEnergyPointsCount = life.getBrain().getTopology().getHiEnergyPointsCount();

        if(energyPointsCount > 128){
            if(this.getEnergyGrowthRate() < 0.5)
                k = 20;
            else k = life.getBrain().totalMass * 0.8 * (1f / hiEnergyPointsCount);
        }


        // Example: growth 2, total mass 500 and at most 128 points give k = 50; friendly 40,
        // expected 10 and life mass 20 give 30 < 50, which is true. With zero high-energy points,
        // 1f / 0 is infinity, so k is infinite, or NaN when total mass is 0.
        boolean result = getEnergyGrowthRate() > 0 &&
               getFriendlyMass() + expectedFriendlyMass - life.getMass() < k;

        return result;
    }


    /**
     * Uses the same threshold as needKeeper but leaves out expectedFriendlyMass. So when
     * needKeeper is false because of a positive expected mass, this can still return true.
     */
    public boolean stay(Life life) {

        if(needKeeper(life))
            return true;

        double k = 0;

        if(this.getEnergyGrowthRate() < 1)
            k = -1;
        else k = life.getBrain().totalMass * 0.1f;

        int energyPointsCount = life.getBrain().getTopology().getEnergyPoints().size();
        int hiEnergyPointsCount = life.getBrain().getTopology().getHiEnergyPointsCount();

        if(energyPointsCount > 128){
            if(this.getEnergyGrowthRate() < 0.5)
                k = 20;
            else k = life.getBrain().totalMass * 0.8 * (1f / hiEnergyPointsCount);
        }


        boolean result = getEnergyGrowthRate() > 0 &&
               getFriendlyMass() - life.getMass() < k;

        return result;
    }
}
