package com.galteren.pacworlds;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Preferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Desktop start of the game: opens an LWJGL3 window on MyGdxGame and is its AdsController, as the
 * Android launcher would be. Preferences are real (a libGDX preferences file, kept across starts).
 * Ads, analytics, store pages, share and messages are plain stand-ins: no ad is ever available,
 * so showInterstitialAd goes straight on with NextLevel(), and the other calls only log what they
 * would do.
 */
public class DesktopLauncher implements AdsController {

	public final MyGdxGame game;
	private final Preferences preferences;

	public DesktopLauncher(String preferencesName, String preferencesFolder) {
		preferences = new Lwjgl3Preferences(preferencesName, preferencesFolder);
		game = new MyGdxGame(this);
	}

	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("PacWorlds");
		config.setWindowedMode(1280, 720);
		config.setForegroundFPS(60);
		new Lwjgl3Application(new DesktopLauncher("pacworlds", ".prefs/").game, config);
	}

	private void log(String text) {
		Gdx.app.log("AdsController", text);
	}

	@Override public void InitAD() { log("InitAD"); }

	@Override
	public void showInterstitialAd(boolean visible) {
		log("showInterstitialAd(" + visible + "): no ad available");
		Gdx.app.postRunnable(game::NextLevel);
	}

	@Override public void ShowMessage(String text) { log("ShowMessage: " + text); }
	@Override public void OpenAppPage() { log("OpenAppPage: the game's store page"); }
	@Override public void OpenCrystalMines() { log("OpenCrystalMines: store page"); }
	@Override public void OpenNumbers65536() { log("OpenNumbers65536: store page"); }
	@Override public void LogLevelUp(int level) { log("LogLevelUp " + level); }
	@Override public void LogSound(int value) { log("LogSound " + value); }
	@Override public void LogMusic(int value) { log("LogMusic " + value); }
	@Override public void LogDotsSound(int value) { log("LogDotsSound " + value); }
	@Override public void LogRandomGame() { log("LogRandomGame"); }
	@Override public void LogNormalGame() { log("LogNormalGame"); }
	@Override public void LogStudioGame() { log("LogStudioGame"); }
	@Override public void LogPlayUserMaze(int i) { log("LogPlayUserMaze " + i); }
	@Override public void LogUserRating(int value) { log("LogUserRating " + value); }
	@Override public void LogSkipGoogleRating() { log("LogSkipGoogleRating"); }
	@Override public void showShare() { log("showShare"); }

	/** Called by the game as (value, key, type); every type is kept as its text. */
	@Override
	public void SavePreference(String value, String key, String type) {
		preferences.putString(key, value);
		preferences.flush();
	}

	/** Called by the game as (key, type, default value). */
	@Override
	public String LoadPreference(String key, String type, String defaultValue) {
		return preferences.getString(key, defaultValue);
	}

	@Override
	public Map<String, String> LoadPreferences() {
		Map<String, String> prefs = new HashMap<>();
		prefs.put("level_saved", "0");
		for (String key : new String[]{"last_level", "last_level_2", "last_level_3", "last_music", "last_sound", "last_sound_dot", "last_scene", "last_difficulty"})
			prefs.put(key, "1");
		prefs.put("last_turbo_mode", "0");
		for (Map.Entry<String, ?> e : preferences.get().entrySet())
			prefs.put(e.getKey(), String.valueOf(e.getValue()));
		return prefs;
	}
}
