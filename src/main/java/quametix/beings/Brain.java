/*
 * Coordinates every life that shares it. The first updateBeing call of each turn refreshes all
 * lives into the shared WeightedTopology, makes them eat, give birth or share energy, and forms
 * armies at contested energy points. Each life's own calls to makeAction, canEat, canAttack and
 * canDistantAttack then choose its move from that shared state. Per-turn claims in
 * assignedLocations and the expected friendly masses kept by Move steer each later life away from
 * targets already taken. The public entry points are synchronized on the brain, so the shared maps
 * change for one caller at a time.
 */
package quametix.beings;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import quametix.bi.BeingInterface;
import quametix.bi.BeingParams;
import quametix.bi.Constants;
import quametix.bi.Event;
import quametix.bi.EventKind;
import quametix.bi.Location;
import quametix.bi.PointInfo;

public class Brain {
    public volatile int lastNumber = 0;
    /**
     * Turn whose per-turn block in updateBeing has already run; it starts at -1, so the first call
     * of the game runs the block and later calls in the same turn skip it.
     */
    public volatile int turnNumber = -1;
    public volatile int totalLifes=0;
    public volatile int totalMass=0;
    /**
     * Latches: once totalMass is over 500 when a turn starts, it stays true and enables army
     * forming and army marches in makeDecisionToGo.
     */
    public volatile boolean doAtack=false;
    private WeightedTopology topology;
    protected HashMap<Integer, Life> allLifes = new HashMap<Integer, Life>();
    /**
     * Holds the same lives keyed by number; the comparator negates the natural order, so iteration
     * runs from the highest number down.
     */
    protected SortedMap<Integer, Life> allLifesByNumber = new TreeMap<Integer, Life>(new Comparator<Integer>() {
        public int compare(Integer a, Integer b){
          return -a.compareTo(b);
        }
      });
      /**
       * Locations claimed this turn: cleared when a turn starts, filled by updateLists and Move,
       * and passed to the exploration and nearest-unexplored searches.
       */
      protected HashSet<Location> assignedLocations = new HashSet<Location>();
      /**
       * Locations seen with energy above 3; makeDecisionToGo scans the keys for food, and each
       * refresh of such a location puts a new empty set under its key.
       */
      protected HashMap<Location, SortedSet<Life.LifeWithDistanceWrapper>> eatLocations = new HashMap<Location, SortedSet<Life.LifeWithDistanceWrapper>>();
      /**
       * Locations with positive enemy mass; updateLists drops one once its enemy mass is no longer
       * positive.
       */
      protected SortedSet<WeightedLocation> protectLocations = new TreeSet<WeightedLocation>();
    private HashSet<Location> assignedEnergyPoints = new HashSet<Location>();
    protected HashMap<Integer, Float> enemies = new HashMap<Integer, Float>();
    public volatile int attackedTurnNumber=-1;
    /**
     * For the location of each attacked life, maps enemy id to five times the reported mass.
     */
    protected HashMap<Location, TreeMap<Integer, Float>> attackingEmemies= new HashMap<Location, TreeMap<Integer, Float>>();

    /**
     * Armies keyed by the energy point they target; updateBeing creates them, and updateLife
     * removes one when a life standing on that point sees no enemy.
     */
    protected HashMap<WeightedLocation,Army> armies= new HashMap<WeightedLocation, Army>();

    public synchronized void updateAttackedBeing (Life living, BeingInterface beingInterface, Integer enemyId,float mass){
        // The first report from a newer turn discards all reports from earlier turns.
        if (attackedTurnNumber<beingInterface.getTurnsCount()) {
            attackedTurnNumber = beingInterface.getTurnsCount();
            attackingEmemies.clear();
        }
        TreeMap<Integer, Float> agressors= attackingEmemies.get(living.getCurrentLocation());
        if (agressors ==null) {
            agressors = new TreeMap<Integer, Float>();
            attackingEmemies.put(living.getCurrentLocation(), agressors);
        }
        // Example: a reported mass of 4 is stored as 20; a second report from the same enemy at
        // the same location overwrites it.
        agressors.put(enemyId, mass/0.2f);
    }

    /**
     * Создание нового дома для жизни
     */
    public Brain() {
        topology = new WeightedTopology(Constants.getWidth(), Constants.getHeight());
    }

    /**
     * Основной поток событий для живого существа
     */

    public synchronized void updateBeing(Life living, BeingInterface beingInterface) {
            // Only the first call of a turn does the team-wide work below; every other call in
            // that turn does nothing.
            if (turnNumber != beingInterface.getTurnsCount()) {
                doAtack=totalMass>500 || doAtack;
                this.assignedLocations.clear();
                turnNumber = beingInterface.getTurnsCount();
                Life.log("############################################# turn:" + turnNumber );
                // The loop walks a copy of the keys, so it can remove ids whose entry is null
                // without changing the map it iterates.
                Integer[] lifesToProceed = new Integer[allLifes.keySet().size()];
                allLifes.keySet().toArray(lifesToProceed);
                // After the loop this is totalLifes minus the lives already in an army; armies are
                // formed only while it stays positive.
                int currentLifes=totalLifes;
                for (int i = 0; i < lifesToProceed.length; i++) {
                    Life life = allLifes.get(lifesToProceed[i]);
                    if (life == null) {
                        allLifes.remove(lifesToProceed[i]);
                        continue;
                    }
                    updateLife(life, beingInterface);
                    if  (life.getArmy()!=null) currentLifes--;
                }
                // Fast start depends on the calling life's own cell: it runs when that cell holds
                // more than 10 energy and the turn is before 20.
                if (topology.getSpace()[living.getCurrentLocation().getX()][living.getCurrentLocation().getY()].getEnergy() > 10f
                        && turnNumber < 20) {
                    FastStartActions();
                } else {
                    for (Life life : allLifesByNumber.values()) {
                        WeightedLocation currentWeghtedLocation = topology.getSpace()[life.getCurrentLocation().getX()][life.getCurrentLocation().getY()];
                        life.maybeBorn();
                        // By precedence this reads: (no action and (energy below 30% of mass or no
                        // enemy here)) or energy below 20% of mass. Example: mass 10 with energy
                        // 1.5 calls canEat even when an action is already set.
                        if (life.getAction() == null && (life.getEnergy() < life.getMass() * 0.3f || currentWeghtedLocation.getEnemyMass() < 0.1) ||
                                life.getEnergy() < life.getMass() * 0.2f) {
                            canEat(life);
                        }
                    }
                }
                // form armies at the first (up to 10) energy points where the enemy dominates
                if (doAtack && currentLifes > 0){
                    int length =topology.getEnergyPoints().size() > 10 ? 10 : topology.getEnergyPoints().size();
                    for (int i = 0; i < length; i++) {
                        WeightedLocation location = topology.getEnergyPoints().get(i);
                        // The rule is that enemy mass exceeds half the friendly mass: enemy 30
                        // against friendly 50 gives 60 > 50, so an army forms.
                        if (location.getEnemyMass() * 2 > location.getFriendlyMass()){
                            Army army = armies.get(location);
                            if (army==null){
                                army=new Army();
                                armies.put(location, army);
                            }
                            army.setLocation(location);
                        }
                    }
                }
                for (Army army:armies.values()) {
                    SortedSet<Life.LifeWithDistanceWrapper> lifeWithDistancesSortedSet = new TreeSet<Life.LifeWithDistanceWrapper>();
                    // Free lives are offered in the wrapper's sort order for the army's point.
                    // Recruiting stops as soon as needSoldier turns false, so the army takes only
                    // the mass its rule asks for.
                    if (army.needSoldier()){
                        for (Life liveingSoldier:allLifes.values()){
                            if (liveingSoldier.getArmy()==null)
                                lifeWithDistancesSortedSet.add(new Life.LifeWithDistanceWrapper(liveingSoldier, army.getLocation().getLocation()));
                        }
                        for (Life.LifeWithDistanceWrapper lifeWithDistance:lifeWithDistancesSortedSet){
                            if (army.needSoldier()) {
                                army.updateArmyMass(lifeWithDistance.life.getMass());
                                army.getSoldiers().add(lifeWithDistance.life);
                                lifeWithDistance.life.setArmy(army);
                            }
                        }
                    }
                    // maxTimeToReach becomes the largest distance/speed among the soldiers (30
                    // units at speed 10 gives 3); this loop only ever raises it.
                    for (Life life:army.getSoldiers()){
                        float time =life.distance(army.getLocation().getLocation())/life.getSpeed();
                        if (army.getMaxTimeToReach()<time) army.setMaxTimeToReach(time);
                    }
                }
            }
    }

    /**
     * Обновление информаци по живому существу
     */
    public void updateLife(Life living, BeingInterface beingInterface) {

        // Pulls position, neighbours, reach, point info and energy from the game before any of
        // them is read, so every decision this turn uses fresh values.
        Location currentLocation = beingInterface.getLocation(living);
        List<PointInfo> neighbours = beingInterface.getNeighbourInfo(living);
        living.setBeingInterface(beingInterface);
        living.setCurrentLocation(currentLocation);
        living.setNeighbourPoints(neighbours);
        living.setReachableLocations(beingInterface.getReachableLocations(living));
        living.setPointInfo(beingInterface.getPointInfo(living));
        living.setEnergy(beingInterface.getEnergy(living));
        WeightedLocation currentWeightedLocation = topology.getSpace()[living.getCurrentLocation().getX()][living.getCurrentLocation().getY()];
        // Arriving at the target removes the mass that Move added to that cell's expected friendly
        // mass.
        if (living.getCurrentLocation().equals(living.getGoToLocation())) {
            living.setGoToLocation(null);
            if (currentWeightedLocation != null)
                currentWeightedLocation.setExpectedFriendlyMass(currentWeightedLocation.getExpectedFriendlyMass() - living.getMass());
        }

        // The own cell is refreshed first and each neighbour after it; the army check between them
        // looks only at the own cell.
        WeightedLocation currentWL = topology.RefreshLocation(living.getPointInfo(), living, turnNumber);
        updateLists(currentWL);

        // enemy is gone: disband the army assigned to this location
        if (currentWL.getEnemyMass()< 0.1 && armies.containsKey(currentWL)){
            for (Life life:armies.get(currentWL).getSoldiers()){
                life.setArmy(null);
            }
            armies.remove(currentWL);
            currentWL=null;
        }

        for (PointInfo pointInfo : neighbours) {
            WeightedLocation wl = topology.RefreshLocation(pointInfo, living, turnNumber);
            updateLists(wl);
        }
    }

    private void updateLists(WeightedLocation wl) {
        assignedLocations.add(wl.getLocation());
        if (wl.getEnergy()>3f) {
            eatLocations.put(wl.getLocation(), new TreeSet<Life.LifeWithDistanceWrapper>());
        }
        if (wl.getEnemyMass()>0f) {
            protectLocations.add(wl);
        } else if (wl.getEnemyMass()<0.1) {
            protectLocations.remove(wl);
        }
    }

    /**
     * Attacks only from the current cell. GetEnemyToAttakId returns 0 when there is no target, and
     * then no action is set.
     */
    public synchronized void canAttack(Life living){
        Integer enemyId = topology.getSpace()[living.getCurrentLocation().getX()][living.getCurrentLocation().getY()].GetEnemyToAttakId(living, turnNumber);
        if (enemyId==0) return;
        living.AttackTarget(enemyId);
        Life.log("Life:"+living+" АТАКУЮ:"+enemyId);
    }

    /**
     * Scans reachable locations in their listed order, skips cells the topology has not recorded,
     * and issues a move-attack on the first cell that has a target.
     */
    public synchronized void canDistantAttack(Life living) {
       for (Location location : living.getReachableLocations()) {
        WeightedLocation wl = living.getBrain().getTopology().getSpace()[location.getX()][location.getY()];
          if (wl == null) {
               continue;
          }
          Integer enemyId = wl.GetEnemyToAttakId(living, turnNumber);
           if (enemyId == 0) continue;
           living.MoveAttackTarget(enemyId);
           Life.log("Life:" + living + " АТАКУЮ C ХОДУ:" + enemyId);
           return;
        }
    }

    public synchronized void canEat(Life life) {
        WeightedLocation currentWeghtedLocation = topology.getSpace()[life.getCurrentLocation().getX()][life.getCurrentLocation().getY()];

        // A cell with neither energy nor growth has nothing to eat, so the life is left alone.
        if (currentWeghtedLocation.getEnergyGrowthRate()==0f &&  currentWeghtedLocation.getEnergy()==0f) {
            return;
        }
        // The crowding limit grows with team mass: 30, then 50 above 500, then 100 above 1000.
        float limit=30f;
        if (totalMass>500) limit = 50f;
        if (totalMass>1000) limit = 100f;
        // Eats when starving (energy under 20% of mass), when the cell asks for a helper now, or
        // when growth is above 0.5 and both friendly masses are under the limit. Example:
        // totalMass 700 sets the limit to 50, so growth 0.6 with friendly 40 and pre-friendly 45
        // eats; with friendly 55, only the first two tests can still make it eat.
        if (life.getEnergy() < life.getMass() * 0.2f ||
                currentWeghtedLocation.NeedEnergyEatHelper(0)
                || currentWeghtedLocation.getEnergyGrowthRate() > 0.5 &&
                (
                        (
                                (currentWeghtedLocation.getPreFriendlyMass() < limit)&&
                                (currentWeghtedLocation.getFriendlyMass() < limit )
                        )
                )) {
            // Eat speed is recorded only when eat returned an action.
            if (life.eat() != null) currentWeghtedLocation.UpdateEatSpeed(life);
            return;
        }
    }

    public synchronized void makeAction(Life living){
        WeightedLocation currentWeghtedLocation = topology.getSpace()[living.getCurrentLocation().getX()][living.getCurrentLocation().getY()];
        // A cell the topology has not recorded is filled by a fresh updateLife before it is read.
        if (currentWeghtedLocation==null) {
            updateLife(living, living.getBeingInterface());
            currentWeghtedLocation = topology.getSpace()[living.getCurrentLocation().getX()][living.getCurrentLocation().getY()];
        }

        // A move is planned only for a life with no action yet, and only when its cell has no
        // enemy or holds under 3 energy.
        if (living.getAction() == null && (currentWeghtedLocation.getEnemyMass() < 0.1 || currentWeghtedLocation.getEnergy() < 3f)) {
            makeDecisionToGo(living);
        }
    }


    /**
     * Tries choices in a fixed order and stops at the first that acts: food, the stored target,
     * the army's point, staying or exploring, the nearest unexplored location, and last an energy
     * point without a keeper.
     */
    public synchronized void makeDecisionToGo(Life living) {
        float maxExplorationWeight = 0f;
        WeightedLocation currentWeghtedLocation = topology.getSpace()[living.getCurrentLocation().getX()][living.getCurrentLocation().getY()];

                    WeightedLocation goToLocation = null;
                    if (living.getGoToLocation() != null) {
                        goToLocation = topology.getSpace()[living.getGoToLocation().getX()][living.getGoToLocation().getY()];
                    }

				    if(eatLocations.size() > 0){
                        // nearest location with enough energy, reachable in fewer than 12 turns
                        Location closestLocation = null;
                        float closestHere = Float.MAX_VALUE;
                        for (Location location : eatLocations.keySet()) {
                            WeightedLocation wl = topology.getSpace()[location.getX()][location.getY()];
                            float distance = living.distance(location);
                            int turns = (int)(distance / living.getSpeed());
                            // Travel turns are truncated, and energy must exceed 10 times their
                            // square. Example: distance 25 at speed 10 gives 2 turns, so the cell
                            // needs more than 40 energy; 12 or more turns rules a location out.
                            if (wl.getEnergy() > (10 * turns*turns) && turns < 12 && closestHere > distance && wl.NeedPreEnergyEatHelper(turns)) {
                                closestHere = distance;
                                closestLocation = wl.getLocation();
                            }
                        }

                        if (closestLocation != null) {
                            // leave the army before going to eat
                            if (living.getArmy()!=null) {
                                List<Life> soldiers = living.getArmy().getSoldiers();
                                // The soldier list is locked while the life is removed and the
                                // rest are rescanned; the rescan can raise maxTimeToReach but
                                // never lowers it.
                                synchronized (soldiers) {
                                    soldiers.remove(living);
                                    living.getArmy().updateArmyMass(-living.getMass());
                                    for (Life life : soldiers) {
                                        float time = life.distance(living.getArmy().getLocation().getLocation()) / life.getSpeed();
                                        if (living.getArmy().getMaxTimeToReach() < time)
                                            living.getArmy().setMaxTimeToReach(time);
                                    }
                                }
                                living.setArmy(null);
                            }

                            Move(closestLocation,living);
                            return;
                        }
                    }

        // Keeps heading to the stored target unless the life belongs to an army whose point is
        // that target and which cannot attack yet.
        if (living.getGoToLocation() != null &&
                (living.getArmy()==null || !(living.getArmy().getLocation().equals(living.getGoToLocation())) ||
                    (living.getArmy().canAttack() && living.getArmy().needToGo(living))
                )
            ){
            Move(living.getGoToLocation(), living);
            return;
        }

        // A soldier marches to its army's point only once doAtack is on and the army's mass can
        // beat the enemy there.
        if (doAtack) {
            Army targetArmy = living.getArmy();
            if (targetArmy!=null && targetArmy.canAttack() && targetArmy.needToGo(living)) {
                Move(targetArmy.getLocation().getLocation(), living);
                return;
            }
        }

        boolean allreadyDo = false;
        // Free lives, and soldiers of an army that cannot attack yet, get a free action. With at
        // least 3 high-energy points known they try to stay; otherwise they move to the reachable
        // location with the highest exploration weight above zero.
        if (living.getArmy()==null || living.getArmy().canDoFreeAction(living))  {
                if ( topology.getHiEnergyPointsCount() >= 3) {
                    allreadyDo = currentWeghtedLocation.stay(living);
                } else {
                    // reachable location with the highest exploration weight
                    Location maxExplorerLocation=null;
					for (Location location : living.getReachableLocations()) {
						float explorationWeight = topology.calculateExplorationWeight(location, living, assignedLocations);
                        if (explorationWeight > maxExplorationWeight) {
                            maxExplorerLocation = location;
                            maxExplorationWeight = explorationWeight;
                        }
                    }
                    if (maxExplorerLocation!=null){
                        Move(maxExplorerLocation, living);
                        return;
                    }
                }
            }


        // Reached when staying failed, when no exploration weight was positive, or when the
        // free-action block was skipped. assignedLocations keeps the unexplored search off cells
        // other lives claimed this turn.
        if (!allreadyDo) {
            Location currentLocation = living.getCurrentLocation();
            Location closestLocation = topology.getClosestUnexplored(currentLocation, assignedLocations);
            if (closestLocation != null) {
                Move(closestLocation, living);
            } else {
                WeightedLocation patrolWeighted = getLocationToControl(living);
                if (patrolWeighted != null) {
                    Move(patrolWeighted.getLocation(), living);
                }
            }
        }
    }

    /**
     * Keeps expected friendly masses in step with targets: a life of mass 10 switching from target
     * A to target B takes 10 from A and adds 10 to B, and updateLife takes it from B on arrival.
     * If the new target's cell is unknown, none of this bookkeeping runs, but the move is still
     * issued.
     */
    private void Move(Location location,Life living) {
        WeightedLocation currentWeghtedLocation = topology.getSpace()[living.getCurrentLocation().getX()][living.getCurrentLocation().getY()];
        WeightedLocation toWL = topology.getSpace()[location.getX()][location.getY()];
        if (toWL!=null) {
            toWL.UpdateEatSpeed(living);
            // the previous target no longer expects this life
            if (living.getGoToLocation()!=null)  {
                WeightedLocation fromWaightedGoToLocation = topology.getSpace()[living.getGoToLocation().getX()][living.getGoToLocation().getY()];
                if (fromWaightedGoToLocation!=null) {
                    fromWaightedGoToLocation.setExpectedFriendlyMass(fromWaightedGoToLocation.getExpectedFriendlyMass() - living.getMass());
                }
            }
            toWL.setExpectedFriendlyMass(toWL.getExpectedFriendlyMass() + living.getMass());
        }
        living.setGoToLocation(location);
        living.GoTo(living.getGoToLocation());
        // Claiming the target and its close neighbours pushes other lives' exploration away from
        // the same area for the rest of the turn.
        assignedLocations.add(living.getGoToLocation());
        assignedLocations.addAll(Arrays.asList(topology.GetNeighbourCloseLocations(living.getGoToLocation())));
        // The current cell's friendly mass drops at once, so later decisions this turn already
        // treat the life as gone from it.
        currentWeghtedLocation.setFriendlyMass(currentWeghtedLocation.getFriendlyMass() - living.getMass());
    }

    /**
     * Returns the first energy point, in topology order, that needs a keeper, has no army and is
     * not the life's own cell; returns null when none qualifies.
     */
    private WeightedLocation getLocationToControl(Life living){
        WeightedLocation minimalKeeperLocation = null;

        WeightedLocation myLocation = topology.getSpace()[living.getCurrentLocation().getX()][living.getCurrentLocation().getY()];
        for (WeightedLocation wl : topology.getEnergyPoints()) {
            if (wl.needKeeper(living) && !(armies.containsKey(wl)) && !wl.equals(myLocation)) {
                minimalKeeperLocation = wl;
                break;
            }
        }
        return minimalKeeperLocation;
    }

    public int getLastNumber() {
        return lastNumber;
    }

    public void increaseLastNumber() {
        lastNumber++;
    }

    /**
     * Early-game plan in three passes over lives ordered by energy. First, lives that can give
     * birth do so, and those within 0.1 of mass of the threshold eat. Next, each remaining life,
     * poorest first, gives once to the first free life, richest first, that the gift lifts to the
     * threshold. Last, every life still without an action eats. Example with mass 100: the
     * threshold is 80, so energy 80 gives birth, 72 eats, and 60 waits for the later passes.
     */
    public synchronized void FastStartActions() {
        // Equal energies are ordered by the life's unique number, so every life is in both sets.
        SortedSet<Life> orderedEnergyMore = new TreeSet<Life>(new Comparator<Life>() {
            public int compare(Life a, Life b){
                int c = -Float.compare(a.getEnergy(), b.getEnergy());
                return c != 0 ? c : a.getNumber().compareTo(b.getNumber());
            }
        });
        SortedSet<Life> orderedEnergyLess = new TreeSet<Life>(new Comparator<Life>() {
            public int compare(Life a, Life b){
                int c = Float.compare(a.getEnergy(), b.getEnergy());
                return c != 0 ? c : a.getNumber().compareTo(b.getNumber());
            }
        });
        HashSet<Life> closingLifes = new HashSet<Life>();
        for (Life living: allLifesByNumber.values()){
            orderedEnergyMore.add(living);
            orderedEnergyLess.add(living);
        }
            for (Life living: orderedEnergyLess)    {
                if (living.getEnergy()>=(0.8f*living.getMass())) {
                    BornWithLower(living);
                    closingLifes.add(living);
                } else
                    if (living.getEnergy() + 0.1f*living.getMass()>=0.8f*living.getMass()) {
                        living.eat();
                    closingLifes.add(living);
                        }
                }
        // Closed lives are removed after the first pass, not during it, because that pass iterates
        // orderedEnergyLess.
        for (Life closed:closingLifes) {
            orderedEnergyMore.remove(closed);
            orderedEnergyLess.remove(closed);
        }
        // give energy to a life that becomes able to give birth with it
        for (Life giver:orderedEnergyLess) {
            for (Life living: orderedEnergyMore)    {
                if (living==giver) continue;
                if (living.getAction()!=null) continue;
                float dEnergy = GetMaxPossibleEnergyToGive(giver);
                // Example: a giver of mass 100 with 40 energy can give 24. A receiver of mass 100
                // with 50 energy reaches only 60 by eating but 84 with the gift, so it receives 24
                // and eats.
                if ((living.getEnergy()+0.1f*living.getMass()<0.8f*living.getMass())              && (living.getEnergy()+dEnergy+0.1f*living.getMass()>=0.8f*living.getMass())){
                    giver.giveEnergy(living, dEnergy);
                    living.eat();
                    break;
                }
            }
        }
        for (Life living: orderedEnergyLess)    {
            if (living.getAction()==null) living.eat();
        }

    }

    /**
     * The giver keeps 15% of its own mass plus one unit of energy.
     */
    private float GetMaxPossibleEnergyToGive(Life living) {
        return living.getEnergy()-0.15f*living.getMass()-1;
    }

    /**
     * The child gets 0.8 of the parent's mass and the parent's speed. The test is strict, so a
     * parent with energy exactly 0.8 of its mass eats and logs an error instead.
     */
    private void BornWithLower(Life living) {
        BeingParams bornParams = living.getParams();
        if (living.getEnergy()>0.8f*living.getMass()) {
            bornParams.M =(0.8f * living.getMass());
            bornParams.S = living.getSpeed();
            Event actionBorn = new Event(EventKind.ACTION_BORN, bornParams);
            living.setAction(actionBorn);
        } else {
            living.eat();
            Life.log("Ошибка ход " + turnNumber);
        }
    }

    /**
     * updateBeing walks allLifes to refresh lives and recruit soldiers, and allLifesByNumber to
     * feed, give birth and run the fast start; a life missing from either map is skipped by that
     * part.
     */
    public synchronized void putInAllLifes(Life living){
        allLifes.put(living.getId(), living);
    }

    public synchronized void putInAllLifesByNumber(Life living){
        allLifesByNumber.put(living.getNumber(), living);
    }

    public synchronized void removeInAllLifes(Life living){
        allLifes.remove(living.getId());
    }

    public synchronized void removeInAllLifesByNumber(Life living){
        allLifesByNumber.remove(living.getNumber());
    }

    public synchronized HashSet<Location> getAssignedEnergyPoints() {
        return assignedEnergyPoints;
    }

    public HashSet<Location> getAssignedLocations() {
        return assignedLocations;
    }

    public synchronized WeightedTopology getTopology() {
        return topology;
    }
}
