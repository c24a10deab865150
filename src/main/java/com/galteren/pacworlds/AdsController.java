package com.galteren.pacworlds;

import java.util.Map;

/**
 * Platform hooks the shared game code calls for ads, store pages, analytics logging and
 * file-plus-key string preferences.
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
    void SavePreference(String file, String key, String value);
    String LoadPreference(String file, String key, String d_value);
    Map<String, String> LoadPreferences();

    void showShare();
}
