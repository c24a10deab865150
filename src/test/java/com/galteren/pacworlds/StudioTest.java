/*
 * Tests the maze studio and the maze cloud end to end. Before each test a MazeCloudServer starts
 * on a free loopback port and its address goes into the mazes.url system property; after the test
 * it is stopped. The helpers find buttons by tag in the studio's lists and tap their centres,
 * build small mazes with the size tool, win them with swipes, and post JSON straight to the server
 * to add other users' mazes or read counts. Results are read from preferences through the
 * launcher, from Studio fields and from ShowMessage log lines.
 */
package com.galteren.pacworlds;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import org.junit.*;

/** The maze studio and the maze cloud, played through taps and swipes on a cloud stand-in. */
public class StudioTest {
	/**
	 * A second user id, long enough for the server's 16-character minimum seen in
	 * serverErrorIsShown. Mazes uploaded under it count as someone else's.
	 */
	static final String OTHER = "other-user-0123456789abcdef";
	/** An 8×6 maze, no ghosts, walls at row 2 columns 1-5: won by swiping R D L U R. */
	static final String CORRIDOR = "rows=6;cols=8;pac_i=1;pac_j=1;ghosts_i=4;ghosts_j=6;ghosts_count=0;map=1,1,1,1,1,1,1,1"
			+ "|1,0,0,0,0,0,0,1|1,1,1,1,1,1,0,1|1,0,0,0,0,0,0,1|1,0,0,0,0,0,0,1|1,1,1,1,1,1,1,1;";
	/**
	 * Asks for up to 20 mazes from the first one as OTHER, with no like actions; tests search its
	 * raw reply for counts and likes.
	 */
	static final String GET_MAZES = "{\"action\":\"get_mazes\",\"map_version\":\"2\",\"start_maze\":\"0\",\"maze_limit_count\":\"20\","
			+ "\"user_uid\":\"" + OTHER + "\",\"like_actions\":\"\"}";
	MazeCloudServer server;

	@Before
	public void startCloud() throws IOException {
		// Port 0 lets the system pick a free port, and getPort reports the one chosen.
		server = MazeCloudServer.start(0);  // a free loopback port
		System.setProperty("mazes.url", "http://127.0.0.1:" + server.getPort() + "/mazes.php");
	}

	@After
	public void stopCloud() { server.stop(); }

	@Test
	public void createAndSaveMaze() {
		GameDriver d = studio("studio-create");
		tapStudio(d, "create_maze");
		// The last assertion finds this wall in the saved text: after "map=", row 3 is the fourth
		// "|" part and column 3 the fourth comma-separated value.
		tapCell(d, 3, 3);  // the wall tool is selected in a new maze
		// The top-left back button saves the maze.
		d.tapAt(10, 10);  // back saves
		assertEquals("studio", d.game.program_mode);
		assertEquals("1", pref(d, "user_mazes_count"));
		assertEquals(1, d.game.studio.studio_user_mazes_count);
		assertEquals("1", pref(d, "user_maze_1").split("map=")[1].split("\\|")[3].split(",")[3]);
	}

	@Test
	public void resizeMaze() {
		GameDriver d = studio("studio-resize");
		buildMaze(d, 1, 1);
		// The saved text must match: a wall border row, four inner rows of "1,0,0,0,0,0,0,1|", and
		// a closing border row, with ghosts at (4,6) and a count of 0.
		assertTrue(pref(d, "user_maze_1"), pref(d, "user_maze_1").matches("rows=6;cols=8;pac_i=1;pac_j=1;ghosts_i=4;ghosts_j=6;"
				+ "ghosts_count=0;map=1,1,1,1,1,1,1,1\\|(1,0,0,0,0,0,0,1\\|){4}1,1,1,1,1,1,1,1;"));
	}

	@Test
	public void growMazeAndAddGhost() {  // the plus buttons stand at x = width/2 + 400: the desktop window's 1280×720
		GameDriver d = studio(GameDriver.fresh("studio-grow", 1280, 720));
		tapStudio(d, "create_maze");
		tap(d, d.game.studio.buttons_editor, "instrument_size");
		// The steps in buildMaze show that a new maze is 21×15 with 3 ghosts (8+13 columns, 6+9
		// rows, 0+3 ghosts). One plus each is therefore expected to give 22 columns, 16 rows and 4
		// ghosts.
		for (String tag : new String[]{"cols_plus", "rows_plus", "ghosts_plus"}) tap(d, d.game.studio.buttons_maze_params, tag);
		d.tapAt(10, 10);
		// The first back applies the size and the second saves, as in buildMaze.
		d.tapAt(10, 10);
		assertTrue(pref(d, "user_maze_1"), pref(d, "user_maze_1").matches("rows=16;cols=22;.*ghosts_count=4;.*"));
	}

	@Test
	public void playMazeAndWinGoesToNextMaze() {
		GameDriver d = studio("studio-play");
		tapStudio(d, "create_maze");
		// An empty maze is saved first, so the corridor maze built next is maze 2, which is why
		// the flag checked below is editor_maze_passed_2.
		d.tapAt(10, 10);
		// Walls at row 2, columns 1 to 5, leave only column 6 open. So R runs along row 1, D drops
		// through the gap to row 4, L runs back, U stops at row 3 and R clears it.
		buildMaze(d, 1, 1, 1, 2, 3, 4, 5);
		tapStudio(d, "play_maze");
		assertEquals("game", d.game.program_mode);
		assertTrue(d.game.game.studio_game_new);
		assertEquals("6x8", d.game.game.map_rows + "x" + d.game.game.map_cols);
		win(d, "RDLUR");
		assertEquals("1", pref(d, "editor_maze_passed_2"));
		assertEquals("game", d.game.program_mode);  // the next maze (no. 1, 21×15) is started
		assertEquals(1, d.game.studio.studio_maze_id);
		assertEquals(21, d.game.game.map_cols);
	}

	@Test
	public void uploadMazeAndFindItInTheCloud() throws IOException {
		GameDriver d = studio("studio-upload");
		uploadCorridor(d);
		assertTrue(d.game.ask_uploaded);
		// The cloud is expected to keep only the first 16 characters of the uploader's uid.
		String maze = pref(d, "user_maze_1"), user = d.game.user_uid.substring(0, 16);
		// A second game on its own preferences is a different user, who sees the upload in the
		// cloud.
		GameDriver other = studio("studio-upload-other");
		tapStudio(other, "cloud");
		assertEquals(maze, other.game.studio.cloud_maze.get(0));
		assertEquals(user, other.game.studio.cloud_user_uid.get(0));
	}

	@Test
	public void loadMoreCloudMazes() throws IOException {
		// Twenty-five mazes, m0 to m24, are uploaded as OTHER before the game starts.
		for (int i = 0; i < 25; i++) upload("m" + i);
		GameDriver d = studio("studio-more");
		Studio s = d.game.studio;
		tapStudio(d, "cloud");
		assertEquals(MyGdxGame.MAZES_CLOUD_WINDOW_COUNT, s.cloud_maze_uid.size());
		// The first fetch holds one window; swiping past its last maze loads more.
		for (int i = 0; i < MyGdxGame.MAZES_CLOUD_WINDOW_COUNT; i++) d.drag(600, 240, 500, 240);  // past the last one
		d.frame();
		assertEquals(25, s.cloud_maze_uid.size());
		// All 25 are listed and m4 is at index 20, so the list runs newest first with the second
		// fetch appended.
		assertEquals("m4", s.cloud_maze_uid.get(20));
		assertEquals(21, s.studio_maze_id);
	}

	@Test
	public void likeReachesServerOnNextConnect() throws IOException {
		upload("liked");
		GameDriver d = studio("studio-like");
		tapStudio(d, "cloud");
		// The like is kept on the device at first: the server still reports 0 likes. The next
		// connection to the cloud sends it and empties maze_like_actions.
		tapStudio(d, "like_is_not_set");
		assertEquals(1, d.game.studio.editor_maze_liked);
		assertTrue(post(GET_MAZES).contains("\"likes_1\":0"));
		d.tapAt(10, 10);  // back to own mazes
		tapStudio(d, "cloud");
		assertTrue(post(GET_MAZES).contains("\"likes_1\":1"));
		assertEquals("", pref(d, "maze_like_actions"));
	}

	@Test
	public void downloadOthersMaze() throws IOException {
		upload("theirs");
		GameDriver d = studio("studio-download");
		tapStudio(d, "cloud");
		tapStudio(d, "download_maze");
		// (0.25,0.65) of the window is "yes" in the studio's confirm dialogs, here and for upload
		// and load-more.
		d.tap(0.25f, 0.65f);  // yes
		assertTrue(d.game.ask_downloaded);
		assertEquals("1", pref(d, "user_mazes_count"));
		assertEquals(CORRIDOR, pref(d, "user_maze_1"));
		// A tap at the centre closes the "downloaded" notice.
		d.tap(0.5f, 0.5f);
		d.tapAt(10, 10);  // back to own mazes
		assertEquals(1, d.game.studio.studio_user_mazes_count);
		assertTrue(d.game.studio.editor_maze_downloaded);
	}

	@Test
	public void uploadRefusedForTooFewWalls() throws IOException {
		GameDriver d = studio("studio-few-walls");
		buildMaze(d, 2, 5, 1, 2, 3, 4);  // 20 of 24 inner cells free
		tapStudio(d, "play_maze");
		win(d, "ULRDLUR");
		d.tapAt(10, 10);  // back to the studio
		tapStudio(d, "upload_maze");
		d.tap(0.25f, 0.65f);  // yes
		assertTrue(d.logged("AdsController: ShowMessage: There are too few walls in your maze!"));
		assertFalse(d.game.ask_uploaded);
		// The refused upload leaves the server with no mazes.
		assertTrue(post(GET_MAZES).contains("\"count\":0"));
	}

	@Test
	public void ownMazeNotDownloadable() {
		GameDriver d = studio("studio-own");
		uploadCorridor(d);
		d.tap(0.5f, 0.5f);  // closes "uploaded"
		tapStudio(d, "cloud");
		assertEquals(1, d.game.studio.editor_maze_uploaded);
		tapStudio(d, "download_maze");  // hidden for an own maze
		assertFalse(d.game.ask_download_maze);
		// Calling download_maze directly reaches the check behind the hidden button.
		d.game.studio.download_maze();  // what the dialog's "yes" calls
		assertTrue(d.logged("AdsController: ShowMessage: Sorry, you created this maze!"));
		assertEquals("1", pref(d, "user_mazes_count"));
	}

	@Test
	public void serverErrorIsShown() throws IOException {
		// The short uid is written through a driver on a deleted file, and the next constructor
		// keeps that file, so the game starts with this uid.
		GameDriver.fresh("studio-error").launcher.SavePreference("short-uid", "user_uid", "string");
		GameDriver d = new GameDriver("studio-error");  // a start on a uid the server refuses
		tap(d, d.game.start_screen.buttons, "studio");
		tapStudio(d, "cloud");
		assertTrue(d.logged("AdsController: ShowMessage: bad user_uid: at least 16 characters"));
		assertFalse(d.game.studio.studio_mode_cloud);

		HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);  // a reply without the mazes' count
		// 13 is the byte length of {"success":1}.
		plain.createContext("/", x -> { x.sendResponseHeaders(200, 13); x.getResponseBody().write("{\"success\":1}".getBytes()); x.close(); });
		plain.start();
		System.setProperty("mazes.url", "http://127.0.0.1:" + plain.getAddress().getPort() + "/mazes.php");
		tapStudio(d, "cloud");
		plain.stop(0);
		// The reply's parse error is shown as the message, and the connecting dialog must be
		// closed after the failure.
		assertTrue(d.logged("AdsController: ShowMessage: Named value not found: count"));
		assertFalse(d.game.ask_connecting);
	}

	@Test
	public void connectionErrorWhenServerStopped() {
		// The server is stopped before the game starts, so the first cloud request is refused.
		server.stop();
		GameDriver d = GameDriver.fresh("studio-offline");
		tap(d, d.game.start_screen.buttons, "start");
		// (0.8,0.5) is the cloud entry of the galaxy dialog, which opens the studio's cloud.
		d.tap(0.8f, 0.5f);  // the cloud in the galaxy dialog
		assertEquals("studio", d.game.program_mode);
		assertTrue(d.logged("AdsController: ShowMessage: Connection refused"));
		assertFalse(d.game.studio.studio_mode_cloud);
	}

	@Test
	public void winningLastCloudMazeAsksToLoadMore() throws IOException {
		upload("only");
		GameDriver d = studio("studio-last-cloud");
		tapStudio(d, "cloud");
		tapStudio(d, "play_maze");
		win(d, "RDLUR");
		// Three more frames run after the win before the load-more dialog is checked.
		d.frames(3);
		assertTrue(d.game.ask_load_more);
		assertEquals("studio", d.game.program_mode);
		d.tap(0.25f, 0.65f);  // yes: loads more and plays on
		assertEquals("game", d.game.program_mode);
	}

	static GameDriver studio(String prefs) {
		return studio(GameDriver.fresh(prefs));
	}

	static GameDriver studio(GameDriver d) {
		tap(d, d.game.start_screen.buttons, "studio");
		assertEquals("studio", d.game.program_mode);
		return d;
	}

	static void tap(GameDriver d, List<Button> buttons, String tag) {
		// get() throws if no button has the tag, which fails the test.
		Button b = buttons.stream().filter(x -> x.tag.equals(tag)).findFirst().get();
		// The centre must fall inside the window, which the plus buttons only do in the wider
		// window.
		assertTrue(tag + " is off the window", b.x + b.w / 2 < d.width && b.y + b.h / 2 < d.height);
		d.tapAt(b.x + b.w / 2, b.y + b.h / 2);
	}

	static void tapStudio(GameDriver d, String tag) { tap(d, d.game.studio.buttons_studio, tag); }

	static void tapCell(GameDriver d, int row, int col) {
		Studio s = d.game.studio;
		// A cell's side is BLOCK_SIZE times editor_scale; its centre is offset by both the map
		// offset and the editor offset.
		float size = d.game.BLOCK_SIZE * s.editor_scale;
		d.tapAt((int) (s.offset_map_x + s.map_editor_offset_x + (col + 0.5f) * size), (int) (s.offset_map_y + s.map_editor_offset_y + (row + 0.5f) * size));
	}

	/** A new 8×6 maze without ghosts, walls in row 2 at the given columns, pac moved if asked; saved by back. */
	static void buildMaze(GameDriver d, int pacRow, int pacCol, int... wallCols) {
		Studio s = d.game.studio;
		tapStudio(d, "create_maze");
		tap(d, s.buttons_editor, "instrument_size");
		// Thirteen, nine and three steps take a new 21×15 maze with 3 ghosts down to 8×6 with
		// none.
		for (int i = 0; i < 13; i++) tap(d, s.buttons_maze_params, "cols_minus");
		for (int i = 0; i < 9; i++) tap(d, s.buttons_maze_params, "rows_minus");
		for (int i = 0; i < 3; i++) tap(d, s.buttons_maze_params, "ghosts_minus");
		d.tapAt(10, 10);  // back applies the size
		for (int c : wallCols) tapCell(d, 2, c);
		// The player starts at (1,1) in a new maze, so the pac tool is used only for another cell.
		if (pacRow != 1 || pacCol != 1) {
			tap(d, s.buttons_editor, "instrument_pac");
			tapCell(d, pacRow, pacCol);
		}
		d.tapAt(10, 10);
		assertEquals("studio", d.game.program_mode);
	}

	/** Swipes each way in turn until the player stands still, then lets the win, fireworks and ad stand-in run. */
	static void win(GameDriver d, String moves) {
		for (char m : moves.toCharArray()) {
			// Each swipe is 60 pixels from (400,240) in the move's direction.
			d.drag(400, 240, 400 + (m == 'R' ? 60 : m == 'L' ? -60 : 0), 240 + (m == 'D' ? 60 : m == 'U' ? -60 : 0));
			// Up to 300 frames pass while the player still has a direction, so each swipe ends
			// against a wall.
			for (int i = 0; i < 300 && !d.game.game.pacman.getDirection().isEmpty(); i++) d.frame();
		}
		// Frames run for up to 20 s of wall clock until the ad call is logged.
		for (long end = System.currentTimeMillis() + 20000; !d.logged("showInterstitialAd") && System.currentTimeMillis() < end; ) d.frame();
		assertTrue("won", d.logged("showInterstitialAd"));
		d.frame();  // NextLevel, posted by the ad stand-in
	}

	/** The corridor maze built, won and uploaded with the studio's upload button. */
	static void uploadCorridor(GameDriver d) {
		buildMaze(d, 1, 1, 1, 2, 3, 4, 5);
		tapStudio(d, "play_maze");
		win(d, "RDLUR");
		d.tapAt(10, 10);  // back to the studio
		tapStudio(d, "upload_maze");
		d.tap(0.25f, 0.65f);  // yes
	}

	static String pref(GameDriver d, String key) { return d.launcher.LoadPreference(key, "string", ""); }

	static void upload(String mazeUid) throws IOException {
		// Uploads CORRIDOR as OTHER with 8 columns, 6 rows, no ghosts and map_version 2.
		post("{\"action\":\"upload_maze\",\"user_uid\":\"" + OTHER + "\",\"maze_uid\":\"" + mazeUid + "\",\"maze\":\"" + CORRIDOR
				+ "\",\"cols_count\":\"8\",\"rows_count\":\"6\",\"ghosts_count\":\"0\",\"map_version\":\"2\"}");
	}

	static String post(String json) throws IOException {
		// The URL is read from mazes.url on every call, so it follows any server address a test
		// sets later.
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("mazes.url")).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
