package quametix.beings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static quametix.beings.JobsTest.LIFE;
import static quametix.beings.JobsTest.world;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

import quametix.bi.Event;
import quametix.bi.EventKind;
import quametix.bi.Location;
import quametix.bi.World;

/**
 * The rules the jobs rest on, and the slips that were mended. The slips on the pre-friendly mass
 * after a death and on the army's mass after a soldier leaves to eat are checked in JobsTest.
 */
public class RulesTest {

    @Test
    public void armyAttacksAndRecruitsAtItsThresholds() {
        WeightedLocation target = new WeightedLocation(new Location(1, 1), new WeightedTopology(4, 4), 0, 0, 0);
        Army army = new Army();
        army.setLocation(target);
        // The thresholds below are fractions of this army mass of 100.
        army.updateArmyMass(100f);

        target.setEnemyMass(80f);
        // An enemy of 80, 80% of the army, is not attacked, while 79 is.
        assertFalse(army.canAttack());
        assertTrue(army.needSoldier());
        target.setEnemyMass(79f);
        assertTrue(army.canAttack());
        assertTrue(army.needSoldier());
        target.setEnemyMass(70f);
        assertTrue(army.canAttack());
        // At 70 the army stops recruiting, though it still attacks.
        assertFalse(army.needSoldier());
    }

    @Test
    public void attackersGoToTheWeakestEnemyAndSpread() throws Exception {
        // the Anatol gives birth to a child of mass 80 beside its parent of mass 100
        World w = world("size 8 8", LIFE + "1 1 10", JobsTest.ANATOL + "5 5 90");
        // After one turn the Anatol is #2 and its child #3.
        w.playTurn();
        Life life = JobsTest.life(w, 1);
        WeightedLocation cell = life.getBrain().getTopology().getSpace()[1][1];
        TreeMap<Integer, Float> enemies = new TreeMap<Integer, Float>();
        enemies.put(2, 36f);
        enemies.put(3, 13f);
        cell.setEnemies(enemies);

        assertEquals(0, (int) cell.GetEnemyToAttakId(life, 1));
        // With 0 the weaker enemy, #3 at 13, is picked first. With 1 the answer is 0.
        assertEquals(3, (int) cell.GetEnemyToAttakId(life, 0));
        // the child's force is now under 15% of its mass, so the next attacker takes the parent
        assertEquals(2, (int) cell.GetEnemyToAttakId(life, 0));
        life.setEnergy(5f);
        // With its energy at 5 the life gets 0 from the same cell.
        assertEquals(0, (int) cell.GetEnemyToAttakId(life, 0));
    }

    @Test
    public void eatHelperKeepsAMarginOnSlowCells() {
        WeightedTopology topology = new WeightedTopology(4, 4);
        WeightedLocation fast = new WeightedLocation(new Location(0, 0), topology, 1f, 1f, 10f);
        WeightedLocation slow = new WeightedLocation(new Location(2, 2), topology, 1f, 0.2f, 10f);
        fast.setEnergyEatSpeed(0.3f);
        slow.setEnergyEatSpeed(0.3f);
        // The cell growing by 1 needs help until three eat at it, while the cell growing by 0.2
        // needs help only when none does.
        assertTrue(fast.NeedEnergyEatHelper(1));
        assertFalse(fast.NeedEnergyEatHelper(3));
        assertTrue(slow.NeedEnergyEatHelper(0));
        assertFalse(slow.NeedEnergyEatHelper(1));
    }

    @Test
    public void gameOnAFlatFieldRunsToItsEnd() throws Exception {
        World w = world("size 15 3", "cell 1 0 30 1 50", "cell 8 2 20 1 40", LIFE + "1 0 5", LIFE + "8 2 5",
                JobsTest.ANATOL + "12 1 50");
        for (int turn = 0; turn < 60; turn++) {
            w.playTurn();
        }
        // The game must play all 60 turns without throwing.
        assertEquals(60, w.getTurnsCount());
    }

    @Test
    public void fastStartDecidesForEveryLifeOfEqualEnergy() throws Exception {
        World w = world("size 6 6", "cell 2 2 60 2 100", LIFE + "2 2 5", LIFE + "2 2 5", LIFE + "2 2 5");
        w.playTurn();
        for (Map.Entry<Integer, Event> move : w.playTurn().entrySet()) {
            // The message names the life whose move is not eating.
            assertEquals("life " + move.getKey(), EventKind.ACTION_EAT, move.getValue().kind());
        }
    }
}
