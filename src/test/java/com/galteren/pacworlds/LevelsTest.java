/*
 * Tests Levels.LoadLevel on a MyGdxGame that DesktopLauncher builds without create(), reading back
 * Game's map, size, start cells and monster count. assertPlayable checks the border, the start
 * cells and, by breadth-first search from the player's start, that every open cell can be reached
 * and that the corridors loop. The other tests check that a level number gives the same maze each
 * time, that mazes and monster counts grow with the number, that only the teleport range gets one
 * teleport pair, and that random mazes follow the chosen size.
 */
package com.galteren.pacworlds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayDeque;
import java.util.Arrays;

import org.junit.Test;

/** Levels as Game.StartGame uses it: LoadLevel fills gp.game's map and start cells. */
public class LevelsTest {
	/**
	 * create() is never called: LoadLevel only fills arrays and fields, so no window, GL or files
	 * are needed.
	 */
	final MyGdxGame gp = new DesktopLauncher("levels-test", GameDriver.PREFS_FOLDER).game;
	final Game g = gp.game;

	private int[][] load(int level) {
		// PROXIMITY_SHOW_MONSTER is set to 3 first, so the check for 9 proves that LoadLevel
		// itself wrote it.
		g.PROXIMITY_SHOW_MONSTER = 3;
		gp.levels.LoadLevel(level);
		assertEquals(9, g.PROXIMITY_SHOW_MONSTER);
		assertEquals(g.map_rows, g.map.length);
		assertEquals(g.map_cols, g.map[0].length);
		return g.map;
	}

	/** Border all wall, both start cells open, every open cell reachable from the player's start. */
	private void assertPlayable(int[][] map) {
		// The border is checked first. Every border cell is a wall and is skipped below, so the
		// search never steps off the array.
		int rows = map.length, cols = map[0].length;
		for (int i = 0; i < rows; i++)
			for (int j = 0; j < cols; j++)
				if (i == 0 || j == 0 || i == rows - 1 || j == cols - 1) assertEquals(1, map[i][j]);
		assertEquals(0, map[g.map_packman_start_row][g.map_packman_start_col]);
		assertEquals(0, map[g.map_monster_start_row][g.map_monster_start_col]);
		boolean[][] seen = new boolean[rows][cols];
		ArrayDeque<int[]> queue = new ArrayDeque<>();
		queue.add(new int[]{g.map_packman_start_row, g.map_packman_start_col});
		seen[g.map_packman_start_row][g.map_packman_start_col] = true;
		// Each open pair is counted from both cells, so with E edges loops ends at 2E-1, and
		// loops/2 is E-1. The final check then needs E > open: for example, 10 open cells need at
		// least 11 edges, while a tree has 9.
		int loops = -1;  // edges beyond a tree make loops
		int open = 0;
		while (!queue.isEmpty()) {
			int[] c = queue.poll();
			open++;
			for (int[] s : new int[][]{{0, 1}, {1, 0}, {0, -1}, {-1, 0}}) {
				int i = c[0] + s[0], j = c[1] + s[1];
				if (map[i][j] == 1) continue;
				loops++;
				if (!seen[i][j]) {
					seen[i][j] = true;
					queue.add(new int[]{i, j});
				}
			}
		}
		for (int i = 0; i < rows; i++)
			for (int j = 0; j < cols; j++)
				assertTrue("open cell " + i + "," + j + " unreachable", map[i][j] == 1 || seen[i][j]);
		assertTrue("corridors make loops", loops / 2 - (open - 1) > 0);
	}

	@Test
	public void levelIsTheSameMazeEachCallAndPlayable() {
		// The first map is copied before the later loads, so every comparison sees its own array.
		int[][] first = copy(load(5));
		assertPlayable(first);
		assertTrue(Arrays.deepEquals(first, load(5)));
		// Levels 5 and 6 are both 11×17 by the size formulas, so they differ only through Random
		// seeded with the level number.
		assertFalse(Arrays.deepEquals(first, copy(load(6))));
	}

	@Test
	public void levelsGrowWithTheirNumber() {
		load(1);
		assertTrue(g.map_rows <= 15 && g.map_cols <= 21);
		int rows = g.map_rows, cols = g.map_cols, monsters = g.map_monsters_count_max;
		// By the formulas, level 27 is 19×27 with 5 monsters, level 40 is 23×33 with 6, and level
		// 47 is 25×37 with 7. Each is larger than level 1's 11×15 and has more than its 2
		// monsters.
		for (int level : new int[]{27, 40, 47}) {
			assertPlayable(load(level));
			assertTrue(g.map_rows * g.map_cols > rows * cols);
			assertTrue(g.map_monsters_count_max > monsters);
		}
	}

	@Test
	public void teleportLevelsCarryOnePair() {
		// placeTeleports writes code 30 into two dead ends, so a level in the range must hold two
		// cells with one code and any other level none.
		for (int level = 1; level <= 47; level++) {
			int[][] map = load(level);
			int teleports = 0, code = -1;
			for (int[] row : map)
				for (int cell : row)
					if (cell >= 30 && cell <= 39) {
						teleports++;
						assertTrue(code == -1 || code == cell);
						code = cell;
					}
			boolean range = level >= MyGdxGame.TELEPORT_RANGE_START && level <= MyGdxGame.TELEPORT_RANGE_END;
			assertEquals("level " + level, range ? 2 : 0, teleports);
		}
	}

	@Test
	public void randomMazesDifferAndFollowTheChosenSize() {
		// JUnit makes a new test object for each test, so this flag does not carry over to the
		// other tests.
		g.random_game_new = true;
		int previous = 0;
		for (int size = 0; size <= 2; size++) {
			gp.random_maze_size = size;
			int[][] first = copy(load(1));
			assertPlayable(first);
			// The areas must grow across the three sizes: 11×15 = 165, 17×25 = 425 and 25×37 =
			// 925.
			assertTrue(g.map_rows * g.map_cols > previous);
			previous = g.map_rows * g.map_cols;
			assertFalse(Arrays.deepEquals(first, load(1)));
		}
		gp.random_maze_size = 0;
		// A random game ignores the level number, so level 40 with size 0 is still 11×15.
		int[][] small = load(40);
		assertArrayEquals(new int[]{11, 15}, new int[]{small.length, small[0].length});
	}

	private static int[][] copy(int[][] map) {
		int[][] c = new int[map.length][];
		for (int i = 0; i < map.length; i++) c[i] = map[i].clone();
		return c;
	}
}
