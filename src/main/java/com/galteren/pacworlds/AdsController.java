package com.galteren.pacworlds;

import java.util.Map;

/**
 * Platform hooks the shared game code calls for ads, store pages, analytics logging and
 * key-value string preferences.
 */
public interface AdsController {

    // callBack
    public void InitAD();
    public void showInterstitialAd(boolean visible);
    void ShowMessage(String text);
    void OpenAppPage();

    void OpenCrystalMines();
    void OpenNumbers65536();

    void LogLevelUp(int level);
    void LogSound(int value);
    void LogMusic(int value);
    void LogDotsSound(int value);
    void LogRandomGame();
    void LogNormalGame();
    void LogStudioGame();
    void LogPlayUserMaze(int i);
    void LogUserRating(int value);
    void LogSkipGoogleRating();
    void SavePreference(String value, String key, String type);
    String LoadPreference(String key, String type, String defaultValue);
    Map<String, String> LoadPreferences();

    void showShare();
}
