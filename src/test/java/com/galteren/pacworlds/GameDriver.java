package com.galteren.pacworlds;

import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.backends.headless.mock.audio.MockAudio;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.GdxNativesLoader;

import java.io.File;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs MyGdxGame as DesktopLauncher creates it, on libGDX's headless files and audio with a mocked
 * GL and input, one frame at a time on the test thread. Every log line, the controller stand-in's
 * included, is kept in {@link #log}.
 */
class GameDriver {
	static final String PREFS_FOLDER = ".prefs-test/";

	final List<String> log = new ArrayList<>();
	final List<Runnable> posted = new ArrayList<>();
	final List<String> files = new ArrayList<>();
	final DesktopLauncher launcher;
	final MyGdxGame game;
	final int width, height;
	boolean touched;
	int touchX, touchY;

	/** A game on fresh preferences, in an 800×480 window. */
	static GameDriver fresh(String prefsName) {
		return fresh(prefsName, 800, 480);
	}

	static GameDriver fresh(String prefsName, int width, int height) {
		new File(System.getProperty("user.home"), PREFS_FOLDER + prefsName).delete();
		return new GameDriver(prefsName, width, height);
	}

	/** A game on the preferences that an earlier start under the same name left. */
	GameDriver(String prefsName) {
		this(prefsName, 800, 480);
	}

	GameDriver(String prefsName, int width, int height) {
		this.width = width;
		this.height = height;
		GdxNativesLoader.load();
		Application app = mock(Application.class);
		doAnswer(i -> log.add(i.getArgument(0) + ": " + i.getArgument(1))).when(app).log(anyString(), anyString());
		doAnswer(i -> posted.add(i.getArgument(0))).when(app).postRunnable(any());
		Gdx.app = app;
		Files gdxFiles = spy(new HeadlessFiles());
		doAnswer(i -> {
			files.add(i.getArgument(0));
			return i.callRealMethod();
		}).when(gdxFiles).internal(anyString());
		Gdx.files = gdxFiles;
		Gdx.audio = new MockAudio();
		Graphics graphics = mock(Graphics.class);
		when(graphics.getWidth()).thenReturn(width);
		when(graphics.getHeight()).thenReturn(height);
		when(graphics.getDeltaTime()).thenReturn(1 / 60f);
		Gdx.graphics = graphics;
		Input input = mock(Input.class);
		when(input.justTouched()).thenAnswer(i -> touched);
		when(input.getX()).thenAnswer(i -> touchX);
		when(input.getY()).thenAnswer(i -> touchY);
		Gdx.input = input;
		GL20 gl = mock(GL20.class);
		when(gl.glCreateShader(anyInt())).thenReturn(1);
		when(gl.glCreateProgram()).thenReturn(1);
		doAnswer(i -> status(i.getArgument(1), i.getArgument(2))).when(gl).glGetShaderiv(anyInt(), anyInt(), any());
		doAnswer(i -> status(i.getArgument(1), i.getArgument(2))).when(gl).glGetProgramiv(anyInt(), anyInt(), any());
		Gdx.gl = Gdx.gl20 = gl;

		launcher = new DesktopLauncher(prefsName, PREFS_FOLDER);
		game = launcher.game;
		game.create();
		game.time_start -= 3_000_000_000L;  // the 2 s loading picture is not waited for
		for (int i = 0; i < 5 && !game.program_mode.equals("start_screen"); i++) frame();
	}

	/** Shaders compile and programs link; every other query answers 0. */
	private static Object status(int pname, IntBuffer params) {
		params.put(0, pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
		return null;
	}

	/** One frame: what was posted to the render thread runs, then render(). */
	void frame() {
		List<Runnable> now = new ArrayList<>(posted);
		posted.clear();
		for (Runnable r : now) r.run();
		game.render();
	}

	void frames(int count) {
		for (int i = 0; i < count; i++) frame();
	}

	/** A tap at fractions of the window's width and height, from its top-left corner. */
	void tap(float fx, float fy) {
		tapAt((int) (fx * width), (int) (fy * height));
	}

	void tapAt(int x, int y) {
		touchX = x;
		touchY = y;
		game.touchDown(x, y, 0, 0);
		touched = true;
		frame();
		touched = false;
		game.touchUp(x, y, 0, 0);
		frame();
	}

	/** A finger drag from one point to another, in pixels. */
	void drag(int x0, int y0, int x1, int y1) {
		game.touchDown(x0, y0, 0, 0);
		game.touchDragged((x0 + x1) / 2, (y0 + y1) / 2, 0);
		game.touchDragged(x1, y1, 0);
		game.touchUp(x1, y1, 0, 0);
		frame();
	}

	/** Frames until the condition holds, on the wall clock that the game's animations use. */
	void until(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			frame();
			Thread.sleep(20);
		}
	}

	boolean logged(String text) {
		for (String line : log) if (line.contains(text)) return true;
		return false;
	}
}
