/*
 * Runs the start menu and the settings menu: init builds both button lists from the screen size
 * and the saved preferences, the update methods turn each new touch into state changes on the
 * shared MyGdxGame and Game objects, and the draw methods render that same state. init must run
 * before any update or draw call, because the button lists and the picture geometry are set only
 * there. On both screens, while a dialog flag such as ask_maze_size, ask_galaxy, ask_exit,
 * ask_restart or ask_restart_done is set, touches are read against that dialog's regions and the
 * screen below is not handled. The draw methods check those flags in the same order, so the dialog
 * that gets the touch is the one drawn on top. Settings toggles are written to game.prefs at once
 * and sent to adsController.SavePreference only for keys whose value really changed during that
 * touch.
 */
package com.galteren.pacworlds;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StartScreen {

    /**
     * Main-menu buttons; update_start_screen checks them in list order and acts only on the first
     * one whose pressed() is true.
     */
    ArrayList<Button> buttons;
    /**
     * Settings buttons; there are four or six of them, depending on gp.MAX_TRACKS when init ran.
     */
    ArrayList<Button> buttons_settings;

    /**
     * Vertical pixel offset of the share icon during its bounce, added to its drawn y and kept
     * between about -25 and 25.
     */
    private int share_offset = 0;
    /**
     * nanoTime of the last bounce start; set at construction, so the first bounce comes about ten
     * seconds after the object is created.
     */
    private long last_share_jump = System.nanoTime();
    private boolean share_jumping = false;
    /**
     * Bounce phase: 1 moves up, 2 moves down, 3 returns to rest, 0 idle.
     */
    private int share_jump_direction = 0;
    /**
     * Gear angle in degrees; it only decreases and is never wrapped.
     */
    private float settings_rotation;


    /**
     * These three values size the main picture so it fits both the width share and the full
     * height; see init for a worked example.
     */
    float pac_edge_ratio = 0.71574074f; //visible width / visible height
    float pac_placement_ratio = 0.415f; // placement width / height
    float pac_h = 1.0f, pac_offs_x = 0.0f, pac_add_btn_y = 0.0f;

    /**
     * Shared game state read and written by every method here; Game holds prefs, galaxy and level.
     */
    MyGdxGame gp;
    Game game;
    
    /**
     * Only stores the two references; no layout is done until init is called.
     */
    public StartScreen(MyGdxGame gp, Game game){
        this.gp = gp;
        this.game = game;
    }

    public void init() {
        // Picture height is the smaller of the height that fills 41.5% of the width and the full
        // screen height. Example: 800x480 gives 332/0.7157≈463.9, below 480, so pac_h≈463.9 and
        // the offset is 0; 1280x720 gives 531.2/0.7157≈742.2, so pac_h=720 and the offset is
        // (531.2-515.3)/2≈7.9.
        pac_h = Math.min(gp.width * pac_placement_ratio /pac_edge_ratio, gp.height);
        pac_offs_x = (gp.width * pac_placement_ratio - pac_edge_ratio * pac_h) / 2.0f;
        // Gap between the picture's top and the screen's top; the studio button and the share and
        // gear icons are offset by it.
        pac_add_btn_y = gp.height - pac_h;

        buttons = new ArrayList<Button>();
        // Three equal buttons stacked in the right column at 4%, 20% and 36% of the height; the
        // tag string is what update_start_screen matches on.
        buttons.add(new Button(gp, (int) (gp.width * 0.60), (int) (gp.height * 0.04), (int) (gp.width * 0.33), (int) (gp.height * 0.14), gp.btn_setup, "settings"));
        buttons.add(new Button(gp, (int) (gp.width *0.60), (int) (gp.height * 0.20), (int) (gp.width * 0.33), (int) (gp.height * 0.14), gp.btn_random, "start_random"));
        buttons.add(new Button(gp, (int) (gp.width * 0.60), (int) (gp.height * 0.36), (int) (gp.width * 0.33), (int) (gp.height * 0.14), gp.btn_play, "start"));
        // The studio button is placed relative to the picture, not the screen, so it moves with
        // pac_h and pac_offs_x.
        buttons.add(new Button(gp, (int) (pac_offs_x + 0.3f * pac_h), (int) (0.7f * pac_h + pac_add_btn_y), (int) (pac_h * 0.25), (int) (pac_h * 0.25), gp.img_maze_studio, "studio"));



        buttons_settings = new ArrayList<Button>();
        // With no tracks there is no music or scene toggle, so the grid is 2x2; otherwise it is
        // 3x2, with rows at 23%, 41% and 59% of the height.
        if (gp.MAX_TRACKS == 0) {
            // Each toggle's first image comes from the saved value: "1" means on; for difficulty
            // "2" is expert, "1" is medium and anything else is novice. Every key read here must
            // be present in prefs, because equals is called on the value.
            buttons_settings.add(new Button(gp, (int) (gp.width * 0.17), (int) (gp.height * 0.32), (int) (gp.width * 0.3), (int) (gp.height * 0.15), game.prefs.get("last_sound").equals("1") ? gp.btn_sound_yes : gp.btn_sound_no, "sound"));
            buttons_settings.add(new Button(gp, (int) (gp.width * 0.17), (int) (gp.height * 0.50), (int) (gp.width * 0.3), (int) (gp.height * 0.15), game.prefs.get("last_sound_dot").equals("1") ? gp.btn_dot_sound_yes : gp.btn_dot_sound_no, "sound_dot"));
            buttons_settings.add(new Button(gp, (int) (gp.width * 0.53), (int) (gp.height * 0.32), (int) (gp.width * 0.3), (int) (gp.height * 0.15), game.prefs.get("last_difficulty").equals("2") ? gp.btn_difficulty_expert : game.prefs.get("last_difficulty").equals("1") ? gp.btn_difficulty_medium : gp.btn_difficulty_novice, "difficulty"));
            buttons_settings.add(new Button(gp, (int) (gp.width * 0.53), (int) (gp.height * 0.50), (int) (gp.width * 0.3), (int) (gp.height * 0.15), gp.btn_restart, "restart"));
        }
        else {
            buttons_settings.add(new Button(gp, (int) (gp.width * 0.17), (int) (gp.height * 0.23), (int) (gp.width * 0.3), (int) (gp.height * 0.15), game.prefs.get("last_music").equals("1") ? gp.btn_music_yes : gp.btn_music_no, "music"));
            buttons_settings.add(new Button(gp, (int) (gp.width * 0.17), (int) (gp.height * (0.23 + 0.18)), (int) (gp.width * 0.3), (int) (gp.height * 0.15), game.prefs.get("last_sound").equals("1") ? gp.btn_sound_yes : gp.btn_sound_no, "sound"));
            buttons_settings.add(new Button(gp, (int) (gp.width * 0.17), (int) (gp.height * 0.59), (int) (gp.width * 0.3), (int) (gp.height * 0.15), game.prefs.get("last_sound_dot").equals("1") ? gp.btn_dot_sound_yes : gp.btn_dot_sound_no, "sound_dot"));
            buttons_settings.add(new Button(gp, (int) (gp.width * 0.53), (int) (gp.height * 0.23), (int) (gp.width * 0.3), (int) (gp.height * 0.15), game.prefs.get("last_scene").equals("1") ? gp.btn_scene_yes : gp.btn_scene_no, "scene"));
            buttons_settings.add(new Button(gp, (int) (gp.width * 0.53), (int) (gp.height * (0.23 + 0.18)), (int) (gp.width * 0.3), (int) (gp.height * 0.15), game.prefs.get("last_difficulty").equals("2") ? gp.btn_difficulty_expert : game.prefs.get("last_difficulty").equals("1") ? gp.btn_difficulty_medium : gp.btn_difficulty_novice, "difficulty"));
            buttons_settings.add(new Button(gp, (int) (gp.width * 0.53), (int) (gp.height * 0.59), (int) (gp.width * 0.3), (int) (gp.height * 0.15), gp.btn_restart, "restart"));
        }

    }


    /**
     * Handles at most one new touch per call; a finger held down is ignored because justTouched is
     * true only on the first frame. The touch x and y have a top-left origin here.
     */
    public void update_start_screen() {
        if (Gdx.input.justTouched()) {
            int x = Gdx.input.getX();
            int y = Gdx.input.getY();
            // Maze-size dialog: three stacked bands set random_maze_size to 0, 1 or 2 and start a
            // random game; a touch outside all three only closes the dialog.
            if(gp.ask_maze_size) {
                if (x > (gp.width * 0.3475f) && x < (gp.width * 0.645f)) {
                    if (y > (gp.height * 0.2265625f) && y < (gp.height * 0.40625f)) {
                        gp.random_maze_size = 0;
                        gp.ask_maze_size = false;
                        gp. start_random();
                        return;
                    }
                }
                if (x > (gp.width * 0.29625f) && x < (gp.width * 0.70875f)) {
                    if (y > (gp.height * 0.46289062f) && y < (gp.height * 0.66796875f)) {
                        gp.random_maze_size = 1;
                        gp.ask_maze_size = false;
                        gp. start_random();
                        return;
                    }
                }
                if (x > (gp.width * 0.25625f) && x < (gp.width * 0.75f)) {
                    if (y > (gp.height * 0.70703125f) && y < (gp.height * 0.91015625f)) {
                        gp.random_maze_size = 2;
                        gp.ask_maze_size = false;
                        gp.start_random();
                        return;
                    }
                }
                gp.ask_maze_size = false;
            }
            else if(gp.ask_galaxy) {
                // clicked becomes 1 only when a galaxy row was hit; new_galaxy holds that row's
                // number, 1 to 3.
                int clicked = 0;
                int new_galaxy = 0;
                if (x > (gp.width * 0.0825f) && x < (gp.width * 0.57f)) {
                    if (y > (gp.height * 0.078125f) && y < (gp.height * 0.3359375f)) {
                        clicked = 1;
                        new_galaxy = 1;
                    }
                    else if (y > (gp.height * 0.375f) && y < (gp.height * 0.6347656f)) {
                        clicked = 1;
                        new_galaxy = 2;
                    }
                    else if (y > (gp.height * 0.6855469f) && y < (gp.height * 0.94140625f)) {
                        clicked = 1;
                        new_galaxy = 3;
                    }
                }
                else if (x > (gp.width * 0.65625f) && x < (gp.width * 0.94375f)) {
                    if (y > (gp.height * 0.115234375f) && y < (gp.height * 0.85546875f)) {
                        gp.studio.show_studio();
                        gp.ask_connecting  = true;
                        gp.connect_next_action = "init_load";

                    }
                }
                if(clicked != 0) {
                    gp.ask_galaxy = false;
                    // When the galaxy changes, the current level is saved and reset first, then
                    // the new galaxy is stored and its own level is loaded. last_level,
                    // last_level_2 and last_level_3 must hold numeric strings, or parseInt throws.
                    if(new_galaxy != game.current_galaxy){
                        game.SaveResetCurrentLevel();
                        game.game_was_started = false;

                        game.current_galaxy = new_galaxy;
                        gp.adsController.SavePreference(""+game.current_galaxy, "current_galaxy", "int");
                        if (game.current_galaxy == 1) {
                            game.current_level = Integer.parseInt(game.prefs.get("last_level"));
                        }
                        else if (game.current_galaxy == 2) {
                            game.current_level = Integer.parseInt(game.prefs.get("last_level_2"));
                        }
                        else {
                            game.current_level = Integer.parseInt(game.prefs.get("last_level_3"));
                        }

                        Gdx.app.log("myLog", "current_level set to "+ game.current_level);
                    }

                    gp.count_play_pressed++;
                    // A fresh random or studio game forces a new start even when the galaxy did
                    // not change; both flags are then cleared.
                    if(game.random_game_new || game.studio_game_new) game.game_was_started = false;
                    game.random_game_new = false;
                    game.studio_game_new = false;
                    gp.click_sound();
                    game.PlayGame();
                }
                else gp.ask_galaxy = false;
            }
            else if(!gp.ask_exit) {
                // Back-button hit box in top-left touch coordinates, matching the square drawn at
                // the top-left by draw_start_screen; it opens the exit dialog.
                if (x <= gp.BACK_BUTTON_HEIGHT2 && y <= gp.BACK_BUTTON_HEIGHT2) {
                    gp.ask_exit = true;
                    gp.click_sound();
                    return;
                }
                for (Button elem : buttons) {
                    if (elem.pressed(x, y)) {
                        if (elem.tag.equals("settings")) {
                            gp.restart_pressed = false;
                            gp.program_mode = "settings";
                            gp.click_sound();
                        } else if (elem.tag.equals("studio")) {
                            gp.studio.show_studio();
                            gp.click_sound();
                        } else if (elem.tag.equals("start")) {
                            // Start plays no sound here; the click sounds when a galaxy is chosen
                            // in the dialog it opens.
                            gp.ask_galaxy = true;
                        }
                        else if (elem.tag.equals("start_random")) {
                            gp.click_sound();
                            gp.ask_maze_size = true;
                        }
                        break;
                    }
                }
                // Flips y to a bottom-left origin so the share and gear tests below can reuse the
                // same expressions draw_start_screen uses for placement. These tests run even when
                // a button in the loop above was hit, since break leaves only the loop.
                y = gp.height - y;
                // Share icon hit box at its resting position; the bounce offset is not included.
                // Changing the icon's placement in draw_start_screen needs the same change here.
                if(x >= pac_offs_x + 0.1f * pac_h && x <= pac_offs_x + 0.1f * pac_h + (int)(pac_h * 0.15) &&
                        y >= gp.convertY((int) (pac_add_btn_y + 0.56 * pac_h), (int)(pac_h * 0.15)) && y <= gp.convertY((int) (pac_add_btn_y + 0.56 * pac_h), (int)(pac_h * 0.15)) + (int)(pac_h * 0.15)) {
                    gp.adsController.showShare();
                }
                // Gear icon hit box, the same rectangle the rotating gear is drawn in; it opens
                // settings like the settings button does.
                if(x >= pac_offs_x + 0.07f * pac_h && x <= pac_offs_x + 0.07f * pac_h + (int)(pac_h * 0.2) &&
                        y >= gp.convertY((int) (pac_add_btn_y + 0.3 * pac_h), (int)(pac_h * 0.2)) && y <= gp.convertY((int) (pac_add_btn_y + 0.3 * pac_h), (int)(pac_h * 0.2)) + (int)(pac_h * 0.2)) {
                    gp.click_sound();
                    gp.program_mode = "settings";
                }

            } else {
                // Exit dialog: this region quits the app; each branch clears ask_exit first.
                if (x > (gp.width * 0.1775f) && x < (gp.width * 0.40875f)) {
                    if (y > (gp.height * 0.41992188f) && y < (gp.height * 0.5761719f)) {
                        gp.ask_exit = false;
                        Gdx.app.exit();
                        return;
                    }
                }

                // The lower band is split at 43% of the width into two adsController calls; a
                // touch exactly at 0.43 width matches neither and only closes the dialog.
                if (x < (gp.width * 0.43f)) {
                    if (y > (gp.height * 0.74609375f) && y < (gp.height * 0.9609375f)) {
                        gp.ask_exit = false;
                        gp.adsController.OpenNumbers65536();
                        return;
                    }
                }
                if (x > (gp.width * 0.43f)) {
                    if (y > (gp.height * 0.74609375f) && y < (gp.height * 0.9609375f)) {
                        gp.ask_exit = false;
                        gp.adsController.OpenCrystalMines();
                        return;
                    }
                }



                // Any touch outside the dialog's regions closes it.
                gp.ask_exit = false;
            }
        }
    }

    /**
     * Like update_start_screen, this reacts only to the first frame of a touch and gives any open
     * dialog priority over the buttons.
     */
    public void update_settings() {
        if (Gdx.input.justTouched()) {
            // Copy of prefs taken before any toggle, so the checks at the end can tell which keys
            // this touch changed.
            Map<String, String> old_prefs = new HashMap<String, String>();
            old_prefs.putAll(game.prefs);
            int x = Gdx.input.getX();
            int y = Gdx.input.getY();

            // Restart dialog: "yes" and "no" close it; a touch anywhere else returns and leaves it
            // open.
            if(gp.ask_restart) {
                if(x > (gp.width * 0.20625f) && x < (gp.width * 0.38125f)){
                    if(y > (gp.height * 0.546875f) && y < (gp.height * 0.71484375f)) {
                        // yes
                        gp.ask_restart = false;
                        // The level is reset to 1 under the key for the current galaxy; any galaxy
                        // other than 1 or 2 uses last_level_3, the same rule used when the galaxy
                        // is chosen.
                        game.current_level = 1;
                        if (game.current_galaxy == 1) {
                            gp.adsController.SavePreference(""+game.current_level, "last_level", "int");
                            game.prefs.put("last_level", ""+game.current_level );
                            Gdx.app.log("myLog", "current_level[e1]="+game.current_level);
                        }
                        else if (game.current_galaxy == 2){
                            gp.adsController.SavePreference(""+game.current_level, "last_level_2", "int");
                            game.prefs.put("last_level_2", ""+game.current_level );
                            Gdx.app.log("myLog", "current_level[e2]="+game.current_level);
                        }
                        else {
                            gp.adsController.SavePreference(""+game.current_level,  "last_level_3", "int");
                            game.prefs.put("last_level_3", ""+game.current_level );
                            Gdx.app.log("myLog", "current_level[e3]="+game.current_level);
                        }
                        game.SaveResetCurrentLevel();
                        game.found_pref = false;
                        game.game_was_started = false;
                        gp.click_sound();
                        // Shows the done notice; the next touch of any kind clears it, through the
                        // branch below.
                        gp.ask_restart_done = true;

                        return;
                    }
                }
                if(x > (gp.width * 0.58125f) && x < (gp.width * 0.775f)){
                    if(y > (gp.height * 0.546875f) && y < (gp.height * 0.71484375f)) {
                        // no
                        gp.ask_restart = false;
                        gp.ask_restart_done = false;
                        gp.click_sound();
                    }
                }
                return;
            }
            else if(gp.ask_restart_done) {
                gp.ask_restart_done = false;
                return;
            }

            // Back hit box here is a fixed 120x120 pixels at the top-left of the touch
            // coordinates.
            if (x <= 120 && y <= 120) {
                gp.back_pressed();
                return;
            }



            for (Button elem : buttons_settings) {
                if (elem.pressed(x, y)) {
                    if (elem.tag.equals("music")) {
                        // Each on/off toggle flips "1" to "0" and anything else to "1", then swaps
                        // the button image to match the new value.
                        game.prefs.put("last_music", (game.prefs.get("last_music").equals("1") ? "0" : "1"));
                        elem.setImage(game.prefs.get("last_music").equals("1") ? gp.btn_music_yes : gp.btn_music_no);
                        gp.click_sound();
                    } else if (elem.tag.equals("sound")) {
                        game.prefs.put("last_sound", (game.prefs.get("last_sound").equals("1") ? "0" : "1"));
                        elem.setImage(game.prefs.get("last_sound").equals("1") ? gp.btn_sound_yes : gp.btn_sound_no);
                        gp.click_sound();
                    } else if (elem.tag.equals("sound_dot")) {
                        game.prefs.put("last_sound_dot", (game.prefs.get("last_sound_dot").equals("1") ? "0" : "1"));
                        elem.setImage(game.prefs.get("last_sound_dot").equals("1") ? gp.btn_dot_sound_yes : gp.btn_dot_sound_no);
                        gp.click_sound();
                    } else if (elem.tag.equals("scene")) {
                        game.prefs.put("last_scene", (game.prefs.get("last_scene").equals("1") ? "0" : "1"));
                        elem.setImage(game.prefs.get("last_scene").equals("1") ? gp.btn_scene_yes : gp.btn_scene_no);
                        gp.click_sound();
                    } else if (elem.tag.equals("difficulty")) {
                        // Difficulty cycles "2"→"0", "1"→"2" and anything else→"1". For example,
                        // "0" becomes "1" and shows medium, and the next tap gives "2" and shows
                        // expert.
                        game.prefs.put("last_difficulty", (game.prefs.get("last_difficulty").equals("2") ? "0" : (game.prefs.get("last_difficulty").equals("1") ? "2" : "1")));
                        elem.setImage(game.prefs.get("last_difficulty").equals("2") ? gp.btn_difficulty_expert : (game.prefs.get("last_difficulty").equals("1") ? gp.btn_difficulty_medium : gp.btn_difficulty_novice));
                        gp.click_sound();
                    } else if (elem.tag.equals("restart")) {
                        // Restart only opens the confirmation dialog; the reset itself happens in
                        // the ask_restart branch on a later touch.
                        gp.ask_restart = true;
                        gp.ask_restart_done = false;
                    }
                    break;
                }
            }

            // Only changed values are sent to SavePreference. Every key compared here must be
            // present in prefs, or equals on null throws.
            if(!game.prefs.get("last_music").equals(old_prefs.get("last_music"))){
                gp.adsController.SavePreference(game.prefs.get("last_music"), "last_music", "long");
            }
            if(!game.prefs.get("last_sound").equals(old_prefs.get("last_sound"))){
                gp.adsController.SavePreference(game.prefs.get("last_sound"), "last_sound", "long");
            }
            if(!game.prefs.get("last_sound_dot").equals(old_prefs.get("last_sound_dot"))){
                gp.adsController.SavePreference(game.prefs.get("last_sound_dot"), "last_sound_dot", "long");
            }
            if(!game.prefs.get("last_scene").equals(old_prefs.get("last_scene"))){
                gp.adsController.SavePreference(game.prefs.get("last_scene"), "last_scene", "long");
            }
            if(!game.prefs.get("last_difficulty").equals(old_prefs.get("last_difficulty"))){
                gp.adsController.SavePreference(game.prefs.get("last_difficulty"), "last_difficulty", "long");
            }
            if(!game.prefs.get("last_turbo_mode").equals(old_prefs.get("last_turbo_mode"))){
                gp.adsController.SavePreference(game.prefs.get("last_turbo_mode"), "last_turbo_mode", "long");
            }
        }
    }

    /**
     * Draws the picture, gear, share icon and buttons each frame, then at most one dialog, which
     * ends the method early.
     */
    public void draw_start_screen(SpriteBatch batch, float delta) {
        batch.draw(gp.bkgr, 0, 0, gp.width, gp.height);
        batch.draw(gp.img_pac, pac_offs_x, 0, pac_h, pac_h);
        batch.draw(gp.settings_reg, pac_offs_x + 0.07f * pac_h, gp.convertY((int)(pac_add_btn_y + 0.3 * pac_h), (int)(pac_h * 0.2)), (int)(pac_h * 0.1), (int)(pac_h * 0.1),  (int)(pac_h * 0.2), (int)(pac_h * 0.2), 1.0f, 1.0f, settings_rotation);
        // Scaling by delta makes the gear turn 60 degrees per second whatever the frame rate; a
        // negative SpriteBatch angle turns it clockwise.
        settings_rotation -= 60.0f * delta;
        // Elapsed nanoseconds divided by 1,000,000 gives milliseconds, so a bounce starts about
        // every 10 seconds.
        if((System.nanoTime()-last_share_jump)/1000000 > 10000){
            share_jumping = true;
            share_jump_direction = 1;
            last_share_jump = System.nanoTime();
        }
        if(!share_jumping)share_offset = 0;
        else {
            // The bounce advances 5 px per frame, not per second: 0 rises to 25 (the first value
            // above 20), falls to -25, then rises until it passes 0, where it snaps back to 0 and
            // the bounce ends.
            if (share_jump_direction == 1) {
                share_offset = share_offset + 5;
                if (share_offset > 20) {
                    share_jump_direction = 2;
                }
            } else if(share_jump_direction == 2) {
                share_offset = share_offset - 5;
                if (share_offset < -20) {
                    share_jump_direction = 3;
                }
            }
            else {
                share_offset = share_offset + 5;
                if (share_offset > 0) {
                    share_offset = 0;
                    share_jump_direction = 0;
                    share_jumping = false;
                }
            }
        }
        batch.draw(gp.img_share, pac_offs_x + 0.10f * pac_h, share_offset + gp.convertY((int)(pac_add_btn_y + 0.56 * pac_h), (int)(pac_h * 0.15)), (int)(pac_h * 0.15), (int)(pac_h * 0.15));
        for (Button elem : buttons) {
            elem.draw(batch);
        }
        if(gp.ask_maze_size){
            // The batch is ended before the ShapeRenderer begins, because the two cannot draw at
            // the same time. Blending lets the 80% white rectangle dim the screen, and the batch
            // is restarted for the dialog image.
            batch.end();
            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA,GL20.GL_ONE_MINUS_SRC_ALPHA);
            gp.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            gp.shapeRenderer.setColor(new Color(1, 1, 1, 0.8f));
            gp.shapeRenderer.rect(0, 0, gp.width, gp.height);
            gp.shapeRenderer.end();
            Gdx.gl.glDisable(GL20.GL_BLEND);
            batch.begin();
            batch.draw(gp.pic_ask_maze_size, gp.width *0, gp.height *0, gp.width *1, gp.height *1);
            // Returning early also skips the back button while a dialog is open.
            return;
        }
        else if(gp.ask_galaxy){
            batch.end();
            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA,GL20.GL_ONE_MINUS_SRC_ALPHA);
            gp.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            gp.shapeRenderer.setColor(new Color(1, 1, 1, 0.8f));
            gp.shapeRenderer.rect(0, 0, gp.width, gp.height);
            gp.shapeRenderer.end();
            Gdx.gl.glDisable(GL20.GL_BLEND);
            batch.begin();
            batch.draw(gp.pic_ask_galaxy, gp.width *0, gp.height *0, gp.width *1, gp.height *1);
            // A star marks the current galaxy's row, its top 0.12*height plus 0.3*height per
            // galaxy from the top; at a height of 480, galaxy 2 gives 57.6+144, so 201 after the
            // int cast.
            if(game.current_galaxy >= 1 && game.current_galaxy <= 3) batch.draw(gp.pic_star, gp.width * 0.098f, gp.convertY((int)(gp.height * 0.12f +(game.current_galaxy - 1)*0.3f *gp.height), (int)(gp.width * 0.07f)), gp.width  * 0.07f, gp.width  * 0.07f);
            return;
        }

        if (gp.ask_exit) {
            batch.end();
            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA,GL20.GL_ONE_MINUS_SRC_ALPHA);
            gp.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            gp.shapeRenderer.setColor(new Color(1, 1, 1, 0.8f));
            gp.shapeRenderer.rect(0, 0, gp.width, gp.height);
            gp.shapeRenderer.end();
            Gdx.gl.glDisable(GL20.GL_BLEND);
            batch.begin();
            batch.draw(gp.pic_ask_exit, gp.width *0, gp.height *0, gp.width *1, gp.height *1);
            return;
        }
        // Resets the back-button size every frame, and update_start_screen uses this field for its
        // back hit box.
        gp.BACK_BUTTON_HEIGHT2 = MyGdxGame.BACK_BUTTON_HEIGHT2_default;
        batch.draw(gp.btn_back, 0,gp.height - gp.BACK_BUTTON_HEIGHT2, gp.BACK_BUTTON_HEIGHT2, gp.BACK_BUTTON_HEIGHT2);
    }

    /**
     * Same layering as draw_start_screen: background, title, buttons, then at most one dialog
     * dimmed with 90% white.
     */
    public void draw_settings(SpriteBatch batch, float delta) {
        batch.draw(gp.bkgrset, 0, 0, gp.width, gp.height);
        // The title is centered horizontally, with its top half its own height below the screen's
        // top edge.
        batch.draw(gp.game_setup, gp.width / 2 - gp.game_setup.getWidth() / 2, gp.height - gp.game_setup.getHeight() * 1.5f);
        for(Button elem : buttons_settings) {
            elem.draw(batch);
        }
        if(gp.ask_restart){
            batch.end();
            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA,GL20.GL_ONE_MINUS_SRC_ALPHA);
            gp.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            gp.shapeRenderer.setColor(new Color(1, 1, 1, 0.9f));
            gp.shapeRenderer.rect(0, 0, gp.width, gp.height);
            gp.shapeRenderer.end();
            Gdx.gl.glDisable(GL20.GL_BLEND);
            batch.begin();
            batch.draw(gp.pic_ask_restart, gp.width *0, gp.height *0, gp.width *1, gp.height *1);
            return;
        }
        else if(gp.ask_restart_done){
            batch.end();
            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA,GL20.GL_ONE_MINUS_SRC_ALPHA);
            gp.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            gp.shapeRenderer.setColor(new Color(1, 1, 1, 0.9f));
            gp.shapeRenderer.rect(0, 0, gp.width, gp.height);
            gp.shapeRenderer.end();
            Gdx.gl.glDisable(GL20.GL_BLEND);
            batch.begin();
            batch.draw(gp.pic_ask_restart_done, gp.width *0, gp.height *0, gp.width *1, gp.height *1);
            return;
        }
        // The back button is drawn with the fixed BACK_BUTTON_HEIGHT size, while update_settings
        // tests a fixed 120-pixel square.
        batch.draw(gp.btn_back, 0, gp.height - MyGdxGame.BACK_BUTTON_HEIGHT, MyGdxGame.BACK_BUTTON_HEIGHT, MyGdxGame.BACK_BUTTON_HEIGHT);
    }


}
