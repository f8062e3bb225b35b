/*
 * Keeps one being's map of a wrap-around grid world. Each cell of space stays null until
 * RefreshLocation first records it from a PointInfo, and the rest of the class treats null as
 * unexplored. On a first sighting, RefreshLocation updates the unexplored set, the per-row
 * explored counts, the known-cell counter and the sorted list of growing energy cells together,
 * then refreshes per-tick mass, enemy and energy readings. The weight, neighbour and search
 * methods index the grid with coordinates wrapped modulo width and height. getHorizontalToControl
 * hands rows out to scouts using horizontalScouts and the per-row explored counts.
 */
package quametix.beings;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.TreeMap;

import quametix.bi.Location;
import quametix.bi.PointInfo;

public class WeightedTopology {
	/**
	 * Indexed [x][y]; a null cell has not been observed yet.
	 */
	private WeightedLocation[][] space; // World view matrix
	/**
	 * One Location per cell, made once in the constructor; the weight and search methods use these
	 * objects as keys when checking locationsInProgress.
	 */
	private Location[][] locations;

	/**
	 * Cells with a positive growth rate, re-sorted by WeightedLocation's natural order after each
	 * insertion.
	 */
	private LinkedList<WeightedLocation> energyPoints = new LinkedList<WeightedLocation>();
	/**
	 * Counts first-seen cells whose growth rate is at least 0.5; only the setter can lower it.
	 */
	private int hiEnergyPointsCount=0;
	/**
	 * Number of scouts given each row by getHorizontalToControl; its length is height unless the
	 * setter replaces it.
	 */
	private Integer[] horizontalScouts;

	private HashSet<Location> unexplored = new HashSet<Location>();
	/**
	 * Maps row y to how many of its cells are known; a missing key means zero, and a count equal
	 * to width means the row is fully explored.
	 */
	private HashMap<Integer,Integer> exploredInHorisontale = new HashMap<Integer,Integer>();
	
	public HashMap<Integer, Integer> getExploredInHorisontale() {
		return exploredInHorisontale;
	}

	public void setExploredInHorisontale(HashMap<Integer, Integer> exploredInHorisontale) {
		this.exploredInHorisontale = exploredInHorisontale;
	}

	private int width;
	private int height;
	private int knownLocationsNumber = 0;

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}
	public int getKnownLocationsNumber() {
		return knownLocationsNumber;
	}

	public Integer[] getHorizontalScouts() {
		return horizontalScouts;
	}

	public void setHorizontalScouts(Integer[] horizontalScouts) {
		this.horizontalScouts = horizontalScouts;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getTotalLocations(){
		return width*height;
	}
	
	public WeightedTopology(int width, int height) {
		this.width = width;
		this.height = height;
		this.space = new WeightedLocation[width][height];
		this.horizontalScouts = new Integer[height];
		// Filled with zero so the unboxing comparisons in getHorizontalToControl never meet null.
		Arrays.fill(horizontalScouts, 0);
		locations= new Location[width][height];
		for(int i = 0; i< width; i++){
			for(int j = 0; j< height; j++){
				locations[i][j]=new Location(i,j);
				unexplored.add(locations[i][j]);
			}
		}
		
	}

	public LinkedList<WeightedLocation> getEnergyPoints() {
		return energyPoints;
	}

	public WeightedLocation[][] getSpace() {
		return space;
	}

	/**
	 * Returns the eight cells around location, row by row from y-1 to y+1 without the centre,
	 * wrapping at the edges; for width 10, x=0 gets its left column from x=9.
	 */
	public Location[] GetNeighbourCloseLocations(Location location) {
		int x = location.getX();
		int y = location.getY();
		int nX1 = (x - 1 + width) % width;
		int nY1 = (y - 1 + height) % height;
		int nX2 = (x + 1) % width;
		int nY2 = (y + 1) % height;
		Location[] result = new Location[] {new Location(nX1, nY1), new Location(x, nY1), new Location(nX2, nY1), new Location(nX1, y),
				new Location(nX2, y), new Location(nX1, nY2), new Location(x, nY2), new Location(nX2, nY2)
		};
		return result;
	}

	/**
	 * Returns the 24 cells of the 5x5 square centred on location, centre excluded, in row order.
	 * On grids narrower than five, wrapped coordinates can repeat: with width 3 and x=0, both x-2
	 * and x+1 map to column 1.
	 */
	public Location[] GetNeighbourLocations(Location location) {
		int x = location.getX();
		int y = location.getY();
		
		int nX1 = (x - 1 + width) % width;
		int nY1 = (y - 1 + height) % height;
		int nX2 = (x + 1) % width;
		int nY2 = (y + 1) % height;
		int nX3 = (x - 2 + width) % width;
		int nY3 = (y - 2 + height) % height;
		int nX4 = (x + 2) % width;
		int nY4 = (y + 2) % height;
		Location[] result = new Location[] { // List of neighbours coordinates
				new Location(nX3, nY3), new Location(nX1, nY3), new Location(x, nY3), new Location(nX2, nY3), new Location(nX4, nY3),
				new Location(nX3, nY1), new Location(nX1, nY1), new Location(x, nY1), new Location(nX2, nY1), new Location(nX4, nY1),
				new Location(nX3, y), new Location(nX1, y), new Location(nX2, y), new Location(nX4, y),
				new Location(nX3, nY2), new Location(nX1, nY2), new Location(x, nY2), new Location(nX2, nY2), new Location(nX4, nY2),
				new Location(nX3, nY4), new Location(nX1, nY4), new Location(x, nY4), new Location(nX2, nY4), new Location(nX4, nY4) };
		return result;
	}

	/**
	 * Scores a cell for a scout. A known or in-progress cell gets -1; any other cell starts at 100
	 * and loses 1 for each of its eight neighbours that is known or in progress, giving 92 to 100.
	 * It then gains 0.5 if its unwrapped x is smaller than the being's for even ids, or larger for
	 * odd ids, and loses a tenth of the wrapped distance. Example: three marked neighbours, odd
	 * id, larger x, distance 5 gives 100-3+0.5-0.5=97.
	 */
	public float calculateExplorationWeight(Location location, Life life, HashSet<Location> locationsInProgress) {
			int x = location.getX();
		int y = location.getY();
		int nX1 = (x - 1 + width) % width;
		int nY1 = (y - 1 + height) % height;
		int nX2 = (x + 1) % width;
		int nY2 = (y + 1) % height;
		float result = 100;	
		
		if ((space[x][y] != null)||locationsInProgress.contains(locations[x][y])){
			return -1f;
		}
		
		if ((space[nX1][nY1]!= null)||(locationsInProgress.contains(locations[nX1][nY1]))) result = result - 1;
		if ((space[x][nY1]!= null)||(locationsInProgress.contains(locations[x][nY1]))) result = result - 1;
		if ((space[nX2][nY1]!= null)||(locationsInProgress.contains(locations[nX2][nY1]))) result = result - 1;
		
		if ((space[nX1][y]!= null)||(locationsInProgress.contains(locations[nX1][y]))) result = result - 1;
		if ((space[nX2][y]!= null)||(locationsInProgress.contains(locations[nX2][y]))) result = result - 1;
		
		if ((space[nX1][nY2]!= null)||(locationsInProgress.contains(locations[nX1][nY2]))) result = result - 1;
		if ((space[x][nY2]!= null)||(locationsInProgress.contains(locations[x][nY2]))) result = result - 1;
		if ((space[nX2][nY2]!= null)||(locationsInProgress.contains(locations[nX2][nY2]))) result = result - 1;
		
		//disdribute scout on 1/2 horisontale
		if (x<life.getCurrentLocation().getX()) 
			result = result+( (life.getId()%2==0)? 0.5f:0f);
		if (x>life.getCurrentLocation().getX()) 
			result = result+((life.getId()%2==0)? 0f:0.5f);
		result = result - distance(life.getCurrentLocation(), location) / 10f;
		
		return result;
	}
	
	/**
	 * Like calculateExplorationWeight but with no early exit and no side or distance terms: the
	 * cell itself and each of its eight neighbours cost 1 when known or in progress, so the result
	 * runs from 91 to 100.
	 */
	public float calculateGoWeight(Location location, Life life, HashSet<Location> locationsInProgress) {
		int x = location.getX();
	int y = location.getY();
	int nX1 = (x - 1 + width) % width;
	int nY1 = (y - 1 + height) % height;
	int nX2 = (x + 1) % width;
	int nY2 = (y + 1) % height;
	float result = 100;	
	
	if ((space[x][y] != null)||locationsInProgress.contains(locations[x][y])){
		result = result-1;
	}
	if ((space[nX1][nY1] != null)||(locationsInProgress.contains(locations[nX1][nY1]))) result = result - 1;
	if ((space[x][nY1] != null)||(locationsInProgress.contains(locations[x][nY1]))) result = result - 1;
	if ((space[nX2][nY1] != null)||(locationsInProgress.contains(locations[nX2][nY1]))) result = result - 1;
	if ((space[nX1][y] != null)||(locationsInProgress.contains(locations[nX1][y]))) result = result - 1;
	if ((space[nX2][y] != null)||(locationsInProgress.contains(locations[nX2][y]))) result = result - 1;
	if ((space[nX1][nY2] != null)||(locationsInProgress.contains(locations[nX1][nY2]))) result = result - 1;
	if ((space[x][nY2] != null)||(locationsInProgress.contains(locations[x][nY2]))) result = result - 1;
	if ((space[nX2][nY2] != null)||(locationsInProgress.contains(locations[nX2][nY2]))) result = result - 1;
	return result;
}
	
	/**
	 * Scans the whole grid and returns a new Location for the unknown cell nearest by distance, or
	 * null when every cell is known; the strict comparison keeps the first cell found in x-then-y
	 * order on ties.
	 */
	public synchronized Location GetNearestUnknown(Location currentLocation) {
		float nearestDistance = Integer.MAX_VALUE;
		Location nearestLocation = null;
		for (int i = 0; i < space.length; i++) {
			for (int j = 0; j < space[i].length; j++) {
				if (space[i][j] == null) {
					Location extLocation = new Location(i, j);
					float nextDistance = this.distance(extLocation, currentLocation);
					if (nearestDistance > nextDistance) {
						nearestDistance = nextDistance;
						nearestLocation = extLocation;
					}
				}
			}
		}
		return nearestLocation;
	}

	/**
	 * Chebyshev distance on the wrapped grid, where each axis takes the shorter way round. Example
	 * with width 10: x=1 and x=9 give dx 8, then min(8,2)=2.
	 */
	public float distance(Location location1, Location location2) {
		float dx = Math.abs(location1.getX()-location2.getX());
		dx=Math.min(dx, width-dx);
		float dy = Math.abs(location1.getY()-location2.getY());
		dy=Math.min(dy, height-dy);
		return Math.max(dx, dy);
	}

	/**
	 * Records what the being sees at one point for the given tick and returns the stored cell.
	 */
	public synchronized WeightedLocation RefreshLocation(PointInfo point, Life life, int tick) {
		Location location = point.getLocation();
		int x = location.getX();
		int y = location.getY();
		float energy = point.getCount(life);
		float energySpeed = point.getGrowthRate(life);
		// First sighting: create the cell and update each counter and collection that tracks known
		// cells, so each of them changes once per cell.
		if (space[x][y] == null) {
			WeightedLocation weightedLocation = new WeightedLocation(location, this, energy, energySpeed, point.getMaxCount(life));
			if (energySpeed>= 0.5f) hiEnergyPointsCount++;
			unexplored.remove(location);
			if(energySpeed>0){
				energyPoints.add(weightedLocation);
				Collections.sort(energyPoints);
			}
			space[x][y] = weightedLocation;
			knownLocationsNumber++;
			Integer horisontaleExplored =exploredInHorisontale.get(y); 
			if (horisontaleExplored==null) horisontaleExplored=0;
			exploredInHorisontale.put(y, horisontaleExplored+1);
		}
		
		// Mass and enemy data are rebuilt at most once per tick for the cell the being stands on.
		// For any other cell lastVisited is not advanced, so this block runs again on every call.
		if (space[x][y].getLastVisited()<tick) {
			space[x][y].setLife(life);
			
			// Saves the previous reading before the enemy mass may be recomputed.
			space[x][y].setPreEnemyMass(space[x][y].getEnemyMass());
			TreeMap<Integer,Float> enemies = new TreeMap<Integer,Float>(); 
			Integer[] entities =point.getEntities(life, null);
			// Friendly mass restarts from the being's own mass; other friendly entities are added
			// below.
			space[x][y].setFriendlyMass(life.getMass());
			// Entities are counted only when the being stands on this cell. Otherwise the enemy
			// mass keeps its old value, while the enemies map is still replaced by an empty one.
			if (entities!=null&&life.getCurrentLocation().equals(space[x][y].getLocation())){
				space[x][y].setEnemyMass(0);
				for (int i = 0; i < entities.length; i++) {
					// A null id skips every entity; the being's own id is skipped as well.
					if (life.getId()==null||entities[i].intValue()==life.getId().intValue()) continue;

					// An entity whose owner is not the same object as this being's boss handle
					// counts as an enemy; any other entity adds to friendly mass.
					if (life.getBossHandle()!=life.getBeingInterface().getOwner(life, entities[i])) {
						//united units must quickly get rid of all other units
						float enemyMass = life.getBeingInterface().getMass(life,entities[i]);
						float addWeight=enemyMass*Life.ATTACK_KOEF;
						// An id already in the map is overwritten only when its stored weight is
						// below 15% of the entity's mass.
						if (!enemies.containsKey(entities[i]) ||enemies.get(entities[i])<enemyMass*0.15f) {
							enemies.put(entities[i], addWeight);
						}
						space[x][y].setEnemyMass(space[x][y].getEnemyMass()+enemyMass);
					} else {
						float enemyMass = life.getBeingInterface().getMass(life,entities[i]);
						space[x][y].setFriendlyMass(space[x][y].getFriendlyMass()+enemyMass);
					}
					
				}
			}
			
			space[x][y].setEnemies(enemies);
		}
		// Energy is refreshed on every call, even within the same tick.
		space[x][y].setEnergy(energy);
		
		if (space[x][y].getLastVisited()<tick) {
			space[x][y].setPreEnergyEatSpeed(space[x][y].getEnergyEatSpeed());
			space[x][y].setPreFriendlyMass(space[x][y].getFriendlyMass());
			// Eat speed restarts at zero for the new tick after its old value has been saved.
			space[x][y].setEnergyEatSpeed(0);
			if (life.getCurrentLocation().equals(space[x][y].getLocation())) space[x][y].setLastVisited(tick);
		}
		
		return space[x][y];
	}
	
	public HashSet<Location> getUnexplored() {
		return unexplored;
	}
	public int getKnownRegularNum(){
		return energyPoints.size();
	}
		
	/**
	 * Unlike the other methods, this one does not wrap coordinates: anything outside the grid is
	 * reported as unknown.
	 */
	public synchronized boolean contains(Location dest){
		int x = dest.getX();
		int y = dest.getY();
		if (x<0 || x>=width || y<0 || y>=height) return false;
		return space[dest.getX()][dest.getY()]!=null;
	}

	/**
	 * Picks a row for a scout. It keeps the being's current row while that row is set and not
	 * fully known, without counting the scout again in horizontalScouts.
	 */
	public synchronized int getHorizontalToControl(Life life, Location currentLocation) {
		int bestHorisontale=currentLocation.getY();
		int fewestScouts=1000;
		int y = currentLocation.getY();
		//first, check if current scout has any work to do
		
		if (life.getHorizontaleToControl()>-1 && 
				(exploredInHorisontale.get(life.getHorizontaleToControl())==null 
				|| exploredInHorisontale.get(life.getHorizontaleToControl())<width)
		) return life.getHorizontaleToControl();
		
		//try to carefully distribute
		int startY = (y+3-(y%3)+height)%height;
		// startY is the next multiple of three above y, wrapped, so y=4 gives 6. With height 20, i
		// takes 0, 3, 6 and 9, which checks rows 6, 6, 9, 3, 12, 0, 15 and 17 in that order. The
		// first unfinished row with no scout is reserved and returned at once.
		for (int i = 0; i < horizontalScouts.length/2; i=i+3) {
			int nextHorizontale = (startY+i+height)%height;
			int prevHorizontale = (startY-i+height)%height;
			if (horizontalScouts[nextHorizontale]<1 && (exploredInHorisontale.get(nextHorizontale)==null?0:exploredInHorisontale.get(nextHorizontale))<width) {
				horizontalScouts[nextHorizontale]++;
				return nextHorizontale;
			}
			
			if (horizontalScouts[prevHorizontale]<1 && (exploredInHorisontale.get(prevHorizontale)==null?0:exploredInHorisontale.get(prevHorizontale))<width){
				horizontalScouts[prevHorizontale]++;
				return prevHorizontale;
			}
			
			// Otherwise the loop remembers the unfinished row with the fewest scouts, keeping the
			// earlier row on ties.
			if (horizontalScouts[nextHorizontale]<fewestScouts && (exploredInHorisontale.get(nextHorizontale)==null?0:exploredInHorisontale.get(nextHorizontale))<width){
				bestHorisontale=nextHorizontale;
				fewestScouts=horizontalScouts[nextHorizontale];
			}
			if (horizontalScouts[prevHorizontale]<fewestScouts && (exploredInHorisontale.get(prevHorizontale)==null?0:exploredInHorisontale.get(prevHorizontale))<width){
				bestHorisontale=prevHorizontale;
				fewestScouts=horizontalScouts[prevHorizontale];
			}
		}
		//all reserved
		horizontalScouts[bestHorisontale]++;
		// Reached when no row had zero scouts. bestHorisontale is then the least-scouted
		// unfinished row, or the being's own row if none was unfinished, and its count has just
		// been raised.
		return bestHorisontale;
	}

	/**
	 * Searches square rings of radius 2 up to width/2-1 around location, top and bottom edges
	 * first, then the side columns. It returns the first cached Location whose cell is unknown and
	 * not in locationsInProgress, so cells at distance 0 or 1 are never returned. The result is
	 * null when unexplored is empty or no cell qualifies. halfHalfZone stays 0, so the rings are
	 * plain squares.
	 */
	public Location getClosestUnexplored(Location location, HashSet<Location> locationsInProgress) {
		if (unexplored.size()<1) return null;
		WeightedLocation intLoc=null;
		Location loc=null;
		int halfHalfZone=0;
		int x=location.getX();
		int y=location.getY();
		for (int i = 2; i < width/2; i++) {
			// upper and lower edges of the ring
			for (int j = x-i; j <= x+i; j++) {
				// floorMod keeps the row index in range for any offset: for y=0 and i=2 on height
				// 10, the top edge is row 8.
				intLoc=space[(j+width)%width][Math.floorMod(y-i-halfHalfZone, height)];
				if (intLoc==null) {
					loc=locations[(j+width)%width][Math.floorMod(y-i-halfHalfZone, height)];
					if (!locationsInProgress.contains(loc)) return loc;
				}
				intLoc=space[(j+width)%width][(y+i+halfHalfZone+height)%height];
				if (intLoc==null) {
					loc=locations[(j+width)%width][(y+i+halfHalfZone+height)%height];
					if (!locationsInProgress.contains(loc)) return loc;
				}
			}
			// left and right edges of the ring
			for (int k = (y-i-halfHalfZone+1); k <= (y+i+halfHalfZone-1); k++) {
				// The side loop leaves out the corner rows that the edge loop already covered.
				intLoc=space[(x-i+width)%width][Math.floorMod(k, height)];
				if (intLoc==null) {
					loc=locations[(x-i+width)%width][Math.floorMod(k, height)];
					if (!locationsInProgress.contains(loc)) return loc;
				}
				intLoc=space[(x+i+width)%width][Math.floorMod(k, height)];
				if (intLoc==null) {
					loc=locations[(x+i+width)%width][Math.floorMod(k, height)];
					if (!locationsInProgress.contains(loc)) return loc;
				}
			}
		}
		return null;
	}

	public int getHiEnergyPointsCount() {
		return hiEnergyPointsCount;
	}

	public void setHiEnergyPointsCount(int hiEnergyPointsCount) {
		this.hiEnergyPointsCount = hiEnergyPointsCount;
	}
	
	
}
