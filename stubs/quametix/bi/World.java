/*
 * Plays a game from map lines. The constructor parses the size, cell and being lines, reinits each
 * being class once, and then registers each being through born, which numbers it from 1 and sends
 * it BEING_BORN. playTurn first collects every living being's move, then carries the moves out in
 * ascending id order, skipping any being killed earlier that turn, and finally grows each cell up
 * to its max. Beings query it back through BeingInterface during makeTurn and processEvent, and
 * each move and sent event is printed to standard output.
 */
package quametix.bi;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Stand-in for the host game engine, which can't be had here: it plays a game of beings on a map
 * file so that they can run. The field is a torus; each turn every living being is asked for its
 * move, the moves are carried out in id order, and then the cells grow.
 */
public class World implements BeingInterface {

    /** A living being as the host keeps it. */
    private static class Body {
        final Being being;
        final Object owner;
        final float mass;
        float energy;
        Location location;

        Body(Being being, Object owner, BeingParams params, float energy, Location location) {
            this.being = being;
            this.owner = owner;
            this.mass = params.M;
            this.energy = energy;
            this.location = location;
        }
    }

    private final int width;
    private final int height;
    private final float[][] count;
    private final float[][] growth;
    private final float[][] max;
    private final TreeMap<Integer, Body> bodies = new TreeMap<Integer, Body>();
    private final Map<Being, Integer> ids = new IdentityHashMap<Being, Integer>();
    private final Set<Object> owners = new LinkedHashSet<Object>();
    private int turn = 0;
    private int nextId = 1;

    /**
     * Reads the map's lines: "size W H" first, then "cell X Y COUNT GROWTH MAX" and
     * "being CLASS X Y ENERGY". Each class is made once and reinit before any being is born.
     */
    public World(List<String> lines) throws ReflectiveOperationException {
        List<String[]> beings = new ArrayList<String[]>();
        Set<Class<?>> types = new LinkedHashSet<Class<?>>();
        int w = 0, h = 0;
        float[][] c = null, g = null, m = null;
        for (String line : lines) {
            String[] f = line.trim().split("\\s+");
            if (f[0].isEmpty() || f[0].startsWith("#")) {
                continue;
            }
            if (f[0].equals("size")) {
                w = Integer.parseInt(f[1]);
                h = Integer.parseInt(f[2]);
                c = new float[w][h];
                g = new float[w][h];
                m = new float[w][h];
            } else if (f[0].equals("cell")) {
                int x = Integer.parseInt(f[1]), y = Integer.parseInt(f[2]);
                c[x][y] = Float.parseFloat(f[3]);
                g[x][y] = Float.parseFloat(f[4]);
                m[x][y] = Float.parseFloat(f[5]);
            } else if (f[0].equals("being")) {
                beings.add(f);
                types.add(Class.forName(f[1]));
            } else {
                throw new IllegalArgumentException("unknown map line: " + line);
            }
        }
        width = w;
        height = h;
        count = c;
        growth = g;
        max = m;
        Constants.setSize(width, height);
        for (Class<?> type : types) {
            ((Being) type.getDeclaredConstructor().newInstance()).reinit(new UserGameInfo());
        }
        for (String[] f : beings) {
            Being being = (Being) Class.forName(f[1]).getDeclaredConstructor().newInstance();
            born(being, being.getOwnerName(), being.getParams(), Float.parseFloat(f[4]),
                    new Location(Integer.parseInt(f[2]), Integer.parseInt(f[3])));
        }
    }

    private void born(Being being, Object owner, BeingParams params, float energy, Location at) {
        int id = nextId++;
        bodies.put(id, new Body(being, owner, params, energy, at));
        ids.put(being, id);
        owners.add(owner);
        send(id, new Event(EventKind.BEING_BORN, params));
    }

    private void send(Integer id, Event event) {
        System.out.println("turn " + turn + " #" + id + " <- " + event);
        bodies.get(id).being.processEvent(this, event);
    }

    /**
     * Plays one turn and returns the move each being asked for, by id.
     */
    public Map<Integer, Event> playTurn() throws ReflectiveOperationException {
        Map<Integer, Event> moves = new LinkedHashMap<Integer, Event>();
        for (Map.Entry<Integer, Body> e : bodies.entrySet()) {
            Body b = e.getValue();
            Event move = b.being.makeTurn(this);
            System.out.println("turn " + turn + " #" + e.getKey() + " " + b.being.getName() + " " + b.location
                    + " mass " + b.mass + " energy " + b.energy + ": " + move);
            moves.put(e.getKey(), move);
        }
        for (Map.Entry<Integer, Event> e : moves.entrySet()) {
            Body b = bodies.get(e.getKey());
            if (b != null) {
                carryOut(e.getKey(), b, e.getValue());
            }
        }
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                count[x][y] = Math.min(count[x][y] + growth[x][y], max[x][y]);
            }
        }
        turn++;
        return moves;
    }

    private void carryOut(Integer id, Body b, Event move) throws ReflectiveOperationException {
        switch (move.kind()) {
            case ACTION_EAT:
                int x = b.location.getX(), y = b.location.getY();
                float eaten = Math.min(Math.min(((Number) move.param()).floatValue(), 0.1f * b.mass), count[x][y]);
                count[x][y] -= eaten;
                b.energy += eaten;
                break;
            case ACTION_MOVE_TO:
                if (move.param() != null && reachable(b.location).contains(move.param())) {
                    b.location = (Location) move.param();
                }
                break;
            case ACTION_MOVE_ATTACK:
                Body target = bodies.get(move.param());
                if (target != null && reachable(b.location).contains(target.location)) {
                    b.location = target.location;
                    attack(id, b, (Integer) move.param());
                }
                break;
            case ACTION_ATTACK:
                attack(id, b, (Integer) move.param());
                break;
            case ACTION_BORN:
                b.energy /= 2;
                born(b.being.getClass().getDeclaredConstructor().newInstance(), b.owner, (BeingParams) move.param(),
                        b.energy, b.location);
                break;
            case ACTION_GIVE:
                Body receiver = bodies.get(move.sender());
                if (receiver != null) {
                    float amount = Math.min(((Number) move.param()).floatValue(), b.energy);
                    b.energy -= amount;
                    receiver.energy += amount;
                    send(move.sender(), new Event(EventKind.BEING_ENERGY_GIVEN, id, amount));
                }
                break;
            default:
                break;
        }
    }

    private void attack(Integer id, Body attacker, Integer targetId) {
        Body target = bodies.get(targetId);
        if (target == null || !target.location.equals(attacker.location)) {
            return;
        }
        float damage = 0.2f * attacker.mass;
        target.energy -= damage;
        send(targetId, new Event(EventKind.BEING_ATTACKED, id, damage));
        if (target.energy < 0) {
            send(targetId, new Event(EventKind.BEING_DEAD, null));
            bodies.remove(targetId);
        }
    }

    /** The cell itself and the 8 around it, wrapping at the edges. */
    private List<Location> reachable(Location at) {
        List<Location> result = new ArrayList<Location>();
        for (int dy = -1; dy <= 1; dy++) {
            for (int dx = -1; dx <= 1; dx++) {
                result.add(new Location(Math.floorMod(at.getX() + dx, width), Math.floorMod(at.getY() + dy, height)));
            }
        }
        return result;
    }

    /** The living being with this id, or null. */
    public Being getBeing(Integer id) {
        Body b = bodies.get(id);
        return b == null ? null : b.being;
    }

    float count(Location at) {
        return count[at.getX()][at.getY()];
    }

    float growth(Location at) {
        return growth[at.getX()][at.getY()];
    }

    float maxCount(Location at) {
        return max[at.getX()][at.getY()];
    }

    Integer[] entities(Location at, Object owner) {
        List<Integer> result = new ArrayList<Integer>();
        for (Map.Entry<Integer, Body> e : bodies.entrySet()) {
            if (e.getValue().location.equals(at) && (owner == null || e.getValue().owner == owner)) {
                result.add(e.getKey());
            }
        }
        return result.toArray(new Integer[0]);
    }

    public int getTurnsCount() {
        return turn;
    }

    public Integer getId(Being being) {
        return ids.get(being);
    }

    public Location getLocation(Being being) {
        return bodies.get(ids.get(being)).location;
    }

    public PointInfo getPointInfo(Being being) {
        return new PointInfo(this, getLocation(being));
    }

    public List<PointInfo> getNeighbourInfo(Being being) {
        List<PointInfo> result = new ArrayList<PointInfo>();
        for (Location at : getReachableLocations(being)) {
            if (!at.equals(getLocation(being))) {
                result.add(new PointInfo(this, at));
            }
        }
        return result;
    }

    public List<Location> getReachableLocations(Being being) {
        return reachable(getLocation(being));
    }

    public float getEnergy(Being being) {
        return bodies.get(ids.get(being)).energy;
    }

    public float getMass(Being being, Integer id) {
        Body b = bodies.get(id);
        return b == null ? 0f : b.mass;
    }

    public Object getOwner(Being being, Integer id) {
        Body b = bodies.get(id);
        return b == null ? null : b.owner;
    }

    public void log(Being being, String text) {
        System.out.println("turn " + turn + " #" + ids.get(being) + " log: " + text);
    }

    /**
     * Plays the map file args[0] for args[1] turns, then prints each owner's living beings and
     * their total mass.
     */
    public static void main(String[] args) throws Exception {
        World world = new World(Files.readAllLines(Paths.get(args[0])));
        int turns = Integer.parseInt(args[1]);
        for (int i = 0; i < turns; i++) {
            world.playTurn();
        }
        for (Object owner : world.owners) {
            int living = 0;
            float mass = 0;
            for (Body b : world.bodies.values()) {
                if (b.owner == owner) {
                    living++;
                    mass += b.mass;
                }
            }
            System.out.println(owner + ": " + living + " living, total mass " + mass);
        }
    }
}
