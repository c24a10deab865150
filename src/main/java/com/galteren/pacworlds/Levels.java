package com.galteren.pacworlds;

import java.util.ArrayList;
import java.util.Random;

/**
 * Builds the maze of a level into gp.game: 1 is a wall, 0 an open cell with a dot, 30..39 a
 * teleport. Level n is the same maze at every call, larger and with more monsters as n grows; a
 * random game gets a new maze of the size chosen in gp.random_maze_size at every call.
 */
public class Levels
{
	MyGdxGame gp;

	static final int[][] RANDOM_SIZES = {{11, 15, 2}, {17, 25, 3}, {25, 37, 4}};  // rows, cols, monsters

	public Levels(MyGdxGame gp)
	{
		this.gp = gp;
	}

	public void LoadLevel(int level)
	{
		int rows, cols, monsters;
		Random rnd;
		if (gp.game.random_game_new) {
			int[] size = RANDOM_SIZES[gp.random_maze_size];
			rows = size[0];
			cols = size[1];
			monsters = size[2];
			rnd = new Random();
		} else {
			rows = Math.min(11 + 2 * ((level - 1) / 6), 27);
			cols = Math.min(15 + 2 * ((level - 1) / 4), 39);
			monsters = Math.min(2 + (level - 1) / 8, 7);
			rnd = new Random(level);
		}
		int[][] map = new int[rows][cols];
		for (int i = 0; i < rows; i++)
			for (int j = 0; j < cols; j++)
				map[i][j] = 1;
		carve(map, rnd);
		boolean teleport = !gp.game.random_game_new && level >= MyGdxGame.TELEPORT_RANGE_START && level <= MyGdxGame.TELEPORT_RANGE_END;
		if (teleport) placeTeleports(map);
		addLoops(map, rnd, rows * cols / 12);

		Game g = gp.game;
		g.map = map;
		g.map_rows = rows;
		g.map_cols = cols;
		g.map_packman_start_row = 1;
		g.map_packman_start_col = 1;
		g.map_monster_start_row = rows - 2;
		g.map_monster_start_col = cols - 2;
		g.map_monsters_count_max = monsters;
		g.PROXIMITY_SHOW_MONSTER = 9;
	}

	/** Depth-first maze on the odd cells: every open cell joined to (1,1) by one-cell corridors. */
	private void carve(int[][] map, Random rnd)
	{
		int[][] steps = {{0, 2}, {0, -2}, {2, 0}, {-2, 0}};
		ArrayList<int[]> stack = new ArrayList<>();
		map[1][1] = 0;
		stack.add(new int[]{1, 1});
		while (!stack.isEmpty()) {
			int[] c = stack.get(stack.size() - 1);
			ArrayList<int[]> next = new ArrayList<>();
			for (int[] s : steps) {
				int i = c[0] + s[0], j = c[1] + s[1];
				if (i > 0 && i < map.length - 1 && j > 0 && j < map[0].length - 1 && map[i][j] == 1)
					next.add(new int[]{i, j});
			}
			if (next.isEmpty()) {
				stack.remove(stack.size() - 1);
				continue;
			}
			int[] n = next.get(rnd.nextInt(next.size()));
			map[(c[0] + n[0]) / 2][(c[1] + n[1]) / 2] = 0;
			map[n[0]][n[1]] = 0;
			stack.add(n);
		}
	}

	/** Opens walls that stand between two open cells, so the corridors make loops. */
	private void addLoops(int[][] map, Random rnd, int count)
	{
		for (int tries = 0; count > 0 && tries < count * 50; tries++) {
			int i = 1 + rnd.nextInt(map.length - 2), j = 1 + rnd.nextInt(map[0].length - 2);
			if (map[i][j] != 1) continue;
			if ((i % 2 == 1 && map[i][j - 1] == 0 && map[i][j + 1] == 0) || (j % 2 == 1 && map[i - 1][j] == 0 && map[i + 1][j] == 0)) {
				map[i][j] = 0;
				count--;
			}
		}
	}

	/** One teleport pair, on the dead ends nearest the bottom-left and the top-right corners. */
	private void placeTeleports(int[][] map)
	{
		ArrayList<int[]> ends = new ArrayList<>();
		for (int i = 1; i < map.length - 1; i++)
			for (int j = 1; j < map[0].length - 1; j++) {
				if (map[i][j] != 0 || (i == 1 && j == 1) || (i == map.length - 2 && j == map[0].length - 2)) continue;
				int open = 0;
				if (map[i - 1][j] == 0) open++;
				if (map[i + 1][j] == 0) open++;
				if (map[i][j - 1] == 0) open++;
				if (map[i][j + 1] == 0) open++;
				if (open == 1) ends.add(new int[]{i, j});
			}
		int[] a = ends.get(0), b = ends.get(0);
		for (int[] e : ends) {
			if (e[0] - e[1] > a[0] - a[1]) a = e;
			if (e[1] - e[0] > b[1] - b[0]) b = e;
		}
		map[a[0]][a[1]] = 30;
		map[b[0]][b[1]] = 30;
	}
}
