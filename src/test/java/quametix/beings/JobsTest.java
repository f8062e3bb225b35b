/*
 * Plays small maps through World and checks what the Life and Anatol beings decide and what their
 * shared Brain records. Each test builds a World from map lines with world. Its constructor
 * reinits each being class and then gives birth to the beings, with ids counting up from 1 in line
 * order and children taking the next ones. playTurn returns each being's move by id. The energy
 * checks trace World's rules: eating takes at most a tenth of the eater's mass, a birth halves the
 * parent's energy, and an attack costs a fifth of the attacker's mass.
 */
package quametix.beings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import quametix.bi.Event;
import quametix.bi.EventKind;
import quametix.bi.Location;
import quametix.bi.World;

/**
 * One test for each job: the stand-in host plays a small map with the beings, as the real host
 * joins them.
 */
public class JobsTest {
    /**
     * Prefixes of a being line; each use appends "X Y ENERGY", so LIFE + "1 1 5" places a Life at
     * (1,1) with energy 5.
     */
    static final String LIFE = "being quametix.beings.Life ";
    static final String ANATOL = "being quametix.beings.Anatol ";

    static World world(String... lines) throws ReflectiveOperationException {
        return new World(Arrays.asList(lines));
    }

    /**
     * The cast is also used for Anatol beings, which the tests read as Life; it yields null once
     * the being has died, since getBeing returns null for a removed id.
     */
    static Life life(World world, int id) {
        return (Life) world.getBeing(id);
    }

    @Test
    public void gameStartGivesEachClassAFreshBrainWithItsBeings() throws Exception {
        // Ids follow line order: Life 1, Anatol 2, Life 3. The two Lifes share one brain, so its
        // totals are 2 lives and 2 × 17 = 34 mass, while the Anatol's brain counts only its own
        // 100.
        World w = world("size 7 5", LIFE + "1 1 5", ANATOL + "4 4 20", LIFE + "2 2 5");
        Life life = life(w, 1);
        Life anatol = life(w, 2);
        Brain brain = life.getBrain();
        assertTrue(anatol.getBrain() instanceof NewLifeBrain);
        assertEquals(7, brain.getTopology().getWidth());
        assertEquals(5, anatol.getBrain().getTopology().getHeight());
        assertEquals("Life", life.getOwnerName());
        assertEquals("C4", anatol.getOwnerName());

        assertEquals(2, brain.totalLifes);
        assertEquals(34, brain.totalMass);
        assertEquals(1, anatol.getBrain().totalLifes);
        assertEquals(100, anatol.getBrain().totalMass);
        // Life 3 is stored under its id in allLifes and under number 1 in allLifesByNumber, the
        // first Life having number 0, as deadLifeLeavesItsBrainAndCell also expects.
        assertSame(life(w, 3), brain.allLifes.get(3));
        assertSame(life(w, 3), brain.allLifesByNumber.get(1));
        assertEquals(17f, life.getMass(), 0f);
        assertEquals(10f, life.getSpeed(), 0f);
        assertEquals(100f, anatol.getMass(), 0f);
        assertEquals(new Location(1, 1), life.getCurrentLocation());
        assertEquals(EventKind.ACTION_EAT, life.getAction().kind());
    }

    @Test
    public void turnRefreshesTheMapFromTheHost() throws Exception {
        // (2,2) holds 50 energy growing by 1, and its neighbours (3,2) and (1,1) have cells of
        // their own.
        World w = world("size 8 8", "cell 2 2 50 1 100", "cell 3 2 20 2 50", "cell 1 1 5 0.5 10",
                LIFE + "2 2 5", ANATOL + "2 2 5");
        w.playTurn();
        WeightedTopology topology = life(w, 1).getBrain().getTopology();
        WeightedLocation here = topology.getSpace()[2][2];
        assertEquals(50f, here.getEnergy(), 0f);
        assertEquals(1f, here.getEnergyGrowthRate(), 0f);
        // Nine known cells: the being's own and the eight around it that getNeighbourInfo reports;
        // (5,5) is beyond that, so its slot stays null.
        assertEquals(9, topology.getKnownLocationsNumber());
        assertNull(topology.getSpace()[5][5]);
        assertEquals(Arrays.asList(topology.getSpace()[3][2], here, topology.getSpace()[1][1]),
                topology.getEnergyPoints());
        assertEquals(3, topology.getHiEnergyPointsCount());
        // The Anatol, mass 100, shares the cell with the Life of mass 17, which gives the enemy
        // and friendly masses.
        assertEquals(100f, here.getEnemyMass(), 0f);
        assertEquals(17f, here.getFriendlyMass(), 0f);
        assertTrue(here.getEnemies().containsKey(2));
    }

    @Test
    public void beingEatsTenPercentOfItsMass() throws Exception {
        World w = world("size 6 6", "cell 1 1 8 1 100", LIFE + "1 1 2");
        // World lets an eater take at most 0.1 × 17 = 1.7 and no more than the cell holds; the
        // cell's 8 covers both turns, so energy goes 2 → 3.7 → 5.4.
        assertEquals(EventKind.ACTION_EAT, w.playTurn().get(1).kind());
        assertEquals(EventKind.ACTION_EAT, w.playTurn().get(1).kind());
        assertEquals(2f + 1.7f + 1.7f, w.getEnergy(life(w, 1)), 0.001f);

        // eating as the default queues nothing, so the next turn decides afresh
        World idle = world("size 3 3", LIFE + "1 1 10");
        // No cell line names (1,1), so that cell holds 0 and eating adds nothing.
        idle.playTurn();
        assertEquals(EventKind.ACTION_EAT, idle.playTurn().get(1).kind());
        assertNull(life(idle, 1).getAction());
    }

    @Test
    public void ripeBeingGivesBirthToARegisteredChild() throws Exception {
        // Energy 15 makes the Life ripe at once; World halves the parent's energy, 15 / 2 = 7.5,
        // and gives that half to the child (id 2), whose mass is the 0.8 × 17 the parent asked for
        // in the BORN parameter.
        World w = world("size 6 6", "cell 1 1 5 1 10", LIFE + "1 1 15");
        Event born = w.playTurn().get(1);
        assertEquals(EventKind.ACTION_BORN, born.kind());
        Brain brain = life(w, 1).getBrain();
        assertEquals(2, brain.totalLifes);
        assertEquals(0.8f * 17f, brain.allLifes.get(2).getMass(), 0.001f);
        assertEquals(7.5f, w.getEnergy(life(w, 2)), 0.001f);
    }

    @Test
    public void fastStartGivesEnergyToOneThatThenGivesBirth() throws Exception {
        // Both Lifes share (2,2); after one turn of eating they hold 10 + 1.7 = 11.7 and 8 + 1.7 =
        // 9.7.
        World w = world("size 6 6", "cell 2 2 60 2 100", LIFE + "2 2 10", LIFE + "2 2 8");
        w.playTurn();
        // System.out is swapped for a buffer so the text World.log prints can be checked, and it
        // is restored in finally so a failing turn doesn't leave later tests printing into the
        // buffer.
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        Map<Integer, Event> moves;
        try {
            moves = w.playTurn();
        } finally {
            System.setOut(stdout);
        }
        Event give = moves.get(2);
        assertEquals(EventKind.ACTION_GIVE, give.kind());
        // For ACTION_GIVE, sender() carries the receiver, here Life 1.
        assertEquals(Integer.valueOf(1), give.sender());
        // Life 2 gives what it holds above 0.15 × 17 + 1: 9.7 − 2.55 − 1 = 6.15.
        assertEquals(9.7f - 0.15f * 17f - 1f, (Float) give.param(), 0.001f);
        assertEquals(EventKind.ACTION_EAT, moves.get(1).kind());
        assertTrue(printed.toString().contains("#1 log: got "));
        // Moves run in id order, so Life 1 first eats 1.7 and then receives 6.15: 11.7 + 1.7 +
        // 6.15 = 19.55.
        assertEquals(11.7f + 1.7f + 6.15f, w.getEnergy(life(w, 1)), 0.001f);
        // BornWithLower: the receiver is now ripe in the fast start
        assertEquals(EventKind.ACTION_BORN, w.playTurn().get(1).kind());
    }

    @Test
    public void beingMovesToFoodOrExplores() throws Exception {
        // (3,3) is one diagonal step from (2,2), so it is among World's reachable cells and the
        // move goes through.
        World food = world("size 10 10", "cell 3 3 50 1 100", LIFE + "2 2 5");
        food.playTurn();
        Event move = food.playTurn().get(1);
        assertEquals(EventKind.ACTION_MOVE_TO, move.kind());
        assertEquals(new Location(3, 3), move.param());
        assertEquals(new Location(3, 3), food.getLocation(life(food, 1)));

        // With no cell lines every count is 0, so the Life has no food and moves to explore; after
        // a move it has seen cells beyond its first nine.
        World empty = world("size 10 10", LIFE + "5 5 5");
        empty.playTurn();
        Event explore = empty.playTurn().get(1);
        assertEquals(EventKind.ACTION_MOVE_TO, explore.kind());
        empty.playTurn();
        assertTrue(life(empty, 1).getBrain().getTopology().getKnownLocationsNumber() > 9);

        // a life whose cell is not yet in the topology is refreshed before it decides
        Brain brain = life(empty, 1).getBrain();
        // Clearing the life's own entry and calling makeAction directly, outside playTurn, checks
        // that the brain fetches the cell again.
        Location at = life(empty, 1).getCurrentLocation();
        brain.getTopology().getSpace()[at.getX()][at.getY()] = null;
        brain.makeAction(life(empty, 1));
        // The location is read again in case makeAction changed the life's current location.
        at = life(empty, 1).getCurrentLocation();
        assertNotNull(brain.getTopology().getSpace()[at.getX()][at.getY()]);

        // the nearest unknown cell may be a ring's corner or the last row of its side
        WeightedTopology topology = new WeightedTopology(8, 8);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                if (!(x == 6 && y == 6) && !(x == 2 && y == 5)) {
                    topology.getSpace()[x][y] = new WeightedLocation(new Location(x, y), topology, 0, 0, 0);
                }
            }
        }
        // (6,6) and (2,5) both lie two steps from (4,4); a location in claimed is passed over, so
        // adding (6,6) leaves (2,5).
        HashSet<Location> claimed = new HashSet<Location>();
        assertEquals(new Location(6, 6), topology.getClosestUnexplored(new Location(4, 4), claimed));
        claimed.add(new Location(6, 6));
        assertEquals(new Location(2, 5), topology.getClosestUnexplored(new Location(4, 4), claimed));
    }

    @Test
    public void lifeAndAnatolAttackEachOther() throws Exception {
        // Ids: Life 1 at (2,2), Life 2 at (3,3), Anatol 3 at (3,3); (3,3) is reachable from (2,2),
        // so Life 1 can move onto the Anatol and strike.
        World w = world("size 8 8", LIFE + "2 2 10", LIFE + "3 3 10", ANATOL + "3 3 50");
        Map<Integer, Event> moves = w.playTurn();
        // Event defines no equals, so moves are compared by toString.
        assertEquals(new Event(EventKind.ACTION_MOVE_ATTACK, 3).toString(), moves.get(1).toString());
        // the host's reachable cells hold the life's own, so canDistantAttack answers there too
        assertEquals(new Event(EventKind.ACTION_MOVE_ATTACK, 3).toString(), moves.get(2).toString());
        assertEquals(new Event(EventKind.ACTION_ATTACK, 2).toString(), moves.get(3).toString());
        // Each Life strikes for 0.2 × 17 = 3.4, so the Anatol loses 6.8 from its 50 before its own
        // move, which runs last in id order.
        assertEquals(50f - 2 * 3.4f, w.getEnergy(life(w, 3)), 0.001f);
        // The attackers are listed under the cell in the order their BEING_ATTACKED events
        // arrived, ids 1 then 2.
        assertEquals(Arrays.asList(1, 2),
                Arrays.asList(life(w, 3).getBrain().attackingEmemies.get(new Location(3, 3)).keySet().toArray()));
    }

    @Test
    public void armyFormsRecruitsLosesAnEaterAndFreesItsSoldiers() throws Exception {
        // The Anatols come first here, ids 1 to 6, so life(w, 1) and life(w, 2) are the two
        // Anatols on (4,4). Six Lifes of mass 17 sit on that nearly empty cell, and (9,9) offers
        // food.
        World w = world("size 12 12", "cell 4 4 0 0.1 1", "cell 9 9 40 1 60",
                ANATOL + "4 4 60", ANATOL + "4 4 20", ANATOL + "8 8 20", ANATOL + "9 9 20", ANATOL + "1 9 20",
                ANATOL + "9 1 20", LIFE + "4 4 1", LIFE + "4 4 1", LIFE + "4 4 1", LIFE + "4 4 1", LIFE + "4 4 1",
                LIFE + "4 4 1");
        w.playTurn();
        Brain brain = life(w, 1).getBrain();
        // The army is keyed by the target cell's WeightedLocation from this brain's topology.
        Army army = brain.armies.get(brain.getTopology().getSpace()[4][4]);
        assertNotNull(army);
        // both lives on the target cell are recruited, though they are at the same distance
        assertEquals(Arrays.asList(life(w, 1), life(w, 2)), army.getSoldiers());
        assertSame(army, life(w, 2).getArmy());

        // both soldiers leave to eat at (9,9), and their mass leaves the army with them
        w.playTurn();
        assertNull(life(w, 2).getArmy());
        assertTrue(army.getSoldiers().isEmpty());
        assertEquals(0f, army.getArmyMass(), 0f);

        // Two turns have been played; this plays six more, eight in all.
        for (int turn = 2; turn < 8; turn++) {
            w.playTurn();
        }
        assertTrue(brain.armies.isEmpty());
        assertNull(life(w, 1).getArmy());
    }

    @Test
    public void deadLifeLeavesItsBrainAndCell() throws Exception {
        // The Anatol, id 3, shares (1,1) with Life 1 and strikes for 0.2 × 100 = 20 against energy
        // 5; energy below 0 makes World send BEING_DEAD and remove the being.
        World w = world("size 8 8", LIFE + "1 1 5", LIFE + "5 5 5", ANATOL + "1 1 50");
        w.playTurn();
        assertNull(w.getBeing(1));
        Brain brain = life(w, 2).getBrain();
        // One Life is left, so the totals drop to 1 life and 17 mass; the dead Life was number 0.
        assertEquals(1, brain.totalLifes);
        assertEquals(17, brain.totalMass);
        assertFalse(brain.allLifes.containsKey(1));
        assertFalse(brain.allLifesByNumber.containsKey(0));
        WeightedLocation cell = brain.getTopology().getSpace()[1][1];
        assertEquals(0f, cell.getFriendlyMass(), 0f);
        // the pre-friendly mass drops by the dead life's mass once, not twice
        assertEquals(0f, cell.getPreFriendlyMass(), 0f);
    }

    @Test
    public void mapQueriesOnATopologyAGameBuilt() throws Exception {
        World w = world("size 8 8", "cell 3 2 20 2 50", "cell 1 1 5 0.5 10", LIFE + "2 2 5");
        w.playTurn();
        Life life = life(w, 1);
        WeightedTopology topology = life.getBrain().getTopology();
        Location here = new Location(2, 2);

        // After one turn the Life knows only the 3 × 3 square around (2,2), so the nearest unknown
        // cell is two steps away.
        Location unknown = topology.GetNearestUnknown(here);
        assertEquals(2f, topology.distance(here, unknown), 0f);
        assertFalse(topology.contains(unknown));
        assertTrue(topology.contains(here));
        // (8,0) lies outside the 8-wide field, whose x runs from 0 to 7.
        assertFalse(topology.contains(new Location(8, 0)));

        List<Location> around = Arrays.asList(topology.GetNeighbourLocations(here));
        // The 5 × 5 square around (2,2) less its centre gives 25 − 1 = 24 cells, reaching the
        // corners (0,0) and (4,4).
        assertEquals(24, around.size());
        assertFalse(around.contains(here));
        assertTrue(around.contains(new Location(0, 0)) && around.contains(new Location(4, 4)));

        // After a turn's growth (3,2) holds 20 + 2 = 22 against 5 + 0.5 = 5.5 at (1,1), so it is
        // the richest neighbour.
        assertEquals(new Location(3, 2), Life.findMaxNeighbourEnergyPoint(life.getNeighbourPoints(), life).getLocation());
        // The same call answers 3 and then 6, so its result depends on earlier calls.
        assertEquals(3, topology.getHorizontalToControl(life, here));
        assertEquals(6, topology.getHorizontalToControl(life, here));
    }
}
