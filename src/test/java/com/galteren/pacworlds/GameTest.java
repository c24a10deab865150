/*
 * Drives the whole game through GameDriver. Every test starts with its own preferences name and
 * the file deleted, reaches the start screen, and then taps fixed pixel points of the 800×480
 * window to get through screens and dialogs. It then checks fields of MyGdxGame and its Game, and
 * the lines DesktopLauncher logs. A level is won by emptying Game.points and running frames on the
 * wall clock. A second GameDriver under the same name restarts the game on the file the first one
 * left, so preferences can be checked across starts.
 */
package com.galteren.pacworlds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doThrow;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;

/** The game's levels, screens and dialogs, driven through MyGdxGame as DesktopLauncher creates it, with taps at its hit boxes. */
public class GameTest {

	/** Play, then a galaxy in the galaxy dialog. */
	static void play(GameDriver d, int galaxy) {
		// (600,205) is the Play button on the start screen, and the galaxy dialog must open before
		// a row can be picked.
		d.tapAt(600, 205);
		assertTrue(d.game.ask_galaxy);
		// The y of galaxy n's row in the dialog is entry n of this table, and entry 0 is never
		// picked here.
		d.tapAt(260, new int[]{0, 100, 240, 390}[galaxy]);
	}

	/** Eats every dot, then waits out the win animation and the fireworks. */
	static void win(GameDriver d) throws InterruptedException {
		// With no dots left in the list, the level counts as cleared without steering the player.
		d.game.game.points.clear();
		// until gives up after 500 frames 20 ms apart, about 10 s. It stops once the mode leaves
		// "game" or the rating dialog opens, as it does after the tenth win.
		d.until(() -> !d.game.program_mode.equals("game") || d.game.ask_like);
	}

	@Test
	public void playStartsTheChosenGalaxysLevel() {
		// fresh deletes the preferences file first, so a level or galaxy saved by an earlier run
		// cannot change what Play starts.
		GameDriver d = GameDriver.fresh("play");
		play(d, 2);
		Game g = d.game.game;
		assertEquals("game", d.game.program_mode);
		assertEquals(2, g.current_galaxy);
		// The chosen galaxy is written to the preferences at once and read back as text.
		assertEquals("2", d.launcher.LoadPreference("current_galaxy", "int", ""));
		assertEquals(1, g.current_level);
		// This follows Levels for level 1: rows = min(11 + 2*((1-1)/6), 27) = 11 and cols = min(15
		// + 2*0, 39) = 15.
		assertEquals(11 * 15, g.map_rows * g.map_cols);
		assertEquals(g.points.size(), g.initial_dots);
		assertTrue(d.logged("AdsController: LogNormalGame"));
	}

	@Test
	public void randomGivesANewMazeOfTheChosenSizeEachGame() {
		GameDriver d = GameDriver.fresh("random");
		// (600,130) opens the random game's maze-size dialog, and (400,390) picks the size whose
		// rows are 25, entry 2 of Levels.RANDOM_SIZES.
		d.tapAt(600, 130);
		assertTrue(d.game.ask_maze_size);
		d.tapAt(400, 390);
		Game g = d.game.game;
		assertTrue(g.random_game_new);
		assertEquals(25, g.map_rows);
		int[][] first = g.map;
		// Setting after_ad_mode and calling NextLevel directly does what the posted call does
		// after a win, so the test does not have to play the level.
		d.game.after_ad_mode = "next_level_random";
		d.game.NextLevel();
		assertEquals(25, g.map_rows);
		// A random game uses an unseeded Random, so the second maze of the same size is expected
		// to differ.
		assertFalse(Arrays.deepEquals(first, g.map));
		assertTrue(d.logged("AdsController: LogRandomGame"));
	}

	@Test
	public void arrowKeysAndSwipesSteer() {
		GameDriver d = GameDriver.fresh("steer");
		play(d, 1);
		Game g = d.game.game;
		// Carving starts at (1,1) and its first step always opens (1,2) or (2,1). The test reads
		// the seeded level-1 map and steers whichever way is open.
		boolean right = g.map[1][2] == 0;
		d.game.keyDown(right ? Input.Keys.RIGHT : Input.Keys.DOWN);
		d.frames(10);
		// Ten frames of movement must take the player past 50 pixels on the axis it was sent
		// along, and eat at least one dot.
		assertTrue(right ? g.pacman.getX() > 50 : g.pacman.getY() > 50);
		assertTrue(g.points.size() < g.initial_dots);
		// A 100-pixel drag downwards queues a move in future_move, which the next drag to the left
		// replaces.
		d.drag(400, 200, 400, 300);
		assertEquals("BOTTOM", g.future_move);
		d.drag(400, 300, 300, 300);
		assertEquals("LEFT", g.future_move);
	}

	@Test
	public void winGoesThroughTheAdStandInToTheNextLevelAndSavesIt() throws InterruptedException {
		GameDriver d = GameDriver.fresh("win");
		play(d, 1);
		win(d);
		// The launcher logs the ad call and posts NextLevel instead of showing an ad, so the mode
		// stays "ad" until a frame runs the posted call.
		assertTrue(d.logged("AdsController: showInterstitialAd"));
		assertEquals("ad", d.game.program_mode);
		// frame runs the posted calls before render, so NextLevel runs here and saves and logs
		// level 2.
		d.frame();
		assertEquals("game", d.game.program_mode);
		assertEquals(2, d.game.game.current_level);
		assertEquals("2", d.launcher.LoadPreference("last_level", "int", ""));
		assertTrue(d.logged("AdsController: LogLevelUp 2"));

		d.game.last_time_show_ad = 0;  // the next win asks for an ad again, and the request fails
		// When postRunnable throws, showInterstitialAd fails before NextLevel is posted. The game
		// is still expected to reach level 3 by itself and not stay in "ad".
		doThrow(new IllegalStateException("no ad")).when(Gdx.app).postRunnable(any());
		d.game.game.points.clear();
		// The wait ends at level 3 or in "ad", and the asserts below tell the two apart.
		d.until(() -> d.game.game.current_level == 3 || d.game.program_mode.equals("ad"));
		assertEquals("game", d.game.program_mode);
		assertEquals(3, d.game.game.current_level);
	}

	@Test
	public void deathReplaysTheLevelFromItsStart() throws InterruptedException {
		GameDriver d = GameDriver.fresh("death");
		play(d, 1);
		Game g = d.game.game;
		// One dot is eaten first, so that the count check after the death shows the dots are put
		// back to initial_dots.
		g.points.remove(0);
		// A monster placed on the player's own coordinates catches it on the next frame.
		Monster m = new Monster(d.game, d.game.bmonster, d.game.bmonster_white, g.pacman, d.game.BLOCK_SIZE);
		m.setX(g.pacman.getX());
		m.setY(g.pacman.getY());
		g.monsters.add(m);
		d.frame();
		assertTrue(g.pacman.isDied());
		// The wait checks for a null pacman, so a frame without a player does not end it early.
		d.until(() -> g.pacman != null && !g.pacman.isDied());
		assertEquals(1, g.current_level);
		assertEquals(g.initial_dots, g.points.size());
		assertEquals("game", d.game.program_mode);
	}

	@Test
	public void backSavesTheLevelAndPlayContinuesItAfterARestart() {
		GameDriver d = GameDriver.fresh("save");
		play(d, 1);
		Game g = d.game.game;
		// These three dots and the one removed below make four eaten, the count checked after the
		// restart.
		for (int i = 0; i < 3; i++) g.points.remove(0);
		Point eaten = g.points.remove(0), kept = g.points.get(0);  // grass cells: one grass lives on with its dot eaten, the other was killed
		g.map[eaten.map_row][eaten.map_col] = g.map[kept.map_row][kept.map_col] = 200;
		g.grasses.add(new Grass(d.game, eaten.map_row, eaten.map_col));
		// A mine at pixel (250,250), 50 wide; start() begins the countdown, which is expected to
		// be restored at status 3.
		Mine mine = new Mine(d.game, d.game.bmine_green, d.game.bmine_red3, d.game.bmine_red2, d.game.bmine_red1, 5 * 50, 5 * 50, 50, -1);
		mine.start();
		g.mines.add(mine);
		// The top-left back button leaves the level with its state saved and level_saved set to
		// "1".
		d.tapAt(40, 40);
		assertEquals("start_screen", d.game.program_mode);
		assertEquals("1", d.launcher.LoadPreference("level_saved", "int", ""));

		// The constructor without fresh keeps the preferences file, so this is a restart onto the
		// saved level.
		GameDriver again = new GameDriver("save");
		play(again, 1);
		Game g2 = again.game.game;
		assertEquals(g.initial_dots - 4, g2.points.size());
		assertEquals(1, g2.grasses.size());
		assertEquals(eaten.map_row, g2.grasses.get(0).row);
		assertEquals(eaten.map_col, g2.grasses.get(0).col);
		assertEquals(3, g2.mines.get(0).status);
		// Adding 1.1 s of game time lets one step of the countdown pass on the next frame, so
		// status goes from 3 to 2.
		g2.time_in_game += 1_100_000_000L;  // the restored mine goes on counting down
		again.frame();
		assertEquals(2, g2.mines.get(0).status);
	}

	@Test
	public void lastLevelOfAGalaxyShowsTheWinScreenAndStartsAfresh() throws InterruptedException {
		GameDriver d = GameDriver.fresh("last");
		// Setting current_level before Play makes the galaxy start at level 27, treated here as
		// its last level.
		d.game.game.current_level = 27;
		play(d, 1);
		// The full dot count of level 27, compared when the galaxy is started again after the win
		// screen.
		int dots = d.game.game.initial_dots;
		d.game.game.points.remove(0);
		d.tapAt(40, 40);  // saved half-way, then continued
		play(d, 1);
		win(d);
		assertEquals("win", d.game.program_mode);
		d.frames(2);
		assertNotNull(d.game.animation);
		// The win screen's animation is loaded from salut.gif, which the driver records because it
		// logs every Gdx.files.internal path.
		assertTrue(d.game.animation.getKeyFrames().length > 1);
		assertTrue(d.files.contains("salut.gif"));
		d.tapAt(40, 40);
		assertEquals("start_screen", d.game.program_mode);
		// Leaving the win screen clears level_saved, so the next Play builds level 27 anew with
		// all its dots and not the half-eaten save.
		assertEquals("0", d.launcher.LoadPreference("level_saved", "int", ""));
		play(d, 1);
		assertEquals(27, d.game.game.current_level);
		assertEquals(dots, d.game.game.points.size());
	}

	@Test
	public void settingsAreKeptAcrossStartsAndRestartResetsTheLevels() {
		GameDriver d = GameDriver.fresh("settings");
		// Saving level 5 first leaves something for the restart to reset, so level 1 afterwards
		// proves the reset worked.
		d.game.game.current_level = 5;
		d.game.game.SaveResetCurrentLevel();
		d.tapAt(600, 50);
		assertEquals("settings", d.game.program_mode);
		d.tapAt(250, 145);  // music off
		d.tapAt(540, 230);  // difficulty: medium to expert
		d.tapAt(540, 230);  // and to novice
		d.tapAt(540, 320);  // restart the levels, with confirmation
		assertTrue(d.game.ask_restart);
		// (235,300) is "yes" in the restart confirmation.
		d.tapAt(235, 300);
		assertTrue(d.game.ask_restart_done);
		assertEquals(1, d.game.game.current_level);

		// A restart on the same file shows that music, difficulty and level were written to
		// preferences, not only kept in memory.
		GameDriver again = new GameDriver("settings");
		assertEquals("0", again.game.game.prefs.get("last_music"));
		assertEquals("0", again.game.game.prefs.get("last_difficulty"));
		assertEquals("1", again.game.game.prefs.get("last_level"));
		play(again, 1);
		assertEquals(45, again.game.game.monster_smart_level);  // novice monsters move at random more often
	}

	@Test
	public void musicFollowsTheTransitionTableAndTheSetting() {
		GameDriver d = GameDriver.fresh("music");
		play(d, 1);  // the first game frame starts a track: time_no_music starts nonzero
		int first = d.game.last_track_played;
		assertTrue(Arrays.stream(d.game.tracks_start).anyMatch(t -> t == first));
		// Forcing the last two tracks to 3 and 2, with time_no_music at 1, makes the next frame
		// pick a track; from this pair one of 6 to 9 is expected.
		d.game.last_track_played = 3;
		d.game.last_track_played_2 = 2;
		d.game.time_no_music = 1;
		d.frame();
		int next = d.game.last_track_played;
		assertTrue(Arrays.asList(6, 7, 8, 9).contains(next));

		// Music is turned off straight in the prefs map, and then no track may start:
		// last_track_played stays -1.
		d.game.game.prefs.put("last_music", "0");
		d.game.last_track_played = -1;
		d.game.time_no_music = 1;
		d.frame();
		assertEquals(-1, d.game.last_track_played);
	}

	@Test
	public void ratingDialogAfterTenWins() throws InterruptedException {
		GameDriver d = GameDriver.fresh("rating");
		// Nine earlier wins are stored, so this win is the tenth, which brings up the rating
		// dialog.
		d.launcher.SavePreference("9", "wins_count", "int");
		play(d, 1);
		win(d);
		assertTrue(d.game.ask_like);
		d.tapAt(670, 335);  // five stars
		assertEquals(5, d.game.like_set);
		d.tapAt(680, 435);  // OK
		assertTrue(d.logged("AdsController: LogUserRating 5"));
		// The tap after OK opens the store page and closes the dialog, and by then level 2 has
		// started.
		d.tapAt(600, 435);  // the store page
		assertTrue(d.logged("AdsController: OpenAppPage"));
		assertFalse(d.game.ask_like);
		assertEquals(2, d.game.game.current_level);
	}

	@Test
	public void exitDialogAndShareOnTheStartScreen() {
		GameDriver d = GameDriver.fresh("exit");
		// (80,310) on the start screen is Share.
		d.tapAt(80, 310);
		assertTrue(d.logged("AdsController: showShare"));
		// The top-left tap on the start screen opens the exit dialog. Each link in it closes the
		// dialog, so it is opened again before the second link.
		d.tapAt(50, 50);
		assertTrue(d.game.ask_exit);
		d.tapAt(170, 410);
		assertTrue(d.logged("AdsController: OpenNumbers65536"));
		d.tapAt(50, 50);
		d.tapAt(600, 410);
		assertTrue(d.logged("AdsController: OpenCrystalMines"));
		assertFalse(d.game.ask_exit);
	}

	@Test
	public void russianLocaleUsesTheRussianPicturesAndFont() {
		Locale locale = Locale.getDefault();
		// The locale is changed before the driver starts, because pictures and the font are picked
		// when the game is created. finally restores it for the tests that run later in the same
		// JVM.
		Locale.setDefault(new Locale("ru"));
		try {
			GameDriver d = GameDriver.fresh("russian");
			// The driver's files list holds every path passed to Gdx.files.internal, so this
			// proves which assets were loaded.
			assertTrue(d.files.contains("Roboto-Regular.ttf"));
			assertTrue(d.files.contains("btn_play_ru.png"));
			assertFalse(d.files.contains("btn_play.png"));
		} finally {
			Locale.setDefault(locale);
		}
	}
}
