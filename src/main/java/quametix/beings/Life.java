/*
 * Defines a being whose callbacks processEvent and makeTurn hand every decision to one Brain. The
 * Brain sits in a static field, so all lives share it until reinit replaces it. On BEING_BORN a
 * life adds itself to the brain's registries and totals, and on BEING_DEAD it takes itself out
 * again and subtracts its mass from its cell, its army and the totals. Methods such as GoTo,
 * AttackTarget, giveEnergy and maybeBorn only queue an Event in the action field. makeTurn returns
 * that event once and then clears it.
 */
package quametix.beings;

import java.util.Arrays;
import java.util.List;

import quametix.bi.Being;
import quametix.bi.BeingInterface;
import quametix.bi.BeingParams;
import quametix.bi.Event;
import quametix.bi.EventKind;
import quametix.bi.Location;
import quametix.bi.PointInfo;
import quametix.bi.UserGameInfo;
import quametix.util.Util;

public class Life implements Being, Comparable {

    private static String NAME = "Life";

    /**
     * Static, so every Life reads and writes the same Brain, and reinit on any one instance swaps
     * it for all of them.
     */
    private static Brain brain;

    public static float ATTACK_KOEF = 0.36f;

    /**
     * Filled from the BeingInterface in init only while null, so it is fetched once per reinit.
     */
    private Object bossHandle = null;

    private Integer id;

    /**
     * Taken from the brain's counter on BEING_BORN, and LifeWithDistanceWrapper uses it to break
     * ties.
     */
    private Integer number;

    protected float Mass;

    protected float Speed;

    protected float energy;

    private int horizontaleToControl = -1;

    private int direction = 1;

    /**
     * The event queued for the next makeTurn, or null when nothing is queued yet.
     */
    protected Event action = null;

    private BeingInterface beingInterface;

    private PointInfo pointInfo;     // инфо ячейки, на которой сейчас стоим и видим

    private Location currentLocation;

    private List<PointInfo> neighbourPoints;

    private List<Location> reachableLocations;

    private Location goToLocation;

    private Army army;

    public Army getArmy() {
        return army;
    }

    public void setArmy(Army army) {
        this.army = army;
    }

    public Integer getId() {
        return id;
    }

    public Location getCurrentLocation() {
        return currentLocation;
    }

    public int getHorizontaleToControl() {
        return horizontaleToControl;
    }

    public void setHorizontaleToControl(int horizontaleToControl) {
        this.horizontaleToControl = horizontaleToControl;
    }

    public BeingInterface getBeingInterface() {
        return beingInterface;
    }

    public Location getGoToLocation() {
        return goToLocation;
    }

    public void setGoToLocation(Location goToLocation) {
        this.goToLocation = goToLocation;
    }

    public List<PointInfo> getNeighbourPoints() {
        return neighbourPoints;
    }

    public List<Location> getReachableLocations() {
        return reachableLocations;
    }

    public Integer getNumber() {
        return number;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    /**
     * Runs one turn. A queued action set earlier, for example by maybeBorn or giveEnergy, survives
     * and skips makeAction, but canAttack and canDistantAttack may still overwrite it. Eating is the
     * fallback when nothing was chosen, and the action is then cleared so it is sent only once.
     */
    public synchronized Event makeTurn(BeingInterface bi){
        getBrain().updateBeing(this, bi);

        if(this.action == null)
            getBrain().makeAction(this);
        getBrain().canAttack(this);
        getBrain().canDistantAttack(this);

        Event result = this.action;
        if(result == null)
            result = this.eat();

        this.action = null;

        return result;
    }

    public void GoTo(Location goToLocation) {
        this.goToLocation = goToLocation;
        // The target can be null, because nextStep returns null when the goal is the very object
        // held as currentLocation.
        this.action = new Event(EventKind.ACTION_MOVE_TO, nextStep(this.goToLocation));
    }

    public Event MoveAttackTarget(Integer beingId) {
        this.action = new Event(EventKind.ACTION_MOVE_ATTACK, beingId);
        return this.action;
    }

    public Event AttackTarget(Integer beingId) {
        this.action = new Event(EventKind.ACTION_ATTACK, beingId);
        return this.action;
    }

    /**
     * Picks one reachable neighbour as the next step toward whereToGo and reserves it, with its
     * close neighbours, in the brain's assigned locations, which every calculateGoWeight call here
     * receives. A neighbour whose distance to the goal rounds to 0 is returned at once and is not
     * reserved.
     */
    public Location nextStep(Location whereToGo){
        if(whereToGo == this.currentLocation)
            return null;
        // находим ближайшую, где ест больше всего
        Location best = null;
        float bestStepDistance = Float.MAX_VALUE;
        // Weight of the goal itself. A closer neighbour that outweighs the goal must also beat the
        // best weight found so far.
        float goalWeight = getBrain().getTopology().calculateGoWeight(whereToGo, this, getBrain().getAssignedLocations());
        float bestWeight = 0;
        for (Location neighbourPoint : this.reachableLocations) {
            float distance = getBrain().getTopology().distance(neighbourPoint, whereToGo);
            if (Math.round(distance) == 0)
                return neighbourPoint;
            // Only strictly closer neighbours count. One is taken if it outweighs both the best so
            // far and the goal, or if its weight rounds to the best weight, or if the goal weighs
            // at least as much. Example: best weight 5, goal 2, a closer neighbour of weight 3 is
            // skipped, because 3 exceeds 2 but rounds to 3, not 5.
            if (distance < bestStepDistance) {
                float weight = getBrain().getTopology().calculateGoWeight(neighbourPoint, this, getBrain().getAssignedLocations());
                if(bestWeight < weight && goalWeight < weight && distance < bestStepDistance) {
                    best = neighbourPoint;
                    bestWeight = weight;
                    bestStepDistance = distance;
                }
                else if(Math.round(bestWeight) == Math.round(weight) || goalWeight >= weight)
                    if(distance < bestStepDistance) {
                        best = neighbourPoint;
                        bestWeight = weight;
                        bestStepDistance = distance;
                    }
            }
        }

        getBrain().getAssignedLocations().add(best);
        getBrain().getAssignedLocations().addAll(Arrays.asList(getBrain().getTopology().GetNeighbourCloseLocations(best)));
        return best;
    }

    /**
     * The comparison is strict, so on a tie the earlier point wins. An empty list makes get(0)
     * throw.
     */
    public static PointInfo findMaxNeighbourEnergyPoint(List<PointInfo> neighbourPoints, Being b){
        PointInfo maxNeighbourEnergyPoint = neighbourPoints.get(0);  // просто взята первая в списке клеток соседних

        for (PointInfo neighbourPoint : neighbourPoints)  // максимум по количеству энергии
            if(neighbourPoint.getCount(b) > maxNeighbourEnergyPoint.getCount(b))
                maxNeighbourEnergyPoint = neighbourPoint;

        return maxNeighbourEnergyPoint;
    }

    // ----- Снаружи становятся доступны параметры -----------------

    public synchronized void processEvent(BeingInterface bi, Event event) {
        switch (event.kind()) {
            case BEING_BORN:
                // init must run first, because it sets the id and mass that the brain totals below
                // read.
                init(bi, bi.getId(this), (BeingParams) event.param());

                log("Родился:" + this);
                getBrain().totalLifes++;
                getBrain().totalMass += this.getMass();
                // надо делать нормальную нумерацию и закладывать ее в движок
                // присвоим пока вручную
                this.number = getBrain().getLastNumber();
                // Reads the brain's last number and then advances it, so the next life born gets
                // the following number.
                getBrain().increaseLastNumber();


                getBrain().putInAllLifesByNumber(this);
                getBrain().putInAllLifes(this);

                currentLocation = bi.getLocation(this);
                // Queues an eat action unless one was set before birth. The returned event is
                // dropped here; makeTurn later returns the queued one.
                if(this.action == null)
                    eat();
                break;


            case BEING_DEAD:
                getBrain().totalLifes--;
                getBrain().totalMass -= this.getMass();
                // Takes the goal cell out of the assigned locations that nextStep reserves into.
                if(goToLocation != null)
                    getBrain().assignedLocations.remove(goToLocation);
                getBrain().removeInAllLifesByNumber(this);
                getBrain().removeInAllLifes(this);
                // Undoes this life's share at its cell: its mass comes off friendly and
                // pre-friendly mass, and 0.1 of its mass comes off the eat speed. A cell with no
                // WeightedLocation is skipped.
                WeightedLocation deadLocation = getBrain().getTopology().getSpace()[this.currentLocation.getX()][this.currentLocation.getY()];
                if(deadLocation != null){
                    deadLocation.setFriendlyMass(deadLocation.getFriendlyMass() - this.getMass());
                    deadLocation.setPreFriendlyMass(deadLocation.getPreFriendlyMass() - this.getMass());
                    deadLocation.ReduceEatSpeed(this);
                }
                if(this.army != null){
                    this.army.getSoldiers().remove(this);
                    this.army.updateArmyMass(-this.Mass);
                }
                break;

            case BEING_ATTACKED:
                bi.log(this, "attacked by " + event.sender() + " of " + bi.getOwner(this, event.sender()) + " damage: " + event.param());
                getBrain().updateAttackedBeing(this, bi, event.sender(), (Float) event.param());
                break;

            case BEING_ENERGY_GIVEN:
                bi.log(this, "got " + event.param() + " energy from " + event.sender());
                break;
        }
    }

    public void giveEnergy(Life beingToHelp, float energyToGive) {
        action = new Event(EventKind.ACTION_GIVE, beingToHelp.getId(), energyToGive);
    }

    public String getName() {
        return NAME;
    }

    public BeingParams getParams() {
        // Returns a new object on each call, which matters because maybeBorn overwrites its M and
        // S.
        return new BeingParams(17f, 10f);
    }

    public String getOwnerName() {
        return NAME;
    }

    // ----- Функции для работы ------------------------------------

    private void init(BeingInterface bi, Integer id, BeingParams params) {
        this.id = id;
        Mass = params.M;
        Speed = params.S;
        // инициатива
        direction = Util.rnd(100) > 50 ? 1 : -1;
        if (bossHandle == null) bossHandle = bi.getOwner(this, id);
    }

    /**
     * Queues a birth only when energy exceeds 0.8 of mass, and returns that event; otherwise it
     * returns null and leaves action as it was. The child gets 0.8 of the parent's mass when fewer
     * than two high-energy points are known, and 1.2 otherwise. Example: mass 20 and energy 17,
     * which is above 16, give a child of 24 with three high-energy points and 16 with one.
     */
    public Event maybeBorn(){

        BeingParams params = getParams();

        if (energy > 0.8f * Mass){
            if(getBrain().getTopology().getHiEnergyPointsCount() < 2){
                params.M = 0.8f * Mass;
                params.S = Speed;
            }
            else {
                params.M = 1.2f * Mass;
                params.S = Speed;
            }

            // A child mass above 1000, below 0.1 or below 5 becomes the parent's mass; for
            // example, parent 5 gives 4, which becomes 5. Speed is always the parent's, so the
            // speed checks leave it unchanged.
            if((params.M > 1000f)||(params.M < 0.1f))
                params.M = Mass;
            if((params.M < 5f))
                params.M = Mass;

            if(params.S > 10f)
                params.S = Speed;
            if(params.M < 1f)
                params.S = Speed;

            this.action = new Event(EventKind.ACTION_BORN, params);
            return this.action;
        }
        else
            return null;
    }

    public void setAction(Event action) {
        this.action = action;
    }

    /**
     * Replaces the shared brain, which drops the brain state of every Life, and clears this life's
     * owner handle so the next init fetches it again.
     */
    public void reinit(UserGameInfo gameInfo) {
        bossHandle = null;
        brain = new Brain();
    }

    public Brain getBrain() {
        return brain;
    }


    public Object getBossHandle() {
        return this.bossHandle;
    }

    /**
     * Puts heavier lives first: masses 30 and 20 give -1 for the 30. Any argument that is not a
     * Life gives 1.
     */
    public int compareTo(Object o)
    {
        if(!(o instanceof Life))
            return 1;

        Life l = (Life)o;

        return -Float.compare(Mass, l.Mass);
    }

    public PointInfo getPointInfo() {
        return pointInfo;
    }

    public void setPointInfo(PointInfo pointInfo) {
        this.pointInfo = pointInfo;
    }

    public float getMass() {
        return this.Mass;
    }
    public void setMass(float mass)
    {
        Mass = mass;
    }

    public float getSpeed() {
        return this.Speed;
    }
    public void setSpeed(float speed)
    {
        Speed = speed;
    }

    public float getEnergy() {
        return energy;
    }

    /**
     * Returns at once, so the BEING_BORN log message is discarded.
     */
    public static void log(String msg) {
        return;
    }
    public void setEnergy(float ene)
    {
        energy = ene;
    }

    public String toString(){
        return "[id:" + id + " Mass:" + Mass + " Energy:" + energy + " Speed:" + Speed + "]";
    }

    public Event eat() {
        action = new Event(EventKind.ACTION_EAT, this.Mass);
        return action;
    }

    public void setCurrentLocation(Location currentLocation) {
        this.currentLocation = currentLocation;
    }

    public void setNeighbourPoints(List<PointInfo> neighbourPoints) {
        this.neighbourPoints = neighbourPoints;
    }

    public void setReachableLocations(List<Location> reachableLocations) {
        this.reachableLocations = reachableLocations;
    }

    public void setBeingInterface(BeingInterface beingInterface) {
        this.beingInterface = beingInterface;
    }

    public float distance(Location location){
        return getBrain().getTopology().distance(this.currentLocation, location);
    }

    public Event getAction() {
        return action;
    }

    /**
     * Pairs a life with its distance to a fixed location so lives can be sorted nearest first. The
     * distance is computed once, and later moves do not update it.
     */
    public static class LifeWithDistanceWrapper implements Comparable<LifeWithDistanceWrapper>
    {
        public Life life;
        public float distance;

        public LifeWithDistanceWrapper(Life life, Location locationToCompare)
        {
            this.life = life;
            distance = life.distance(locationToCompare);
        }

        /** Equal distances are ordered by the life's unique number, so no life is dropped. */
        public int compareTo(LifeWithDistanceWrapper w){
            int c = Float.compare(distance, w.distance);
            // The number must already be set, which BEING_BORN does; otherwise compareTo is called
            // on null.
            return c != 0 ? c : life.getNumber().compareTo(w.life.getNumber());
        }
    }
}
