/*
 * Runs three screens chosen through gp.program_mode: a browser of local or cloud mazes ("studio"),
 * a grid editor ("maze_editor") and a size and ghost-count form ("maze_params"). A maze lives in
 * map_editor plus pac and ghost start cells. It is stored as a "key=value;" string whose map value
 * joins rows with "|" and cells with ",". Local mazes use 1-based preference keys and cloud mazes
 * use four parallel lists. Network work is deferred: handlers set gp.ask_connecting and
 * gp.connect_next_action, draw_studio paints the connecting overlay and sets gp.connecting_shown,
 * and only then does update_studio run the blocking HTTP call. Grid edits call
 * fill_map_objects_editor to rebuild the drawables and reset_maze_passed to clear the status
 * flags.
 */
package com.galteren.pacworlds;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Methods pass data through these fields rather than through return values. editor_load_maze fills
 * map_editor, the size and the start cells, and SaveUserMaze, play_maze, download_maze and both
 * draw methods then read whatever was loaded last, so a load must come before them. The cloud
 * lists must be created by init before any cloud method runs.
 */
public class Studio {

    // grid
    int[][] map_editor = new int[map_editor_rows_max][map_editor_cols_max];
    /**
     * map_editor is allocated once at these maximums, 61 by 61, and this class never reassigns it;
     * map_editor_rows and map_editor_cols mark the used top-left block. Cells past the used block
     * can keep values from an earlier, larger maze. Loops must therefore stop at the used size,
     * and growing the grid relies on process_maze_size_changes clearing those cells.
     */
    static final int map_editor_cols_max = 61;
    static final int map_editor_rows_max = 61;
    /**
     * Lower bounds applied by the minus buttons on the params screen and when rows and cols are
     * parsed by editor_load_maze; a stored rows=3 loads as 6.
     */
    static final int map_editor_cols_min = 8;
    static final int map_editor_rows_min = 6;
    /**
     * Size and ghost count given to every maze created by edit_maze(-1): a 15-row by 21-column
     * grid with a walled border and 3 ghosts.
     */
    int map_editor_cols_init = 21;
    int map_editor_rows_init = 15;
    int editor_ghosts_count_init = 3;

    /**
     * Used size of the current grid. Every scan over map_editor, the serializer and the drawing
     * code use these values, not the array length.
     */
    int map_editor_cols = 21;
    int map_editor_rows = 15;
    /**
     * Pending size shown and changed on the params screen. edit_maze_params copies the current
     * size in, and process_maze_size_changes applies it to the grid; it leaves the grid untouched
     * when both values equal the current size.
     */
    int map_editor_cols_p = 0;
    int map_editor_rows_p = 0;
    /**
     * True when the shown maze has a local copy made by download_maze. In local mode it hides both
     * upload buttons, and in either mode it draws the download tick in the header.
     */
    boolean editor_maze_downloaded = false;

    /**
     * Number of cells parsed as 0 by the last editor_load_maze, border included. upload_maze
     * divides it by the interior cell count to reject mazes with too few walls.
     */
    int map_editor_count_zeros = 0;

    /**
     * Pan of the map inside the editor, in pixels. The _old pair is captured on touch down, and
     * each drag sets the offset to that snapshot plus the distance moved from gp.prevX and
     * gp.prevY, so panning does not add up across drag events.
     */
    int map_editor_offset_x = 0;
    int map_editor_offset_y = 0;
    int map_editor_offset_x_old = 0;
    int map_editor_offset_y_old = 0;
    /**
     * Zoom factor of the editor map, changed in steps of 0.2 between 0.2 and 2.0; each cell is
     * drawn gp.BLOCK_SIZE times this factor pixels wide.
     */
    float editor_scale = 1.0F;
    /**
     * Screen position of the map's top-left corner, set by draw_editor on every frame. The touch
     * handlers subtract it to find the cell, so they depend on a frame having been drawn first.
     */
    int offset_map_x = 0;
    int offset_map_y = 0;
    /**
     * Pac start cell as row i and column j. It is not stored in map_editor: it is serialized as
     * pac_i and pac_j and drawn as a marker, and the edit tools refuse to change the cell it
     * occupies.
     */
    int editor_pac_i = 1;
    int editor_pac_j = 1;
    /**
     * Ghost start cell. It starts at row 13 and column 19, computed from the init size: the cell
     * just inside the bottom-right corner of a new 15 by 21 grid.
     */
    int editor_ghost_i = map_editor_rows_init-2;
    int editor_ghost_j = map_editor_cols_init-2;
    int editor_ghosts_count = 3;
    /**
     * Status flags of the shown maze, each 0 or 1. The uploaded and passed flags are also saved
     * per local maze index, and liked mirrors the maze_liked_ preference of cloud mazes.
     */
    int editor_maze_uploaded = 0;
    int editor_maze_passed = 0;
    int editor_maze_liked = 0;
    /**
     * Set once a gesture moves at least MyGdxGame.MIN_DISTANCE_SWIPE. Touch up then skips tap
     * actions, and draw_studio pauses the slide-back of studio_offset_x.
     */
    boolean was_drag = false;
    int editor_maze_idx = 0;

    /**
     * One generator shared by all Studio instances; it draws the characters of maze ids.
     */
    static SecureRandom rnd = new SecureRandom();
    static final String AB = "0123456789abcdefghijkmnpqrstuvwxyz";

    /**
     * Holds -1 until show_studio reads the stored count. studio_maze_id is 1-based in both modes,
     * and 0 or less means no maze is shown, which the studio buttons check before acting. Local
     * mazes are numbered newest first in the title, so with 5 mazes id 5 is shown as [1/5].
     */
    int studio_user_mazes_count = -1;
    int studio_maze_id = -1;
    /**
     * Swipe intent set by process_touch_dragged and acted on at touch up. Both flags are cleared
     * on every studio touch down.
     */
    boolean studio_next_maze = false;
    boolean studio_prev_maze = false;
    /**
     * Horizontal slide of the studio preview, in pixels. During a drag it follows the finger.
     * After a swipe it is set to plus or minus gp.width, and draw_studio moves it toward 0 by a
     * tenth of the width each frame, so with width 1000 it goes 1000, 900, and so on down to 100,
     * then 0.
     */
    int studio_offset_x = 0;
    /**
     * Selects which source studio_maze_id indexes: local preferences when false, the cloud lists
     * when true. editor_load_maze and studio_load_maze both read from the matching source.
     */
    public boolean studio_mode_cloud = false;
    public int old_maze_idx = -1;
    /**
     * Last cloud id shown by studio_load_maze. connect_cloud reopens it after a reconnect instead
     * of jumping to the first maze.
     */
    public int old_cloud_maze_idx = -1;

    /**
     * Tool that was selected when the finger went down. process_touch_up acts only if the tool is
     * still the same, so a press that changes the tool does not also edit a cell.
     */
    private String instrument_touch_down = "";
    /**
     * Editor layout sizes written by draw_editor each frame. process_touch_up uses them to accept
     * only touches between the two button panels and below the title bar.
     */
    int btn_size_editor = 0;
    int title_height_editor = 0;

    // cloud part
    ArrayList<String> cloud_maze = null;
    /**
     * Parallel cloud lists, together with cloud_maze: entry k of each list belongs to the same
     * maze, shown as cloud id k+1. They stay null until init runs. connect_cloud appends new mazes
     * and upload_maze inserts at the front, and each change touches all four lists so their
     * indexes stay aligned.
     */
    ArrayList<String> cloud_maze_uid = null;
    ArrayList<String> cloud_user_uid = null;
    ArrayList<Integer> cloud_likes = null;


    /**
     * A 32-character random id. upload_maze uses it as the maze uid sent to the server and built
     * into preference keys.
     */
    String UID() {
        return randomString(32);
    }

    /**
     * Must run before any cloud feature: connect_cloud, studio_load_maze in cloud mode and the
     * like buttons all call methods on these lists.
     */
    public void init() {
        cloud_maze = new ArrayList<String>();
        cloud_maze_uid = new ArrayList<String>();
        cloud_user_uid = new ArrayList<String>();
        cloud_likes = new ArrayList<Integer>();
    }

    /**
     * Builds len characters, each picked uniformly from AB by rnd.nextInt(AB.length()); len 0
     * gives an empty string.
     */
    String randomString( int len ){
        StringBuilder sb = new StringBuilder( len );
        for( int i = 0; i < len; i++ )
            sb.append( AB.charAt( rnd.nextInt(AB.length()) ) );
        return sb.toString();
    }

    /**
     * Serializes params into a one-level JSON object whose values are all JSON strings, so a
     * number travels as text, for example map_version: "3". Pairs are separated by a comma and a
     * space and follow HashMap iteration order, so their order is not fixed. The finished text is
     * also written to the log.
     */
    private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder("{");
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first)
                first = false;
            else
                result.append(", ");
            // escape backslashes and quotes so values stay inside their JSON strings
            result.append("\""+entry.getKey().replace("\\", "\\\\").replace("\"", "\\\"")+"\"");
            result.append(": ");
            result.append("\""+entry.getValue().replace("\\", "\\\\").replace("\"", "\\\"")+"\"");
        }
        result.append("}");
        Gdx.app.log("myLog", result.toString());
        return result.toString();
    }


    /**
     * Keeps the game object; the cloud lists are created separately by init.
     */
    public Studio(MyGdxGame mgg) {
        gp = mgg;
    }
    MyGdxGame gp;


    /**
     * Each button list is filled on the first draw of its screen and then reused. Button positions
     * therefore come from that first frame's sizes and are not recomputed if the screen size
     * changes later.
     */
    ArrayList<Button> buttons_studio = new ArrayList<Button>();
    ArrayList<Button> buttons_editor = new ArrayList<Button>();
    ArrayList<Button> buttons_editor_more = new ArrayList<Button>();
    ArrayList<Button> buttons_maze_params = new ArrayList<Button>();

    /**
     * Called each frame in studio mode. It first runs a network action queued on an earlier frame,
     * then handles at most one new tap. An open dialog takes the tap first, in the order checked
     * below; only when no dialog is open do the back corner and the studio buttons react.
     */
    public void update_studio() {

        // The queued action runs only after draw_studio has shown the connecting overlay and set
        // connecting_shown. The overlay is therefore on screen while the blocking request runs on
        // this thread.
        if(gp.ask_connecting && gp.connecting_shown){
            if(gp.connect_next_action.equals("init_load")) {
                old_maze_idx = studio_maze_id;
                connect_cloud(false, false);
            }
            else if(gp.connect_next_action.equals("load_more_in_game")) {
                connect_cloud(true, false);
                // Fetches the next page of cloud mazes and starts the game at once; this path is
                // reached from the load-more dialog that NextLevel opens.
                gp.game.StartGame();
            }
            else if(gp.connect_next_action.equals("swipe_loads")) {
                connect_cloud(true, false);
            }
            else if(gp.connect_next_action.equals("upload_maze")) {
                upload_maze(studio_maze_id);
            }
            else if(gp.connect_next_action.equals("download_maze")) {
                download_maze();
            }

            // Clearing both flags makes the action run once; a failed request is reported by the
            // called method and is not retried.
            gp.connecting_shown = false;
            gp.ask_connecting = false;
        }

        if (Gdx.input.justTouched()) {

            int clickX = Gdx.input.getX();
            int clickY = Gdx.input.getY();

            // Any tap closes the open dialog, and only a tap inside the Yes area confirms it. Each
            // confirmation queues a connect action instead of calling the network directly.
            if(gp.ask_upload_maze){
                // The Yes area is in touch coordinates measured from the top: the left half of the
                // screen, between 50% and 80% of the height. On a 1920 by 1080 screen that is x
                // below 960 and y from 540 to 864, which covers the lower-left quarter of the
                // dialog picture drawn over the middle 60% of the screen.
                if (clickX < gp.width*0.5f && clickY > gp.height*0.5f &&
                        clickY < gp.height*0.8f) {
                    gp.ask_connecting = true;
                    gp.connect_next_action = "upload_maze";
                    gp.click_sound();
                }
                gp.ask_upload_maze = false;
            }
            else if(gp.ask_uploaded){
                gp.ask_uploaded = false;
            }
            else if(gp.ask_cloud_not_ready){
                gp.ask_cloud_not_ready = false;
            }
            else if(gp.ask_connect_cloud){
                if (clickX < gp.width*0.5f && clickY > gp.height*0.5f &&
                        clickY < gp.height*0.8f) {
                    gp.ask_connecting = true;
                    gp.connect_next_action = "init_load";
                }
                gp.ask_connect_cloud = false;
            }
            else if(gp.ask_load_more){
                if (clickX < gp.width*0.5f && clickY > gp.height*0.5f &&
                        clickY < gp.height*0.8f) {
                    gp.connect_next_action = "load_more_in_game";
                    gp.ask_connecting = true;
                }
                gp.ask_load_more = false;
            }
            else if(gp.ask_download_maze){
                if (clickX < gp.width*0.5f && clickY > gp.height*0.5f &&
                        clickY < gp.height*0.8f) {
                    gp.connect_next_action = "download_maze";
                    gp.ask_connecting = true;
                    gp.click_sound();
                }
                gp.ask_download_maze = false;
            }
            else if(gp.ask_downloaded){
                gp.ask_downloaded = false;
            }
            else{
                // Back corner: a square of gp.BACK_BUTTON_HEIGHT2 pixels at the top-left, a size
                // draw_studio recomputes from the header height every frame.
                if( (clickX <= gp.BACK_BUTTON_HEIGHT2 && clickY <= gp.BACK_BUTTON_HEIGHT2) ) {
                    gp.back_pressed();
                }
                else {
                    // only the first pressed button is handled
                    for (Button b : buttons_studio) {
                        // The loop returns at the first button whose area contains the tap, in
                        // list order, even when that button's action is skipped. Where buttons
                        // overlap, list order and the visible checks decide what runs.
                        if (b.pressed(clickX, clickY)) {

                            if(b.tag.equals( "create_maze" )) {
                                Gdx.app.log("myLog", "create_maze pressed");
                                edit_maze( -1 );
                                gp.click_sound();

                                return;
                            }

                            if(b.tag.equals( "edit_maze" )) {
                                // Edit and play need a shown maze; studio_maze_id is 0 or -1 when
                                // the local list is empty.
                                if(studio_maze_id>0) {
                                    Gdx.app.log("myLog", "edit_maze pressed");
                                    edit_maze( studio_maze_id );
                                    gp.click_sound();
                                }
                                return;
                            }

                            if(b.tag.equals( "play_maze" )) {
                                if(studio_maze_id>0) {
                                    Gdx.app.log("myLog", "play_maze pressed");
                                    gp.click_sound();
                                    play_maze( studio_maze_id );
                                }
                                return;
                            }

                            // Upload only opens a confirmation dialog; after Yes, update_studio
                            // queues upload_maze behind the connecting overlay. The visible check
                            // matters because this button shares its spot with cloud_not_ready.
                            if(b.tag.equals( "upload_maze" ) && b.visible) {
                                if(studio_maze_id>0) {
                                    Gdx.app.log("myLog", "upload_maze pressed");
                                    gp.ask_upload_maze = true;
                                    gp.click_sound();
                                }
                                return;
                            }

                            if(b.tag.equals( "cloud_not_ready" ) && b.visible) {
                                if(studio_maze_id>0) {
                                    Gdx.app.log("myLog", "cloud_not_ready pressed");
                                    gp.ask_cloud_not_ready = true;
                                    gp.click_sound();
                                }
                                return;
                            }

                            if(b.tag.equals( "download_maze" ) && b.visible) {
                                gp.ask_download_maze = true;
                                gp.click_sound();
                                return;
                            }

                            // Opening the cloud goes straight to the connecting overlay with no
                            // confirmation dialog; init_load then fetches the first page.
                            if(b.tag.equals( "cloud" ) && b.visible) {
                                gp.ask_connecting = true;
                                gp.connect_next_action = "init_load";
                                return;
                            }

                            // Like toggles for the shown cloud maze are saved locally and queued,
                            // and connect_cloud sends the queued states with its next request.
                            // Exactly one of the two like buttons is visible, chosen by
                            // editor_maze_liked.
                            if(b.tag.equals( "like_is_not_set" ) && b.visible) {
                                add_to_like_actions(cloud_maze_uid.get( studio_maze_id-1 ), 1);
                                gp.click_sound();
                                return;
                            }

                            if(b.tag.equals( "like_is_set" ) && b.visible) {
                                add_to_like_actions(cloud_maze_uid.get( studio_maze_id-1 ), 0);
                                gp.click_sound();

                                return;
                            }
                            // A pressed button with no matching visible action still ends the
                            // handling of this tap.
                            return;
                        }
                    }
                }

            }
        }
    }

    /**
     * Tag of the one variable tool shown in the second slot of the left bar. The twelve tools of
     * that slot share one position, and draw_editor shows only the one whose tag matches this
     * value.
     */
    String last_block_type_selected = "instrument_block";

    /**
     * Selected tool tag. Touch handling and the editor title match it with startsWith, so a
     * right-bar tag with a trailing underscore acts like its base tool. Longer tags are therefore
     * tested first: instrument_block2 before instrument_block, instrument_ghost2 before
     * instrument_ghost, and instrument_laserguncool before instrument_lasergun.
     */
    String instrument_selected = "instrument_block";
    /**
     * Alpha of the outline around the selected tool. draw_editor moves it by 0.02 per frame, up
     * while instrument_blink_dir is 0 and down while it is 1, so a full fade out and back takes
     * about 100 frames. Selecting a tool restarts the cycle at full opacity, fading down.
     */
    float instrument_blink_progress = 0.0f;
    int instrument_blink_dir = 0;

    /**
     * True while the tool picker overlay is open; taps then go only to buttons_editor_more, and
     * editor drags are ignored.
     */
    boolean ask_button_more = false;
    /**
     * Tags of the buttons that are always drawn in the editor bars. A pressed button with one of
     * these tags becomes the selected tool unless an earlier check handled it. The tags ending in
     * an underscore are the right-bar shortcuts.
     */
    String[] buttons_always = new String[]{
            "instrument_hand", "instrument_pac",
            "instrument_ghost",
            "instrument_eraser", "instrument_size",
            "instrument_zoom_in", "instrument_zoom_out",
            "instrument_plus", "instrument_block2_",
            "instrument_ghost2_", "instrument_teleport_",
            "instrument_laserguncool_", "instrument_lasergun_",
            "instrument_pill_" };

    /**
     * Tags of the variable left-bar slot; pressing the visible one selects it again as the current
     * tool.
     */
    String[] buttons_more = new String[]{
            "instrument_block", "instrument_block2",
            "instrument_ghost2", "instrument_teleport",
            "instrument_mine", "instrument_pill",
            "instrument_laserguncool", "instrument_lasergun",
            "instrument_grass", "instrument_cannon_left",
            "instrument_cannon_right", "instrument_transit"
    };

    /**
     * Called each frame in editor mode and handles one tap. With the picker closed it checks the
     * back corner, then the editor buttons; with the picker open, the tap goes to the picker.
     */
    public void update_editor() {
        if (Gdx.input.justTouched()) {

            int clickX = Gdx.input.getX();
            int clickY = Gdx.input.getY();

            if( !ask_button_more ) {
                if ((clickX <= gp.BACK_BUTTON_HEIGHT2 && clickY <= gp.BACK_BUTTON_HEIGHT2)) {
                    gp.back_pressed();
                } else {
                    for (Button b : buttons_editor) {
                        if (b.pressed(clickX, clickY)) {
                            if (b.tag.equals("instrument_zoom_in")) {
                                // Each tap changes the zoom by 0.2 and then clamps it, so five
                                // taps from 1.0 reach the 2.0 limit and further taps keep it at
                                // 2.0.
                                editor_scale += 0.2f;
                                if (editor_scale > 2.0f) editor_scale = 2.0f;
                                return;
                            }
                            if (b.tag.equals("instrument_zoom_out")) {
                                editor_scale -= 0.2f;
                                if (editor_scale < 0.2f) editor_scale = 0.2f;
                                return;
                            }
                            if (b.tag.equals("instrument_size")) {
                                edit_maze_params();
                                return;
                            }
                            // Opens the tool picker; it is drawn at the end of draw_editor and
                            // closed by the next tap.
                            if (b.tag.equals("instrument_plus")) {
                                ask_button_more = true;
                                return;
                            }
                            if( Arrays.asList(buttons_always).contains(b.tag) ){
                                instrument_selected = b.tag;
                                instrument_blink_progress = 1.0f;
                                instrument_blink_dir = 1;
                                return;
                            }
                            if( Arrays.asList(buttons_more).contains(b.tag) ){
                                instrument_selected = b.tag;
                                instrument_blink_progress = 1.0f;
                                instrument_blink_dir = 1;
                                return;
                            }
                            return;
                        }
                    }
                }
            }
            else{
                // A picker tap on an item selects it and makes it the visible left-bar slot. The
                // picker closes after any tap, including one that misses every item.
                for( Button b : buttons_editor_more ){
                    if (b.pressed(clickX, clickY)) {
                        instrument_selected = b.tag;
                        last_block_type_selected = b.tag;
                        instrument_blink_progress = 1.0f;
                        instrument_blink_dir = 1;
                        break;
                    }
                }
                ask_button_more = false;
            }

        }
    }

    /**
     * Called each frame on the params screen. The size buttons change only the pending values,
     * within 8 to 61 columns and 6 to 61 rows. Ghost count changes apply at once, within 0 to 20,
     * and clear the maze's passed and uploaded state.
     */
    public void update_maze_params() {
        if (Gdx.input.justTouched()) {

            int clickX = Gdx.input.getX();
            int clickY = Gdx.input.getY();

            // The back corner on this screen is a fixed 120 by 120 pixel square at the top-left.
            if( (clickX <= 120 && clickY <= 120) ) {
                gp.back_pressed();
            }
            else{
                for( Button b : buttons_maze_params ){

                    if (b.pressed(clickX, clickY)) {
                        if( b.tag.equals("cols_plus")) {
                            map_editor_cols_p++;
                            if( map_editor_cols_p > map_editor_cols_max )
                                map_editor_cols_p = map_editor_cols_max;
                            return;
                        }
                        if( b.tag.equals("cols_minus")) {
                            map_editor_cols_p--;
                            if( map_editor_cols_p < map_editor_cols_min )
                                map_editor_cols_p = map_editor_cols_min;
                            return;
                        }
                        if( b.tag.equals("rows_plus")) {
                            map_editor_rows_p++;
                            if( map_editor_rows_p > map_editor_rows_max )
                                map_editor_rows_p = map_editor_rows_max;
                            return;
                        }
                        if( b.tag.equals("rows_minus")) {
                            map_editor_rows_p--;
                            if( map_editor_rows_p < map_editor_rows_min )
                                map_editor_rows_p = map_editor_rows_min;
                            return;
                        }
                        // The ghost count takes effect immediately, so reset_maze_passed runs here
                        // and the maze must be passed again before it can be uploaded.
                        if( b.tag.equals("ghosts_plus")) {
                            editor_ghosts_count++;
                            if( editor_ghosts_count > 20 )
                                editor_ghosts_count = 20;
                            reset_maze_passed();
                            return;
                        }
                        if( b.tag.equals("ghosts_minus")) {
                            editor_ghosts_count--;
                            if( editor_ghosts_count < 0 )
                                editor_ghosts_count = 0;
                            reset_maze_passed();
                            return;
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * Seeds the pending size with the current one. The params screen then starts from the current
     * size, and leaving it unchanged is a no-op for process_maze_size_changes.
     */
    public void edit_maze_params() {

        map_editor_rows_p = map_editor_rows;
        map_editor_cols_p = map_editor_cols;

        gp.program_mode = "maze_params";
    }



    /**
     * Opens the editor on a new maze when idx is negative, otherwise on maze idx. A new maze is
     * saved and counted before editing starts, so it is already in the list if the editor is left
     * without further changes.
     */
    public void edit_maze(int idx) {

        if( idx < 0 ){ // create new empty map

            // A new maze takes the next index after the stored count; with 4 saved mazes it
            // becomes user_maze_5.
            int new_amount = Integer.parseInt(gp.adsController.LoadPreference("user_mazes_count",
                    "int", "0")) + 1;

            map_editor_rows = map_editor_rows_init;
            map_editor_cols = map_editor_cols_init;
            editor_ghosts_count = editor_ghosts_count_init;
            editor_pac_i = 1;
            editor_pac_j = 1;
            editor_ghost_i = map_editor_rows - 2;
            editor_ghost_j = map_editor_cols - 2;
            map_editor_offset_x = 0;
            map_editor_offset_y = 0;

            // Only the used block is cleared; cells outside it are ignored by every loop bounded
            // by the used size.
            for( int i=0; i<map_editor_rows; i++ )
                for( int j=0; j<map_editor_cols; j++ )
                    map_editor[i][j] = 0;

            // A new maze starts with wall value 1 on every border cell. The edit tools refuse
            // border cells, so the border stays closed.
            for (int i = 0; i < map_editor_rows; i++) {
                map_editor[i][0] = 1;
                map_editor[i][map_editor_cols - 1] = 1;
            }

            for (int j = 0; j < map_editor_cols; j++) {
                map_editor[0][j] = 1;
                map_editor[map_editor_rows - 1][j] = 1;
            }

            fill_map_objects_editor();
            SaveUserMaze(new_amount);

            gp.adsController.SavePreference(new_amount + "", "user_mazes_count", "int");
            instrument_selected = "instrument_block";

            // Both indexes point at the new maze, so reset_maze_passed, which keys on
            // studio_maze_id, updates this maze while it is edited.
            editor_maze_idx = new_amount;
            studio_maze_id = new_amount;

            gp.program_mode = "maze_editor";
        }
        else { // edit existing map
            // Editing an existing maze reuses editor_load_maze and starts with the hand tool. That
            // tool matches no placement branch in process_touch_up, so a first tap does nothing
            // and a drag pans the map.
            editor_load_maze(idx);
            map_editor_offset_x = 0;
            map_editor_offset_y = 0;
            instrument_selected = "instrument_hand";
            editor_maze_idx = idx;

            gp.program_mode = "maze_editor";
        }
    }

    /**
     * Parses a maze string into the editor fields and rebuilds the drawables. Example format:
     * rows=15;cols=21;pac_i=1;pac_j=1;ghosts_i=13;ghosts_j=19;ghosts_count=3;map=1,1,1|1,0,1|1,1,1;
     * where rows are split on | and cells on commas. A missing key leaves the previous value in
     * place. A non-numeric value makes Integer.parseInt throw NumberFormatException to the caller.
     */
    public void editor_load_maze( int idx ){

        Gdx.app.log("myLog", "start loading editor map: " + idx);

        String ucm;
        // Local mode also reloads the saved uploaded and passed flags for index idx. Cloud mode
        // leaves those flags alone and reads the string from cloud_maze at idx-1.
        if( !studio_mode_cloud ) {
            editor_maze_uploaded = Integer.parseInt(gp.adsController.LoadPreference("editor_maze_uploaded_" + idx,
                    "int", "0"));

            editor_maze_passed = Integer.parseInt(gp.adsController.LoadPreference("editor_maze_passed_" + idx,
                    "int", "0"));

            ucm = gp.adsController.LoadPreference("user_maze_" + idx, "string", "");
        }
        else{
            ucm = cloud_maze.get( idx-1 );
        }
        // Reset before parsing so the count covers only this maze's cells.
        map_editor_count_zeros = 0;

        Gdx.app.log("myLog", "loaded maze: " + ucm );

        String[] avalues = ucm.split(";");
        Gdx.app.log("myLog", "avalues: " + avalues.length);

        for (int i = 0; i < avalues.length; i++) {
            String[] keyval = avalues[i].split("=");
            // Pieces without exactly one = are skipped, so stray separators are ignored.
            if(keyval.length==2) {
                String skey = keyval[0];
                String sval = keyval[1];

                if (!skey.equals("map"))
                    Gdx.app.log("myLog", "key: " + sval);
                else
                    Gdx.app.log("myLog", "key: " + sval.length());

                if (skey.equals("rows")) {
                    // rows and cols are clamped to the grid limits, so rows=100 loads as 61 and
                    // rows=3 as 6. The start cells and the ghost count are taken as stored,
                    // without clamping.
                    map_editor_rows = Math.max(map_editor_rows_min,
                            Math.min(map_editor_rows_max, Integer.parseInt(sval)));
                }
                if (skey.equals("cols")) {
                    map_editor_cols = Math.max(map_editor_cols_min,
                            Math.min(map_editor_cols_max, Integer.parseInt(sval)));
                }
                if (skey.equals("pac_i")) {
                    editor_pac_i = Integer.parseInt(sval);
                }
                if (skey.equals("pac_j")) {
                    editor_pac_j = Integer.parseInt(sval);
                }
                if (skey.equals("ghosts_i")) {
                    editor_ghost_i = Integer.parseInt(sval);
                }
                if (skey.equals("ghosts_j")) {
                    editor_ghost_j = Integer.parseInt(sval);
                }

                if (skey.equals("ghosts_count")) {
                    editor_ghosts_count = Integer.parseInt(sval);
                }

                if (skey.equals("map")) {
                    String[] mapval = sval.split("\\|");
                    Gdx.app.log("myLog", "editor rows length: " + mapval.length);

                    // Row j of the string fills grid row j. Rows and cells beyond 61 are dropped,
                    // and cells the string does not cover keep their previous values.
                    for (int j = 0; j < mapval.length && j < map_editor_rows_max; j++) {
                        Gdx.app.log("myLog", "editor row: " + j + ": " + mapval[j]);
                        String[] _row = mapval[j].split(",");
                        Gdx.app.log("myLog", "editor row cols: " + _row.length);

                        for (int k = 0; k < _row.length && k < map_editor_cols_max; k++) {
                            map_editor[j][k] = Integer.parseInt(_row[k]);

                            if (map_editor[j][k] == 0) {
                                map_editor_count_zeros++;
                            }
                        }
                    }
                }
            }
        }

        Gdx.app.log("myLog", "editor map loaded 0: " + idx);
        fill_map_objects_editor();

        Gdx.app.log("myLog", "editor map loaded: " + idx);
    }

    /**
     * Writes the current editor fields under user_maze_ plus maze_idx, in the format
     * editor_load_maze parses, and replaces any earlier string at that index. Only the used
     * rows-by-cols block is written: a row holding 1, 0 and 1 becomes 1,0,1, and rows are joined
     * with |.
     */
    public void SaveUserMaze(int maze_idx) {
        StringBuilder user_custom_map = new StringBuilder();

        {
            user_custom_map.append("rows=" + map_editor_rows + ";");
            user_custom_map.append("cols=" + map_editor_cols + ";");
            user_custom_map.append("pac_i=" + editor_pac_i + ";");
            user_custom_map.append("pac_j=" + editor_pac_j + ";");
            user_custom_map.append("ghosts_i=" + editor_ghost_i + ";");
            user_custom_map.append("ghosts_j=" + editor_ghost_j + ";");
            user_custom_map.append("ghosts_count=" + editor_ghosts_count + ";");
        }

        user_custom_map.append("map=");
        for(int i=0; i<map_editor_rows; i++){
            if( i>0 ) user_custom_map.append("|");
            for(int j=0; j<map_editor_cols; j++){
                if( j>0 ) user_custom_map.append(",");
                user_custom_map.append(""+map_editor[i][j]);
            }
        }

        // The map value ends with ; like the other keys, so parsing sees it as a complete
        // key=value piece.
        user_custom_map.append(";");

        String ucm = user_custom_map.toString();
        gp.adsController.SavePreference(ucm, "user_maze_" + maze_idx, "string");
    }


    /**
     * Drawable objects built from map_editor by fill_map_objects_editor. They are null until its
     * first call and the draw methods iterate them, so a maze must be loaded or created before
     * either screen is drawn.
     */
    ArrayList<Wall> walls_editor;
    ArrayList<Mine> mines_editor;
    ArrayList<Pill> pills_editor;
    ArrayList<Monster> ghosts_editor;
    ArrayList<Lasergun> lasergunscool_editor;
    ArrayList<Point> points_editor;
    ArrayList<Grass> grass_editor;
    ArrayList<Cannon> cannon_editor;
    ArrayList<Transit> transit_editor;

    /**
     * Rebuilds every object list from scratch out of the used grid. Cell codes: 1 wall, 101 mine,
     * 102 pill, 103 and 104 lasergun with flag true and false, 105 wall of type 105, 106 ghost,
     * 200 grass, 201 and 202 cannon with flag false and true, 203 transit, and 0 point. Other
     * codes, such as teleports 30 to 39, create no object and are drawn straight from the grid.
     */
    public void fill_map_objects_editor() {
        walls_editor = new ArrayList<Wall>();
        mines_editor = new ArrayList<Mine>();
        pills_editor = new ArrayList<Pill>();
        ghosts_editor = new ArrayList<Monster>();
        lasergunscool_editor = new ArrayList<Lasergun>();
        points_editor = new ArrayList<Point>();
        grass_editor = new ArrayList<Grass>();
        cannon_editor = new ArrayList<Cannon>();
        transit_editor = new ArrayList<Transit>();

        for (int i = 0; i < map_editor_rows; i++) {
            for (int j = 0; j < map_editor_cols; j++) {

                // A wall's shape depends on its eight neighbours, named by keypad layout: b8
                // above, b2 below, b4 left, b6 right, and b7, b9, b1 and b3 the diagonals. A
                // neighbour outside the grid stays 0.
                if (map_editor[i][j] == 1) {
                    int b4 = 0;
                    int b6 = 0;
                    int b8 = 0;
                    int b2 = 0;
                    int b9 = 0;
                    int b3 = 0;
                    int b7 = 0;
                    int b1 = 0;

                    // neighbours; teleports and out-of-range values count as free
                    if (i > 0) b8 = map_editor[i - 1][j];
                    // Each neighbour is normalised the same way. Teleports 30 to 39, negative
                    // values and anything above 100 (mines, pills, grass, cannons and the rest)
                    // count as free, so only codes 1 to 29 and 40 to 100 shape the wall.
                    if( (b8>=30 && b8 <=39) || b8<0 || b8>100 ) b8 = 0;

                    if (i > 0 && j < map_editor_cols - 1)
                        b9 = map_editor[i - 1][j + 1];
                    if( (b9>=30 && b9 <=39) || b9<0 || b9>100 ) b9 = 0;

                    if (j < map_editor_cols - 1) b6 = map_editor[i][j + 1];
                    if( (b6>=30 && b6 <=39) || b6<0 || b6>100 ) b6 = 0;

                    if (i < map_editor_rows - 1 && j < map_editor_cols - 1)
                        b3 = map_editor[i + 1][j + 1];
                    if( (b3>=30 && b3 <=39) || b3<0 || b3>100 ) b3 = 0;

                    if (i < map_editor_rows - 1) b2 = map_editor[i + 1][j];
                    if( (b2>=30 && b2 <=39) || b2<0 || b2>100 ) b2 = 0;

                    if (i < map_editor_rows - 1 && j > 0)
                        b1 = map_editor[i + 1][j - 1];
                    if( (b1>=30 && b1 <=39) || b1<0 || b1>100 ) b1 = 0;

                    if (j > 0) b4 = map_editor[i][j - 1];
                    if( (b4>=30 && b4 <=39) || b4<0 || b4>100 ) b4 = 0;

                    if (i > 0 && j > 0) b7 = map_editor[i - 1][j - 1];
                    if( (b7>=30 && b7 <=39) || b7<0 || b7>100 ) b7 = 0;

                    // Cases are tried in order and the first match wins. Both horizontal
                    // neighbours free gives a vertical piece or an end cap, and both vertical
                    // neighbours free gives a horizontal piece or an end cap; then come the four
                    // outer corners and the four T-shapes. Example: walls to the right and below,
                    // with left, above and up-left free, give 2. A wall enclosed on all four sides
                    // matches nothing and keeps 16.
                    int tp = 16;

                    if( b6==0 && b4==0 && b8==0 && b2==0 ){
                        tp = 16; // all free
                    }else if( b6==0 && b4==0 && b2==0 ){
                        tp = 13; // up
                    }else if( b6==0 && b4==0 && b8==0 ){
                        tp = 12; // down
                    }else if( b6==0 && b4==0 ){
                        tp = 7; // vertical
                    }else if( b8==0 && b2==0 && b4==0 ){
                        tp = 15; // right
                    }else if( b8==0 && b2==0 && b6==0 ){
                        tp = 14; // left
                    }else if( b8==0 && b2==0 ){
                        tp = 6; // horizontal
                    }

                    else if( b7==0 && b8==0 && b4==0 && b2!=0 && b6!=0 ){
                        tp = 2; // 1 corner
                    }else if( b9==0 && b8==0 && b6==0 && b2!=0 && b4!=0 ){
                        tp = 3; // 2 corner
                    }else if( b2==0 && b3==0 && b6==0 && b8!=0 && b4!=0 ){
                        tp = 4; // 3 corner
                    }else if( b2==0 && b1==0 && b4==0 && b8!=0 && b6!=0 ){
                        tp = 5; // 4 corner
                    }else if( b2!=0 && b8!=0 && b4!=0 && b6==0 ){
                        tp = 8; // right side free
                    }else if( b2==0 && b8!=0 && b4!=0 && b6!=0 ){
                        tp = 9; // down side free
                    }else if( b2!=0 && b8==0 && b4!=0 && b6!=0 ){
                        tp = 11; // up side free
                    }else if( b2!=0 && b8!=0 && b4==0 && b6!=0 ){
                        tp = 10; // left side free
                    }

                    // Grid row i becomes pixel y and column j becomes pixel x, each multiplied by
                    // gp.BLOCK_SIZE; the draw methods then scale and offset these positions.
                    Wall w = new Wall(gp, tp, j * gp.BLOCK_SIZE, i * gp.BLOCK_SIZE, gp.BLOCK_SIZE, false, i, j);
                    walls_editor.add(w);
                }
                else if( map_editor[i][j] == 101 ) {
                    Mine m = new Mine(gp, gp.bmine_green, gp.bmine_red3, gp.bmine_red2, gp.bmine_red1,
                            j * gp.BLOCK_SIZE, i * gp.BLOCK_SIZE, gp.BLOCK_SIZE, -1);
                    mines_editor.add(m);
                }
                else if( map_editor[i][j] == 102 ) {
                    Pill p = new Pill(gp, gp.bpill, j * gp.BLOCK_SIZE, i * gp.BLOCK_SIZE, gp.BLOCK_SIZE);
                    pills_editor.add(p);
                }
                else if( map_editor[i][j] == 103 ) {
                    lasergunscool_editor.add(new Lasergun(gp, gp.blaserguncool, j * gp.BLOCK_SIZE, i * gp.BLOCK_SIZE, gp.BLOCK_SIZE, true));
                }
                else if( map_editor[i][j] == 104 ) {
                    lasergunscool_editor.add(new Lasergun(gp, gp.blasergun, j * gp.BLOCK_SIZE, i * gp.BLOCK_SIZE, gp.BLOCK_SIZE, false));
                }
                else if( map_editor[i][j] == 105 ) {
                    Wall w = new Wall(gp, 105, j * gp.BLOCK_SIZE, i * gp.BLOCK_SIZE, gp.BLOCK_SIZE, false, i, j);
                    walls_editor.add(w);
                }
                else if( map_editor[i][j] == 106 ) {
                    // Placed ghosts (code 106) are separate from the ghost start cell and get
                    // their pixel position after construction.
                    Monster g = new Monster(gp, gp.bmonster_sand, gp.bmonster_white, null, gp.BLOCK_SIZE);
                    ghosts_editor.add(g);
                    g.setX( j * gp.BLOCK_SIZE );
                    g.setY( i * gp.BLOCK_SIZE );
                }
                else if(map_editor[i][j] == 200) {
                    grass_editor.add(new Grass(gp, i, j));
                }
                else if(map_editor[i][j] == 201) {
                    cannon_editor.add(new Cannon(gp, false, i, j));
                }
                else if(map_editor[i][j] == 202) {
                    cannon_editor.add(new Cannon(gp, true, i, j));
                }
                else if(map_editor[i][j] == 203) {
                    transit_editor.add(new Transit(gp, i, j));
                }
                else if( map_editor[i][j] == 0 ){
                    // Empty cells become points; the draw methods skip those under the pac and
                    // ghost start markers.
                    Point p = new Point(gp, j * gp.BLOCK_SIZE, i * gp.BLOCK_SIZE, gp.BLOCK_SIZE, i, j);
                    points_editor.add(p);
                }
            }
        }
    }

    /**
     * Enters the studio screen. In local mode it rereads the maze count and, when no maze is
     * selected, shows the newest one, which has the highest index. With no mazes the id stays 0
     * and studio_load_maze returns at once. Cloud mode keeps the current cloud list and index.
     */
    public void show_studio() {
        if( !studio_mode_cloud ) {
            studio_user_mazes_count = Integer.parseInt(gp.adsController.LoadPreference("user_mazes_count",
                    "int", "0"));

            if (studio_maze_id <= 0)
                studio_maze_id = studio_user_mazes_count;

            Gdx.app.log("myLog", "studio_user_mazes_count: " + studio_user_mazes_count
                    + ";  studio_maze_id:" + studio_maze_id);

            studio_load_maze(studio_maze_id);
        }

        gp.program_mode = "studio";
    }

    /**
     * Loads maze idx for display and sets the flags behind the header ticks and the choice of
     * visible buttons; idx 0 or less loads nothing.
     */
    public void studio_load_maze( int idx )
    {
        if( idx <= 0 ) return;

        if( studio_mode_cloud ) {
            old_cloud_maze_idx = idx;
        }

        editor_load_maze( idx );

        // init editor_maze_uploaded and editor_maze_downloaded here
        // to show proper icon on top:
        if( !studio_mode_cloud ) {
            // For a local maze that has a uid, this makes sure the uid also maps back to this
            // index. download_maze checks that mapping to refuse copying a maze uploaded from this
            // device.
            String muid = gp.adsController.LoadPreference("user_maze_uid_" + idx, "string", "");
            if( muid.length() > 0 ) {
                String stored_maze_idx = gp.adsController.LoadPreference("upload_maze_idx_" + muid, "string", "");
                if (stored_maze_idx.length() == 0) {
                    gp.adsController.SavePreference(idx + "", "upload_maze_idx_" + muid, "string");
                }
            }

            // maze_downloaded_ plus idx holds 1 for the local copies made by download_maze.
            String medstr = gp.adsController.LoadPreference("maze_downloaded_" + idx, "string", "");
            editor_maze_downloaded = medstr.equals("1");
        }else{
            Gdx.app.log("myLog", "get maze_uid for " +idx);
            // Cloud flags come from per-uid keys: downloaded when download_maze_idx_ plus uid is
            // set, uploaded when this device stored upload_maze_idx_ plus uid, and liked from
            // maze_liked_ plus uid. An empty uid clears all three.
            String muid = cloud_maze_uid.get(idx-1);
            Gdx.app.log("myLog", "maze_uid = " +muid);

            if(muid.length()>0) {
                Gdx.app.log("myLog", gp.adsController.LoadPreference("download_maze_idx_" + muid, "string", "0"));
                String medstr = gp.adsController.LoadPreference("download_maze_idx_" + muid, "string", "0");
                editor_maze_downloaded = !medstr.equals("0");

                String stored_maze_idx = gp.adsController.LoadPreference("upload_maze_idx_"+muid,
                        "string", "");

                if( stored_maze_idx.length() > 0 ) editor_maze_uploaded = 1;
                else editor_maze_uploaded = 0;

                medstr = gp.adsController.LoadPreference("maze_liked_" + muid, "string", "0");
                editor_maze_liked = Integer.parseInt( medstr );
            }
            else{
                editor_maze_uploaded = 0;
                editor_maze_downloaded = false;
                editor_maze_liked = 0;
            }
        }
    }

    /**
     * Saves like (1) or unlike (0) for maze muid and appends muid to the ;-separated
     * maze_like_actions queue. The same uid may appear several times, because connect_cloud
     * removes duplicates and sends each uid's current saved state, so only the last toggle counts.
     * Example: queue u1 plus a like of u2 gives u1;u2.
     */
    public void add_to_like_actions( String muid, int like ){
        gp.adsController.SavePreference(like + "", "maze_liked_"+ muid, "string");
        editor_maze_liked = like;

        String old_actions = gp.adsController.LoadPreference("maze_like_actions", "string", "");
        if( old_actions.length() > 0 ) old_actions += ";";
        String new_actions = old_actions+muid;

        gp.adsController.SavePreference(new_actions, "maze_like_actions", "string");
    }

    /**
     * Requests a page of cloud mazes with a blocking POST and merges it into the cloud lists.
     * continued=false asks from the first known maze, true from the last, and an empty list asks
     * from 0. Unless connect_silent is set, it then switches to cloud mode and picks the maze to
     * show. Failures are shown through gp.adsController.ShowMessage.
     */
    public void connect_cloud(boolean continued, boolean connect_silent) {

        Gdx.app.log("myLog", "connect to cloud "+old_maze_idx);

        try {
            URL url;

            Gdx.app.log("myLog", "1");
            // The endpoint can be overridden with the mazes.url system property; otherwise the
            // built-in default is used.
            url = new URL(System.getProperty("mazes.url", "https://mazes-server.example/mazes.php"));

            Gdx.app.log("myLog", "2");

            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; utf-8");
            connection.setRequestProperty("Accept", "application/json");

            // Connect and read each give up after 10 seconds; the resulting IOException is caught
            // below and shown as a message.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);

            connection.setDoOutput(true);

            Gdx.app.log("myLog", "3");

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("action", "get_mazes");
            params.put("map_version", gp.map_version+"");

            Gdx.app.log("myLog", "4");

            Gdx.app.log("myLog", continued+"");
            Gdx.app.log("myLog", cloud_maze_uid.size()+"");
            // start_maze tells the server where the page starts: 0 when no cloud mazes are known
            // yet, the first uid for a fresh load, and the last uid when loading more.
            if( cloud_maze_uid.size() == 0 ) {
                params.put("start_maze", "0");
            }
            else{
                if (continued == false)
                    params.put("start_maze", cloud_maze_uid.get(0));
                else
                    params.put("start_maze", cloud_maze_uid.get(cloud_maze_uid.size() - 1));
            }

            params.put("maze_limit_count", MyGdxGame.MAZES_CLOUD_WINDOW_COUNT + "");
            params.put("user_uid", gp.user_uid);

            // Builds like_actions as uid:state pairs joined by ;, one per distinct uid in queue
            // order, with each state read from maze_liked_ plus uid. Example: the queue u1;u2;u1
            // with u1 liked and u2 unliked gives u1:1;u2:0. Empty pieces are skipped.
            String sla = gp.adsController.LoadPreference("maze_like_actions", "string", "");
            String actions = "";
            if( sla.length()>0 ){

                ArrayList<String> muids = new ArrayList<String>();
                String[] avalues = sla.split(";");
                for (int i=0; i<avalues.length; i++) {
                    String at = avalues[i];
                    if(at.length()>0 && !muids.contains( at )) {
                        if( actions.length()>0 ) actions += ";";
                        actions += at+":"+Integer.parseInt( gp.adsController.LoadPreference("maze_liked_"+at,
                                "string", "0")
                        );
                        muids.add( at );
                    }
                }
            }

            params.put("like_actions", actions);
            Gdx.app.log("myLog", "like_actions: "+actions);
            if( cloud_maze_uid.size() > 0 )
                Gdx.app.log("myLog", cloud_maze_uid.get(cloud_maze_uid.size() - 1));

            Gdx.app.log("myLog", "5");

            // after all vars are ready, exec post module
            Gdx.app.log("myLog", getPostDataString(params));
            // The body is built twice, once for the log and once for sending. params does not
            // change in between, so both texts match.
            OutputStream os = connection.getOutputStream();
            Gdx.app.log("myLog", "5a");
            byte[] input = getPostDataString(params).getBytes("utf-8");
            Gdx.app.log("myLog", "6");
            os.write(input, 0, input.length);
            os.close();
            Gdx.app.log("myLog", "7");

            Gdx.app.log("myLog", "8");
            // Each response line is trimmed and joined to the others without line breaks before
            // JSON parsing.
            BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
            String line;
            StringBuilder response = new StringBuilder();
            while ((line = rd.readLine()) != null) response.append(line.trim());
            rd.close();
            Gdx.app.log("myLog", "7");
            JsonReader jr = new JsonReader();

            String sError = "";
            JsonValue jv = jr.parse(response.toString());

            // An error field is shown to the user with the server host name removed from the text.
            if (jv.has("error")) sError = jv.getString("error");
            if (sError.length() > 0) {
                gp.adsController.ShowMessage(sError.replaceAll("\"mazes-server.example\"", "").replaceAll("mazes-server.example", "..."));
            } else {
                // Only success equal to 1 counts; a missing field reads as 0, and the response is
                // then ignored.
                int Success = jv.has("success") ? jv.getInt("success") : 0;
                if (Success == 1) {
                    // clear like actions since they were sent to server in this request
                    gp.adsController.SavePreference("", "maze_like_actions", "string");

                    int count = jv.getInt("count");
                    Gdx.app.log("myLog", "count = " + count);

                    // each maze comes as "maze_"+i, "maze_uid_"+i, "user_uid_"+i and "likes_"+i

                    int curr_cloud_mazes_count = cloud_maze_uid.size();
                    // Response keys are numbered from 1 to count, with one set of four keys per
                    // maze.
                    for (int i = 1; i <= count; i++) {
                        Gdx.app.log("myLog", "maze " + i + " uid=" + jv.getString("maze_uid_" + i));

                        String test_maze_uid = jv.getString("maze_uid_" + i);
                        // Mazes already in the list are skipped, so pages that overlap at
                        // start_maze create no duplicates. The four lists are appended together to
                        // keep their indexes aligned.
                        if( !cloud_maze_uid.contains( test_maze_uid ) ) {
                            cloud_maze.add(jv.getString("maze_" + i));
                            cloud_maze_uid.add(test_maze_uid);

                            cloud_user_uid.add(jv.getString("user_uid_" + i));
                            cloud_likes.add(jv.getInt("likes_" + i));
                        }
                    }

                    // Silent mode only merges the page; the shown maze and the mode stay as they
                    // were.
                    if( !connect_silent ){

                        if (cloud_maze_uid.size() == 0) {
                            gp.adsController.ShowMessage("Cloud is empty or inaccessible");
                        }
                        else{
                            // Fresh load: reopen the last cloud maze shown, or the first one.
                            if( continued == false ){
                                studio_mode_cloud = true;
                                if (old_cloud_maze_idx > 0)
                                    studio_maze_id = old_cloud_maze_idx;
                                else
                                    studio_maze_id = 1;
                                studio_load_maze(studio_maze_id);
                            }
                            else{
                                // A load-more that brought nothing new stays on the remembered
                                // maze, or shows the last one.
                                if( cloud_maze_uid.size() == curr_cloud_mazes_count ){
                                    studio_mode_cloud = true;
                                    if (old_cloud_maze_idx > 0)
                                        studio_maze_id = old_cloud_maze_idx;
                                    else
                                        studio_maze_id = cloud_maze_uid.size();
                                    studio_load_maze(studio_maze_id);
                                }
                                else{
                                    // A load-more with new mazes shows the first new one, at id
                                    // old size + 1: with 20 mazes before and 10 new ones, id 21 is
                                    // shown. An id of 0 or less becomes 1.
                                    studio_mode_cloud = true;
                                    if( studio_maze_id <= 0 ) studio_maze_id = 1;
                                    else studio_maze_id = curr_cloud_mazes_count + 1;
                                    studio_load_maze(studio_maze_id);
                                }
                            }
                        }
                    }
                }
            }
        }
        catch( MalformedURLException e )
        {
            Gdx.app.log("myLog","MalformedURLException: "+e.getMessage());
            gp.adsController.ShowMessage(e.getMessage().replaceAll("\"mazes-server.example\"", "").replaceAll("mazes-server.example", "..."));
        }
        catch(IOException | RuntimeException e) {
            // IOException covers connection, timeout and read failures; RuntimeException covers
            // JSON parse errors and the missing-key errors JsonValue raises. In each case the
            // message is shown with the host name removed.
            Gdx.app.log("myLog","IOException: "+e.getMessage());
            gp.adsController.ShowMessage(e.getMessage().replaceAll("\"mazes-server.example\"", "").replaceAll("mazes-server.example", "..."));
        }
    }

    /**
     * Clears the passed and uploaded state in memory and in the saved keys for studio_maze_id. An
     * edited maze must therefore be passed again before its upload button shows.
     */
    public void reset_maze_passed(){

        Gdx.app.log("myLog", "resetting editor_maze_passed and editor_maze_uploaded");

        editor_maze_passed = 0;
        editor_maze_uploaded = 0;

        gp.adsController.SavePreference( "0", "editor_maze_passed_"+studio_maze_id, "int");
        gp.adsController.SavePreference( "0", "editor_maze_uploaded_"+studio_maze_id, "int");
    }

    /**
     * Applies the pending size from the params screen. It erases the old border, draws the new
     * one, clears interior cells that lie outside the old size, and moves start cells that fall
     * outside the new interior. Example: going from 21 to 25 columns clears the old border column
     * 20, walls column 24, and clears columns 21 to 23. Old border cells inside the new area end
     * up empty, not walls.
     */
    public void process_maze_size_changes(){

        if( map_editor_rows_p == map_editor_rows && map_editor_cols_p == map_editor_cols ) return;

        for (int j = 0; j < map_editor_rows; j++) {
            map_editor[j][0] = 0;
            map_editor[j][map_editor_cols - 1] = 0;
        }
        for (int j = 0; j < map_editor_cols; j++) {
            map_editor[0][j] = 0;
            map_editor[map_editor_rows - 1][j] = 0;
        }

        for (int j = 0; j < map_editor_rows_p; j++) {
            map_editor[j][0] = 1;
            map_editor[j][map_editor_cols_p - 1] = 1;
        }
        for (int j = 0; j < map_editor_cols_p; j++) {
            map_editor[0][j] = 1;
            map_editor[map_editor_rows_p - 1][j] = 1;
        }

        // clear cells outside the old size
        for( int i=1; i<map_editor_rows_p-1; i++ )
            for( int j=1; j<map_editor_cols_p-1; j++ )
            {
                // Only rows and columns beyond the old size are touched; cells inside it keep
                // their content.
                if( i>=map_editor_rows || j>=map_editor_cols ) map_editor[i][j] = 0;
            }

        // A pac start outside the new interior moves to row 1, column 1, and that cell is emptied
        // so the start is not inside a wall. For example, shrinking to 15 columns moves a pac at
        // column 14, since the last interior column is then 13.
        if( editor_pac_i > map_editor_rows_p - 2 || editor_pac_j > map_editor_cols_p - 2 )
        {
            editor_pac_i = 1;
            editor_pac_j = 1;
            map_editor[1][ 1] = 0;
        }

        // A ghost start outside the new interior moves to the bottom-right interior cell, which is
        // emptied as well.
        if( editor_ghost_i > map_editor_rows_p - 2 || editor_ghost_j > map_editor_cols_p - 2 )
        {
            editor_ghost_i = map_editor_rows_p - 2;
            editor_ghost_j = map_editor_cols_p - 2;
            map_editor[editor_ghost_i][editor_ghost_j] = 0;
        }

        // The used size changes only after all cells are rewritten, because the loops above need
        // both the old and the new size.
        map_editor_rows = map_editor_rows_p;
        map_editor_cols = map_editor_cols_p;
        fill_map_objects_editor();
        reset_maze_passed();
    }

    /**
     * Loads maze id, local or cloud depending on studio_mode_cloud, into the editor fields and
     * starts a game flagged as a studio game rather than a random one.
     */
    public void play_maze(int id) {

        editor_load_maze(id);
        editor_maze_idx = id;

        // The value logged here is the local maze count, not the id being played.
        gp.adsController.LogPlayUserMaze( studio_user_mazes_count );

        gp.game.random_game_new = false;
        gp.game.studio_game_new = true;
        gp.game.StartGame();
    }

    /**
     * Copies the shown cloud maze into local storage. It relies on studio_load_maze having loaded
     * that maze into the editor fields, because SaveUserMaze writes those fields rather than the
     * cloud string.
     */
    public void download_maze(){
        Gdx.app.log("myLog", "enter download maze "+studio_maze_id);

        String muid = cloud_maze_uid.get(studio_maze_id-1);
        Gdx.app.log("myLog", "maze_uid "+muid);

        String stored_maze_idx = gp.adsController.LoadPreference("upload_maze_idx_"+muid,
                "string", "");
        Gdx.app.log("myLog", "stored_maze_idx "+stored_maze_idx);

        // A maze uploaded from this device has an upload_maze_idx_ entry for its uid and is not
        // copied back.
        if( stored_maze_idx.length()>0 ){
            gp.adsController.ShowMessage( "Sorry, you created this maze!" );
            return;
        }

        Gdx.app.log("myLog", "downloaded_maze_idx... ");

        String downloaded_maze_idx = gp.adsController.LoadPreference("download_maze_idx_"+muid,
                "string", "");
        Gdx.app.log("myLog", "downloaded_maze_idx "+downloaded_maze_idx);

        // A maze downloaded before is written again into its existing local slot. Otherwise it
        // gets a new slot after the current count, and both the uid-to-index entry and the
        // downloaded marker are saved.
        if( downloaded_maze_idx.length()>0 ){
            SaveUserMaze( Integer.parseInt( downloaded_maze_idx ) );
            gp.adsController.SavePreference("1", "maze_downloaded_"+downloaded_maze_idx,"string");
        }
        else {
            int usm_new = Integer.parseInt(gp.adsController.LoadPreference("user_mazes_count",
                    "int", "0")) + 1;
            SaveUserMaze(usm_new);
            gp.adsController.SavePreference(usm_new + "", "user_mazes_count", "int");

            gp.adsController.SavePreference( usm_new+"", "download_maze_idx_" + muid, "string" );
            gp.adsController.SavePreference( "1", "maze_downloaded_" + usm_new, "string" );
        }

        // Marks the shown maze as downloaded and opens the done dialog, which the next tap closes.
        editor_maze_downloaded = true;
        gp.ask_downloaded = true;
    }

    /**
     * Uploads local maze idx. It reloads the maze from storage, rejects it when more than 80% of
     * the interior is empty, gives it a uid on its first upload, and posts the stored string. On
     * success the maze is marked uploaded and placed first in the cloud lists.
     */
    public void upload_maze(int idx) {

        editor_load_maze(idx);
        editor_maze_idx = idx;

        Gdx.app.log("myLog", "map_editor_count_zeros="+map_editor_count_zeros);
        Gdx.app.log("myLog", "map_editor_rows="+map_editor_rows+"; map_editor_cols="+map_editor_cols);
        // Density is zero cells over interior cells. A 21 by 15 maze has 19 × 13 = 247 interior
        // cells, so 198 or more zeros exceed 0.80 and block the upload. Zero cells on the border
        // also count toward the total.
        float fdens = map_editor_count_zeros*1.0f/((map_editor_rows-2)*(map_editor_cols-2));
        if( fdens > 0.80f ){
            gp.adsController.ShowMessage("There are too few walls in your maze!");
            return;
        }

        // The stored string is sent as saved; it is the same string the fields were just loaded
        // from.
        String user_maze = gp.adsController.LoadPreference("user_maze_"+idx,"string", "");
        String muid = gp.adsController.LoadPreference("user_maze_uid_"+idx,"string", "");
        // The uid is created once per local maze and then kept. The reverse entry upload_maze_idx_
        // plus uid is saved with it, so this device recognises its own maze in the cloud.
        if( muid.length() == 0 ){
            muid = UID();
            gp.adsController.SavePreference(muid, "user_maze_uid_" + idx, "string");

            gp.adsController.SavePreference( idx+"", "upload_maze_idx_" + muid, "string" );
        }

        Gdx.app.log("myLog","enter upload maze "+idx);

        try {
            HttpURLConnection connection = (HttpURLConnection)new URL(System.getProperty("mazes.url", "https://mazes-server.example/mazes.php"))
                    .openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; utf-8");
            connection.setRequestProperty("Accept", "application/json");

            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);

            connection.setDoOutput(true);

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("action", "upload_maze");
            params.put("user_uid", gp.user_uid);
            params.put("maze_uid", muid);
            // All values are sent as strings, and the maze travels in the same key=value format
            // used locally.
            params.put("maze", user_maze);
            params.put("cols_count", map_editor_cols+"");
            params.put("rows_count", map_editor_rows+"");
            params.put("ghosts_count", editor_ghosts_count+"");
            params.put("map_version", gp.map_version+"");

            // after all vars are ready, exec post module
            OutputStream os = connection.getOutputStream();
            byte[] input = getPostDataString(params).getBytes("utf-8");
            os.write(input, 0, input.length);
            os.close();

            BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
            String line;
            StringBuilder response = new StringBuilder();
            while ((line = rd.readLine()) != null) response.append(line.trim());
            rd.close();
            Gdx.app.log("myLog", "Response: "+response.toString());
            JsonReader jr = new JsonReader();

            String sError = "";
            JsonValue jv = jr.parse(response.toString());

            if (jv.has("error")) sError = jv.getString("error");
            if (sError.length() > 0) {
                gp.adsController.ShowMessage(sError.replaceAll("\"mazes-server.example\"", "").replaceAll("mazes-server.example", "..."));
                return;
            }
            else {
                int Success = jv.has("success") ? jv.getInt("success") : 0;
                if( Success == 1 ) {
                    editor_maze_uploaded = 1;
                    editor_maze_liked = 0;
                    gp.adsController.SavePreference("1", "editor_maze_uploaded_"+idx, "int");

                    // Inserting at position 0 of all four lists makes the upload cloud id 1 and
                    // moves every existing cloud id up by one. The author id stored here is cut to
                    // its first 16 characters.
                    if( !cloud_maze_uid.contains( muid ) ) {
                        cloud_maze.add(0,user_maze);
                        cloud_maze_uid.add(0,muid);

                        cloud_user_uid.add(0,gp.user_uid.substring(0,16));
                        cloud_likes.add(0,0);
                    }

                    // Opens the uploaded dialog, which the next tap only closes.
                    gp.ask_uploaded = true;
                }
            }
        }
        catch( MalformedURLException e )
        {
            Gdx.app.log("myLog","MalformedURLException: "+e.getMessage());
            gp.adsController.ShowMessage(e.getMessage().replaceAll("\"mazes-server.example\"", "").replaceAll("mazes-server.example", "..."));
        }
        catch(IOException | RuntimeException e) {
            Gdx.app.log("myLog","IOException: "+e.getMessage());
            gp.adsController.ShowMessage(e.getMessage().replaceAll("\"mazes-server.example\"", "").replaceAll("mazes-server.example", "..."));
        }
    }

    /**
     * Draws the studio screen each frame. The caller must have begun the batch. It is ended around
     * each ShapeRenderer pass, since libGDX lets only one of them draw at a time, and it is left
     * begun on return. The font scale is saved on entry and restored at the end.
     */
    public void draw_studio(SpriteBatch batch, float delta){

        float fontScaleOriginalX = gp.font.getScaleX();
        float fontScaleOriginalY = gp.font.getScaleY();

        gp.font.setColor(new Color(70/255.0f, 130/255.0f, 180/255.0f, 1.0f));
        if( studio_mode_cloud ){
            gp.font.setColor(new Color(0/255.0f, 124/255.0f, 232/255.0f, 1.0f));
        }
        float fontSize = gp.height / 10.0f / gp.status_height / 0.9f;

        if( studio_mode_cloud ){
            fontSize = gp.height / 10.0f / gp.status_height / 1.5f;
        }

        gp.font.getData().setScale(fontSize/fontScaleOriginalX, fontSize/fontScaleOriginalY);

        String title;
        // Local numbering is reversed so the newest maze is 1: with 5 mazes, id 5 shows [1/5] and
        // id 1 shows [5/5]. The cloud title shows the first 5 characters of the author id.
        if( studio_mode_cloud )
            title = "Cloud Maze ["+studio_maze_id
                    +"/"+ cloud_maze_uid.size()+"+]"
                    +" by user: "+cloud_user_uid.get( studio_maze_id-1 ).substring(0,5);
        else if( studio_user_mazes_count>0 )
            title = "My Mazes ["+(studio_user_mazes_count-studio_maze_id+1)
                    +"/"+ studio_user_mazes_count+"]";
        else
            title = "My Mazes";
        gp.layout.setText( gp.font, title );
        // The measured title height drives the header band, the back corner size and the row
        // heights below.
        int header_height_orig = (int)gp.layout.height;
        int title_width_orig = (int)gp.layout.width;

        // Draw background rectangle
        batch.end();
        gp.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        if( studio_mode_cloud )
            gp.shapeRenderer.setColor(1.0f, 1.0f, 185f/255.0f, 1.0f);
        else
            gp.shapeRenderer.setColor(1.0f, 1.0f, 0.5f, 1.0f);
        // Header band at the top of the screen, the title height plus 50 pixels tall; the body
        // fill below stops 5 pixels lower.
        gp.shapeRenderer.rect( 0, gp.height-header_height_orig-50 , gp.width, header_height_orig+50);
        gp.shapeRenderer.end();

        gp.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        gp.shapeRenderer.setColor( new Color(70/255.0f, 130/255.0f, 180/255.0f, 1.0f) );
        gp.shapeRenderer.rect( 0, 0 , gp.width, gp.height-header_height_orig-55 );
        gp.shapeRenderer.end();

        batch.begin();
        gp.font.draw(batch, title,
                gp.width/2 - title_width_orig / 2,
                gp.height - 25
        );

        // The space under the header is split into three button rows, with icons at 80% of a row.
        // Example: height 1080 and header 60 give title_height 160, btns_h 290 and btns_size 232.
        int title_height = header_height_orig + 100;

        int btns_h = (gp.height-50 - title_height) / 3;
        int btns_size = (int)( btns_h * 0.8 );

        // Several buttons share a spot: create_maze with download_maze, upload_maze with
        // cloud_not_ready, and the two like buttons inside the edit_maze slot. The visibility pass
        // below decides which of each group is drawn.
        if( buttons_studio.size() == 0 ) {
            buttons_studio.add( new Button(gp,
                    gp.width - btns_h - 50, title_height + btns_h*2,
                    btns_size, btns_size,
                    gp.btn_create_maze, "create_maze") );

            buttons_studio.add( new Button(gp,
                    gp.width - btns_h - 50, title_height,
                    btns_size, btns_size,
                    gp.btn_edit_maze, "edit_maze") );

            buttons_studio.add( new Button(gp,
                    gp.width - btns_h - 50, title_height+btns_h,
                    btns_size, btns_size,
                    gp.btn_play_maze, "play_maze") );

            buttons_studio.add( new Button(gp,
                    50, title_height + btns_h * 2,
                    btns_size, btns_size,
                    gp.btn_upload, "upload_maze") );

            buttons_studio.add( new Button(gp,
                    50, title_height + btns_h * 2,
                    btns_size, btns_size,
                    gp.btn_upload_not_ready, "cloud_not_ready") );

            buttons_studio.add( new Button(gp,
                    gp.width - header_height_orig - 50 - 50,
                    0,
                    header_height_orig+50, header_height_orig+50,
                    gp.btn_cloud, "cloud") );

            buttons_studio.add( new Button(gp,
                    gp.width - btns_h - 50, title_height + btns_h * 2,
                    btns_size, btns_size,
                    gp.btn_download, "download_maze") );

            // The like buttons are 70% of the icon size and centred horizontally on the edit_maze
            // slot.
            int btn_like_size = (int)(btns_size*0.7f);
            int btn_like_x = gp.width - btns_h - 50 + btns_size/2 - btn_like_size/2;
            buttons_studio.add( new Button(gp,
                    btn_like_x,
                    title_height,
                    btn_like_size, btn_like_size,
                    gp.pic_like_set, "like_is_set") );

            buttons_studio.add( new Button(gp,
                    btn_like_x,
                    title_height,
                    btn_like_size, btn_like_size,
                    gp.pic_like, "like_is_not_set") );
        }

        // With no local mazes, only a hint is shown instead of a preview.
        if( !studio_mode_cloud && studio_user_mazes_count <= 0 ) {
            fontSize = gp.height / 10.0f / gp.status_height / 0.9f / 2.0f;
            gp.font.getData().setScale(fontSize / fontScaleOriginalX, fontSize / fontScaleOriginalY);
            gp.layout.setText(gp.font, "Start creating new mazes by clicking the button below");

            int label_height_orig = (int)gp.layout.height;
            int label_width_orig = (int)gp.layout.width;

            gp.font.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            gp.font.draw(batch, "Start creating new mazes by clicking the button below",
                    gp.width / 2 - label_width_orig / 2,
                    gp.height / 2 - label_height_orig*2
            );
        }
        else {

            // The preview area starts 50 pixels from the left, lies under the header and stops
            // left of the button column. block_size is a scale factor, the smaller of the width
            // and height fits. Example: a 1200 by 800 area and 21 by 15 cells of 64 pixels give
            // 1200/1344 ≈ 0.89 and 800/960 ≈ 0.83, so 0.83 is used and the map is centred in the
            // spare width.
            int offset_x = 50;
            int offset_y = header_height_orig + 75;
            int maze_width = gp.width - 50 - btns_h - 100;
            int maze_height = gp.height - offset_y - 75;
            float block_size = Math.min(
                    maze_width * 1.0f / (gp.BLOCK_SIZE * 1.0f * map_editor_cols),
                    maze_height * 1.0f / (gp.BLOCK_SIZE * 1.0f * map_editor_rows)
            );

            int map_width_cur = (int) (gp.BLOCK_SIZE * map_editor_cols * block_size);
            int vacant_width = maze_width - map_width_cur;
            offset_x += vacant_width / 2;

            // The slide-back runs only when no drag is in progress; once the offset is within a
            // tenth of the width, it snaps to 0.
            if( !was_drag ) {
                if (studio_offset_x >= gp.width / 10) {
                    studio_offset_x -= gp.width / 10;
                } else if (studio_offset_x <= -gp.width / 10) {
                    studio_offset_x += gp.width / 10;
                } else
                    studio_offset_x = 0;
            }

            offset_x = offset_x + studio_offset_x;

            // Border walls are always drawn. An interior wall is drawn only when its rnd, set once
            // from MyGdxGame.randInt(1, rows × cols), is below 1000. A wall keeps its rnd until
            // fill_map_objects_editor rebuilds the list.
            int rand_thres = map_editor_cols*map_editor_rows;
            for (Wall w : walls_editor) {
                if (w.rnd == 0) w.rnd = MyGdxGame.randInt(1, rand_thres);
                if (w.rnd < 1000 ||
                        w.x == 0 || w.y == 0 ||
                        w.x == (map_editor_cols - 1) * gp.BLOCK_SIZE || w.y == (map_editor_rows - 1) * gp.BLOCK_SIZE)
                    w.draw(batch, offset_x, offset_y, gp.width, gp.height, block_size);
            }

            for (Mine mine: mines_editor)
                mine.draw(batch, offset_x, offset_y, gp.width, gp.height, block_size);

            for (Pill pill: pills_editor)
                pill.draw(batch, offset_x, offset_y, gp.width, gp.height, block_size);

            for (Lasergun laser: lasergunscool_editor)
                laser.draw(batch, offset_x, offset_y, gp.width, gp.height, block_size);

            for (Monster mg: ghosts_editor)
                mg.draw(batch, offset_x, offset_y, gp.width, gp.height, block_size);

            for (Grass grass: grass_editor) grass.draw(batch, offset_x, offset_y, block_size);
            for (Cannon c: cannon_editor) c.draw(batch, offset_x, offset_y, block_size);
            for (Transit t: transit_editor) t.draw(batch, offset_x, offset_y, block_size);

            // Points are drawn only for grids under 1000 cells: 31 by 31 (961 cells) shows them,
            // 32 by 32 (1024 cells) does not. Cells under the start markers are skipped.
            if( map_editor_rows * map_editor_cols < 1000 ) {
                for (Point p : points_editor) {
                    if (p.map_col != editor_pac_j || p.map_row != editor_pac_i)
                        if (p.map_col != editor_ghost_j || p.map_row != editor_ghost_i)
                            p.draw(batch, offset_x, offset_y, gp.width, gp.height, block_size);
                }
            }
            batch.draw(gp.instrument_pac,
                    offset_x + editor_pac_j * gp.BLOCK_SIZE * block_size,
                    gp.convertY(offset_y + (int) (editor_pac_i * gp.BLOCK_SIZE * block_size), (int) (gp.BLOCK_SIZE * block_size)),
                    gp.BLOCK_SIZE * block_size, gp.BLOCK_SIZE * block_size);

            batch.draw(gp.instrument_ghost,
                    offset_x + editor_ghost_j * gp.BLOCK_SIZE * block_size,
                    gp.convertY(offset_y + (int) (editor_ghost_i * gp.BLOCK_SIZE * block_size), (int) (gp.BLOCK_SIZE * block_size)),
                    gp.BLOCK_SIZE * block_size, gp.BLOCK_SIZE * block_size);

            // Teleports have no object list, so they are drawn from the interior grid cells, at
            // most 100 icons.
            int teleports = 0;
            for (int i = 1; i < map_editor_rows - 1; i++) {
                for (int j = 1; j < map_editor_cols - 1; j++) {
                    if (teleports < 100){
                        if( map_editor[i][j] >= 30 && map_editor[i][j] <= 39 ){

                            batch.draw(gp.instrument_teleport,
                                    offset_x + gp.BLOCK_SIZE * j * block_size,
                                    gp.convertY(offset_y + (int) (gp.BLOCK_SIZE * i * block_size), (int) (gp.BLOCK_SIZE * block_size)),
                                    gp.BLOCK_SIZE * block_size, gp.BLOCK_SIZE * block_size);
                            teleports++;
                        }
                    }
                }
            }
        }


        // Sets each button's visible flag, which update_studio also checks for the upload,
        // cloud_not_ready, download, cloud and like taps. In local mode the first matching rule
        // wins: with no mazes, edit, play and both upload buttons hide; upload hides once uploaded
        // or while not passed; cloud_not_ready hides once uploaded or passed; download and like
        // always hide; a downloaded copy hides both upload buttons. In cloud mode only play,
        // download (unless uploaded from here) and the like button matching editor_maze_liked
        // appear.
        for(Button b : buttons_studio ) {
            if( !studio_mode_cloud ){

                if( studio_user_mazes_count <= 0 &&
                        (b.tag.equals("edit_maze") || b.tag.equals("play_maze") ||
                                b.tag.equals("upload_maze") || b.tag.equals("cloud_not_ready")) ) {
                    b.visible = false;
                }
                else if( b.tag.equals("upload_maze") && editor_maze_uploaded == 1 ){
                    b.visible = false;
                }
                else if( b.tag.equals("upload_maze") && editor_maze_passed == 0 ){
                    b.visible = false;
                }
                else if( b.tag.equals("cloud_not_ready") && (editor_maze_uploaded!=0 || editor_maze_passed!=0) ){
                    b.visible = false;
                }
                else if( b.tag.equals("download_maze")){
                    b.visible = false;
                }
                else if( editor_maze_downloaded &&
                        (b.tag.equals("upload_maze") || b.tag.equals("cloud_not_ready")) ){
                    b.visible = false;
                }
                else if( b.tag.equals("like_is_set") || b.tag.equals("like_is_not_set")) {
                    b.visible = false;
                }
                else{
                    b.visible = true;
                    b.draw( batch  );
                }
            }
            else{

                if (b.tag.equals("download_maze") && editor_maze_uploaded == 1) {
                    b.visible = false;
                }
                else if (b.tag.equals("play_maze") || b.tag.equals("download_maze")) {
                    b.visible = true;
                    b.draw(batch);
                }
                else if (b.tag.equals("like_is_set") && editor_maze_liked == 1 ) {
                    b.visible = true;
                    b.draw(batch);
                }
                else if (b.tag.equals("like_is_not_set") && editor_maze_liked == 0 ) {
                    b.visible = true;
                    b.draw(batch);
                }
                else{
                    b.visible = false;
                }
            }
        }

        // The back corner size follows the header height; update_studio tests it for the back tap.
        gp.BACK_BUTTON_HEIGHT2 = header_height_orig + 50;
        // The uploaded and downloaded ticks share one spot just right of the back button.
        if( editor_maze_uploaded == 1 ){
            batch.draw(gp.tick_uploaded,
                    gp.BACK_BUTTON_HEIGHT2 + 25,
                    gp.convertY(25, header_height_orig),
                    header_height_orig,
                    header_height_orig);
        }

        if( editor_maze_downloaded ){
            batch.draw(gp.tick_downloaded,
                    gp.BACK_BUTTON_HEIGHT2 + 25,
                    gp.convertY(25, header_height_orig),
                    header_height_orig,
                    header_height_orig);
        }

        if( studio_mode_cloud ) {
            batch.draw(gp.btn_connected,
                    gp.width - header_height_orig - 75,
                    gp.convertY(0, header_height_orig + 50), header_height_orig + 50, header_height_orig + 50);

            int btn_like_size = (int)(btns_size*0.7f);
            int btn_like_center_x = gp.width - btns_h - 50 + btns_size/2;

            // The count shown is the server's like count plus this device's own like, and it stays
            // blank when 0.
            String like_count_str = ""+(cloud_likes.get( studio_maze_id-1 )+editor_maze_liked);
            if( like_count_str.equals("0") ) like_count_str = "";

            if( like_count_str.length() > 0 ) {

                gp.font.setColor(new Color(1.0f, 1.0f, 1.0f, 1.0f));
                fontSize = gp.height / 10.0f / gp.status_height / 1.5f;
                gp.font.getData().setScale(fontSize / fontScaleOriginalX, fontSize / fontScaleOriginalY);
                gp.layout.setText(gp.font, like_count_str);

                int like_height_orig = (int) gp.layout.height;
                int like_width_orig = (int) gp.layout.width;

                gp.font.draw(batch, like_count_str,
                        btn_like_center_x - like_width_orig / 2,
                        gp.convertY(title_height, btn_like_size) - like_height_orig
                );
            }
        }
        else if( studio_user_mazes_count == 0 ){
            // Shown only when the count is exactly 0. The picture is twice as wide as it is tall,
            // sized from half the screen height minus the header and margins.
            batch.draw(gp.pic_press_on_cloud,
                    gp.width - 100 - 2*(gp.height/2 - 100 - header_height_orig),
                    gp.convertY(title_height, gp.height/2 - 100 - header_height_orig),
                    2*(gp.height/2 - 100 - header_height_orig),
                    gp.height/2 - 100 - header_height_orig
            );
        }

        // At most one dialog is drawn per frame, in this order of flags. Each covers the screen
        // with 80% opaque white and draws its picture over the middle 60% of the screen, where
        // update_studio's Yes area falls.
        if (gp.ask_upload_maze) {
            batch.end();

            // Blending is enabled only for the translucent overlay and disabled right after it.
            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL30.GL_SRC_ALPHA, GL30.GL_ONE_MINUS_SRC_ALPHA);

            gp.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            gp.shapeRenderer.setColor( new Color(1.0f, 1.0f, 1.0f, 0.8f) );
            gp.shapeRenderer.rect( 0, 0 , gp.width, gp.height );
            gp.shapeRenderer.end();
            Gdx.gl.glDisable(GL20.GL_BLEND);

            batch.begin();
            batch.draw(gp.pic_ask_upload,
                    gp.width * 0.2f, gp.height * 0.2f,
                    gp.width * 0.6f, gp.height * 0.6f
            );
        }
        else if (gp.ask_uploaded) {
            batch.end();

            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL30.GL_SRC_ALPHA, GL30.GL_ONE_MINUS_SRC_ALPHA);

            gp.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            gp.shapeRenderer.setColor( new Color(1.0f, 1.0f, 1.0f, 0.8f) );
            gp.shapeRenderer.rect( 0, 0 , gp.width, gp.height );
            gp.shapeRenderer.end();
            Gdx.gl.glDisable(GL20.GL_BLEND);

            batch.begin();
            batch.draw(gp.pic_ask_uploaded,
                    gp.width * 0.2f, gp.height * 0.2f,
                    gp.width * 0.6f, gp.height * 0.6f
            );
        }
        else if (gp.ask_cloud_not_ready) {
            batch.end();

            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL30.GL_SRC_ALPHA, GL30.GL_ONE_MINUS_SRC_ALPHA);

            gp.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            gp.shapeRenderer.setColor( new Color(1.0f, 1.0f, 1.0f, 0.8f) );
            gp.shapeRenderer.rect( 0, 0 , gp.width, gp.height );
            gp.shapeRenderer.end();
            Gdx.gl.glDisable(GL20.GL_BLEND);

            batch.begin();
            batch.draw(gp.pic_ask_cloud_not_ready,
                    gp.width * 0.2f, gp.height * 0.2f,
                    gp.width * 0.6f, gp.height * 0.6f
            );
        }
        else if (gp.ask_connect_cloud) {
            batch.end();

            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL30.GL_SRC_ALPHA, GL30.GL_ONE_MINUS_SRC_ALPHA);

            gp.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            gp.shapeRenderer.setColor( new Color(1.0f, 1.0f, 1.0f, 0.8f) );
            gp.shapeRenderer.rect( 0, 0 , gp.width, gp.height );
            gp.shapeRenderer.end();
            Gdx.gl.glDisable(GL20.GL_BLEND);

            batch.begin();
            batch.draw(gp.pic_ask_connect_cloud,
                    gp.width * 0.2f, gp.height * 0.2f,
                    gp.width * 0.6f, gp.height * 0.6f
            );
        }
        else if(gp.ask_load_more){
            batch.end();

            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL30.GL_SRC_ALPHA, GL30.GL_ONE_MINUS_SRC_ALPHA);

            gp.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            gp.shapeRenderer.setColor( new Color(1.0f, 1.0f, 1.0f, 0.8f) );
            gp.shapeRenderer.rect( 0, 0 , gp.width, gp.height );
            gp.shapeRenderer.end();
            Gdx.gl.glDisable(GL20.GL_BLEND);

            batch.begin();
            batch.draw(gp.pic_ask_load_more,
                    gp.width * 0.2f, gp.height * 0.2f,
                    gp.width * 0.6f, gp.height * 0.6f
            );
        }
        else if(gp.ask_connecting){
            batch.end();

            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL30.GL_SRC_ALPHA, GL30.GL_ONE_MINUS_SRC_ALPHA);

            gp.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            gp.shapeRenderer.setColor( new Color(1.0f, 1.0f, 1.0f, 0.8f) );
            gp.shapeRenderer.rect( 0, 0 , gp.width, gp.height );
            gp.shapeRenderer.end();
            Gdx.gl.glDisable(GL20.GL_BLEND);

            batch.begin();
            batch.draw(gp.pic_ask_connecting,
                    gp.width * 0.2f, gp.height * 0.2f,
                    gp.width * 0.6f, gp.height * 0.6f
            );

            // Records that the connecting overlay has been drawn, which lets the next
            // update_studio run the queued request.
            gp.connecting_shown = true;
        }
        else if (gp.ask_download_maze) {
            batch.end();

            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL30.GL_SRC_ALPHA, GL30.GL_ONE_MINUS_SRC_ALPHA);

            gp.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            gp.shapeRenderer.setColor( new Color(1.0f, 1.0f, 1.0f, 0.8f) );
            gp.shapeRenderer.rect( 0, 0 , gp.width, gp.height );
            gp.shapeRenderer.end();
            Gdx.gl.glDisable(GL20.GL_BLEND);

            batch.begin();
            batch.draw(gp.pic_ask_download_maze,
                    gp.width * 0.2f, gp.height * 0.2f,
                    gp.width * 0.6f, gp.height * 0.6f
            );
        }
        else if (gp.ask_downloaded) {
            batch.end();

            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL30.GL_SRC_ALPHA, GL30.GL_ONE_MINUS_SRC_ALPHA);

            gp.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            gp.shapeRenderer.setColor( new Color(1.0f, 1.0f, 1.0f, 0.8f) );
            gp.shapeRenderer.rect( 0, 0 , gp.width, gp.height );
            gp.shapeRenderer.end();
            Gdx.gl.glDisable(GL20.GL_BLEND);

            batch.begin();
            batch.draw(gp.pic_ask_downloaded,
                    gp.width * 0.2f, gp.height * 0.2f,
                    gp.width * 0.6f, gp.height * 0.6f
            );
        }
        else {
            // The back button picture is drawn only when no dialog overlay is shown.
            batch.draw(gp.btn_back2,
                    0, gp.height - gp.BACK_BUTTON_HEIGHT2,
                    gp.BACK_BUTTON_HEIGHT2, gp.BACK_BUTTON_HEIGHT2);
        }

        // The swipe hint shows while the current source holds more than one maze and no swipe has
        // happened yet.
        if( (studio_mode_cloud?cloud_maze_uid.size():studio_user_mazes_count) > 1 && gp.was_swipe == false ) {
            gp.font.setColor(new Color(1.0f, 1.0f, 1.0f, 1.0f));
            fontSize = gp.height / 20.0f / gp.status_height / 0.9f / 1.2f;
            gp.font.getData().setScale(fontSize / fontScaleOriginalX, fontSize / fontScaleOriginalY);
            gp.layout.setText(gp.font, "Swipe left or right to scroll through mazes");
            int label_height_orig = (int) gp.layout.height;
            int label_width_orig = (int) gp.layout.width;

            gp.font.draw(batch, "Swipe left or right to scroll through mazes",
                    (gp.width - 50 - btns_h) / 2 - label_width_orig / 2,
                    label_height_orig * 1.5f
            );
        }

        gp.font.getData().setScale(fontScaleOriginalX, fontScaleOriginalY);
    }

    /**
     * Draws the editor each frame. The map is drawn at its pan and zoom first, then the opaque
     * title bar and side panels over it, so a panned map stays behind the controls. Buttons, the
     * blinking outline, the back button and the picker overlay follow. It also sets the layout
     * fields the touch handlers use. The batch must be begun on entry and is left begun.
     */
    public void draw_editor(SpriteBatch batch, float delta){

        float fontScaleOriginalX = gp.font.getScaleX();
        float fontScaleOriginalY = gp.font.getScaleY();

        gp.font.setColor( new Color(70/255.0f, 130/255.0f, 180/255.0f, 1.0f) );
        float fontSize = gp.height / 10.0f / gp.status_height / 0.9f;
        gp.font.getData().setScale(fontSize/fontScaleOriginalX, fontSize/fontScaleOriginalY);

        String title = "";
        // The title follows the tool prefix. Longer tags come first because
        // startsWith("instrument_block") also matches instrument_block2.
        if(      instrument_selected.startsWith("instrument_pac") )       title = "Tap on Pac start point";
        else if( instrument_selected.startsWith("instrument_ghost2") )    title = "Tap to set/remove ghost";
        else if( instrument_selected.startsWith("instrument_ghost") )     title = "Tap on ghosts start point";
        else if( instrument_selected.startsWith("instrument_eraser") )    title = "Eraser tool";
        else if( instrument_selected.startsWith("instrument_teleport") )  title = "Teleports pair";
        else if( instrument_selected.startsWith("instrument_block2") )    title = "Tap to set/remove block";
        else if( instrument_selected.startsWith("instrument_block") )     title = "Tap to set/remove wall";
        else if( instrument_selected.startsWith("instrument_mine") )      title = "Tap to set/remove mine";
        else if( instrument_selected.startsWith("instrument_pill") )      title = "Tap to set/remove pill";
        else if( instrument_selected.startsWith("instrument_laserguncool") )    title = "Tap to set/remove gun";
        else if( instrument_selected.startsWith("instrument_lasergun") )  title = "Tap to set/remove gun";
        else if( instrument_selected.startsWith("instrument_grass") )     title = "Tap to set/remove platform";
        else if( instrument_selected.startsWith("instrument_cannon_left") )    title = "Tap to set/remove cannon";
        else if( instrument_selected.startsWith("instrument_cannon_right"))  title = "Tap to set/remove cannon";
        else if( instrument_selected.startsWith("instrument_transit"))  title = "Tap to set/remove transit";
        else title = "Maze Editor";

        gp.layout.setText( gp.font, title );
        title_height_editor = (int)gp.layout.height;
        int title_width_orig = (int)gp.layout.width;

        // The height under the title bar is split into six button rows. Example: height 1080 and
        // title 60 give (1080 - 140 - 25) / 6 = 152, so the map origin is x 232 and y 140 from the
        // top.
        btn_size_editor = (gp.height - (30 + title_height_editor + 50) - 25) / 6;
        int btn_size_orig = btn_size_editor;
        offset_map_x = btn_size_orig + 80;
        offset_map_y = 30 + title_height_editor + 50;

        // Draw background rectangle for map

        batch.end();
        gp.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        gp.shapeRenderer.setColor(new Color(146/255.0f, 201/255.0f, 237/255.0f, 1.0f) );
        // Map area background between the two side panels.
        gp.shapeRenderer.rect( btn_size_orig+55, 0 , gp.width - 2*(btn_size_orig+55), gp.height-title_height_editor-55 );
        gp.shapeRenderer.end();

        gp.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        gp.shapeRenderer.setColor( new Color(70/255.0f, 130/255.0f, 180/255.0f, 1.0f) );
        // Map rectangle placed at the pan offset and sized from the used grid and the zoom.
        gp.shapeRenderer.rect( offset_map_x + map_editor_offset_x,
                    gp.convertY(offset_map_y + map_editor_offset_y , (int)(map_editor_rows*gp.BLOCK_SIZE*editor_scale)),
                    (int)(map_editor_cols*gp.BLOCK_SIZE*editor_scale),
                    (int)(map_editor_rows*gp.BLOCK_SIZE*editor_scale)
                );
        gp.shapeRenderer.end();
        batch.begin();

        // Every object layer gets the same origin, the map position plus the pan, and the same
        // editor_scale.
        for(Wall w: walls_editor) w.draw(batch,
                offset_map_x + map_editor_offset_x,
                offset_map_y + map_editor_offset_y,
                gp.width, gp.height, editor_scale);

        for(Mine mine: mines_editor) mine.draw(batch,
                offset_map_x + map_editor_offset_x,
                offset_map_y + map_editor_offset_y,
                gp.width, gp.height, editor_scale );

        for(Pill pill: pills_editor) pill.draw(batch,
                offset_map_x + map_editor_offset_x,
                offset_map_y + map_editor_offset_y,
                gp.width, gp.height, editor_scale );

        for(Lasergun laser: lasergunscool_editor) laser.draw(batch,
                offset_map_x + map_editor_offset_x,
                offset_map_y + map_editor_offset_y,
                gp.width, gp.height, editor_scale );

        for(Monster mg: ghosts_editor) mg.draw(batch,
                offset_map_x + map_editor_offset_x,
                offset_map_y + map_editor_offset_y,
                gp.width, gp.height, editor_scale );

        for(Grass grass: grass_editor) grass.draw(batch,
                offset_map_x + map_editor_offset_x,
                offset_map_y + map_editor_offset_y,
                editor_scale
        );

        for(Cannon c: cannon_editor) c.draw(batch,
                offset_map_x + map_editor_offset_x,
                offset_map_y + map_editor_offset_y,
                editor_scale
        );

        for(Transit t: transit_editor) t.draw(batch,
                offset_map_x + map_editor_offset_x,
                offset_map_y + map_editor_offset_y,
                editor_scale
        );

        // Points under the pac and ghost start markers are skipped, so the markers drawn next
        // stand alone.
        for(Point p: points_editor) {
            if( p.map_col != editor_pac_j || p.map_row != editor_pac_i )
                if( p.map_col != editor_ghost_j || p.map_row != editor_ghost_i )
                    p.draw(batch,
                        offset_map_x + map_editor_offset_x,
                        offset_map_y + map_editor_offset_y,
                        gp.width, gp.height, editor_scale);
        }

        batch.draw( gp.instrument_pac,
                offset_map_x + map_editor_offset_x + editor_pac_j*gp.BLOCK_SIZE*editor_scale,
                gp.convertY(offset_map_y + map_editor_offset_y + (int)(editor_pac_i*gp.BLOCK_SIZE*editor_scale), (int)(gp.BLOCK_SIZE*editor_scale)),
                gp.BLOCK_SIZE*editor_scale, gp.BLOCK_SIZE*editor_scale
        );
        batch.draw( gp.instrument_ghost,
                offset_map_x + map_editor_offset_x + editor_ghost_j*gp.BLOCK_SIZE*editor_scale,
                gp.convertY( offset_map_y + map_editor_offset_y + (int)(editor_ghost_i*gp.BLOCK_SIZE*editor_scale) , (int) (gp.BLOCK_SIZE * editor_scale) ),
                gp.BLOCK_SIZE*editor_scale, gp.BLOCK_SIZE*editor_scale
        );

        // Teleports are drawn straight from the interior grid cells.
        for(int i=1; i<map_editor_rows-1; i++ ){
            for(int j=1; j<map_editor_cols-1; j++ ){
                if (map_editor[i][j] >= 30 && map_editor[i][j] <= 39) {
                    batch.draw(gp.instrument_teleport,
                            offset_map_x + map_editor_offset_x + gp.BLOCK_SIZE * j * editor_scale,
                            gp.convertY( offset_map_y + map_editor_offset_y + (int)(gp.BLOCK_SIZE * i * editor_scale), (int) (gp.BLOCK_SIZE * editor_scale)),
                            gp.BLOCK_SIZE * editor_scale, gp.BLOCK_SIZE * editor_scale
                    );
                }
            }
        }

        // Draw title bar background

        batch.end();
        // Drawn after the map so the title bar hides any part of a panned map beneath it.
        gp.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        gp.shapeRenderer.setColor( new Color(1.0f, 1.0f, 1.0f, 1.0f) );
        gp.shapeRenderer.rect( 0, gp.height - title_height_editor - 50 , gp.width, title_height_editor + 50 );
        gp.shapeRenderer.end();

        // Draw background rectangle over left buttons

        gp.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        // The side panels also cover the map, hiding whatever is panned under the buttons.
        gp.shapeRenderer.setColor( new Color(0.8f, 0.8f, 0.8f, 1.0f) );
        gp.shapeRenderer.rect( 0, 0 , btn_size_orig + 50, gp.height-title_height_editor-55 );
        gp.shapeRenderer.end();

        // Draw background rectangle over right buttons

        gp.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        gp.shapeRenderer.setColor( new Color(0.8f, 0.8f, 0.8f, 1.0f) );
        gp.shapeRenderer.rect( gp.width - btn_size_orig - 50, 0 , btn_size_orig + 50, gp.height-title_height_editor-55 );
        gp.shapeRenderer.end();

        batch.begin();
        gp.font.draw(batch, title,
                gp.width / 2 - title_width_orig / 2,
                gp.height - 25

        );
        gp.font.getData().setScale(fontScaleOriginalX, fontScaleOriginalY);
        // Back corner of the editor, which update_editor tests.
        gp.BACK_BUTTON_HEIGHT2 = title_height_editor + 50;

        // Icons fill 90% of a slot, leaving 5% on each side.
        int icon_size = (int)( btn_size_orig*0.90f );
        int icon_offset = (int)( btn_size_orig*0.05f );

        // Left bar layout by slot: 0 hand; 1 the twelve variable tools stacked on one spot; 2 pac;
        // 3 ghost; 4 eraser; 5 plus. The right bar holds six shortcuts whose tags end in an
        // underscore. The title bar holds the size and zoom buttons.
        if( buttons_editor.size() == 0 ) {
            buttons_editor.add( new Button(gp, icon_offset+25, 30 + title_height_editor + 50 + icon_offset, icon_size, icon_size, gp.instrument_hand,  "instrument_hand")      );
            buttons_editor.add( new Button(gp, icon_offset+25, 30 + title_height_editor + 50 + btn_size_orig + icon_offset, icon_size, icon_size, gp.instrument_block,  "instrument_block") );
            buttons_editor.add( new Button(gp, icon_offset+25, 30 + title_height_editor + 50 + btn_size_orig + icon_offset, icon_size, icon_size, gp.bmine_green,   "instrument_mine")    );
            buttons_editor.add( new Button(gp, icon_offset+25, 30 + title_height_editor + 50 + btn_size_orig + icon_offset, icon_size, icon_size, gp.instrument_pill, "instrument_pill")   );
            buttons_editor.add( new Button(gp, icon_offset+25, 30 + title_height_editor + 50 + btn_size_orig + icon_offset, icon_size, icon_size, gp.blaserguncool, "instrument_laserguncool")  );
            buttons_editor.add( new Button(gp, icon_offset+25, 30 + title_height_editor + 50 + btn_size_orig + icon_offset, icon_size, icon_size, gp.blasergun,  "instrument_lasergun")    );
            buttons_editor.add( new Button(gp, icon_offset+25, 30 + title_height_editor + 50 + btn_size_orig + icon_offset, icon_size, icon_size, gp.bblock, "instrument_block2")   );
            buttons_editor.add( new Button(gp, icon_offset+25, 30 + title_height_editor + 50 + btn_size_orig + icon_offset, icon_size, icon_size, gp.instrument_ghost2, "instrument_ghost2")   );
            buttons_editor.add( new Button(gp, icon_offset+25, 30 + title_height_editor + 50 + btn_size_orig + icon_offset, icon_size, icon_size, gp.instrument_teleport, "instrument_teleport")   );
            buttons_editor.add( new Button(gp, icon_offset+25, 30 + title_height_editor + 50 + btn_size_orig + icon_offset, icon_size, icon_size, gp.bgrass,  "instrument_grass") );
            buttons_editor.add( new Button(gp, icon_offset+25, 30 + title_height_editor + 50 + btn_size_orig + icon_offset, icon_size, icon_size, gp.instrument_cannon_left,  "instrument_cannon_left") );
            buttons_editor.add( new Button(gp, icon_offset+25, 30 + title_height_editor + 50 + btn_size_orig + icon_offset, icon_size, icon_size, gp.instrument_cannon_right,  "instrument_cannon_right") );
            buttons_editor.add( new Button(gp, icon_offset+25, 30 + title_height_editor + 50 + btn_size_orig + icon_offset, icon_size, icon_size, gp.instrument_transit,  "instrument_transit") );

            // always pac and ghost buttons
            buttons_editor.add( new Button(gp, icon_offset+25, 30 + title_height_editor + 50 + btn_size_orig*2 + icon_offset, icon_size, icon_size, gp.instrument_pac, "instrument_pac") );
            buttons_editor.add( new Button(gp, icon_offset+25, 30 + title_height_editor + 50 + btn_size_orig*3 + icon_offset, icon_size, icon_size, gp.instrument_ghost, "instrument_ghost") );
            buttons_editor.add( new Button(gp, icon_offset+25, 30 + title_height_editor + 50 + btn_size_orig*4 + icon_offset, icon_size, icon_size, gp.instrument_eraser, "instrument_eraser") );
            buttons_editor.add( new Button(gp, icon_offset+25, 30 + title_height_editor + 50 + btn_size_orig*5 + icon_offset, icon_size, icon_size, gp.btn_plus, "instrument_plus") );

            buttons_editor.add( new Button(gp, gp.width - icon_size - icon_offset - 25, 30 + title_height_editor + 50 + icon_offset, icon_size, icon_size, gp.bblock, "instrument_block2_") );
            buttons_editor.add( new Button(gp, gp.width - icon_size - icon_offset - 25, 30 + title_height_editor + 50 + btn_size_orig + icon_offset, icon_size, icon_size, gp.instrument_pill, "instrument_pill_"));
            buttons_editor.add( new Button(gp, gp.width - icon_size - icon_offset - 25, 30 + title_height_editor + 50 + btn_size_orig*2 + icon_offset, icon_size, icon_size, gp.blaserguncool, "instrument_laserguncool_"));
            buttons_editor.add( new Button(gp, gp.width - icon_size - icon_offset - 25, 30 + title_height_editor + 50 + btn_size_orig*3 + icon_offset, icon_size, icon_size, gp.blasergun, "instrument_lasergun_"));
            buttons_editor.add( new Button(gp, gp.width - icon_size - icon_offset - 25, 30 + title_height_editor + 50 + btn_size_orig*4 + icon_offset, icon_size, icon_size, gp.instrument_teleport, "instrument_teleport_"));
            buttons_editor.add( new Button(gp, gp.width - icon_size - icon_offset - 25, 30 + title_height_editor + 50 + btn_size_orig*5 + icon_offset, icon_size, icon_size, gp.instrument_ghost2, "instrument_ghost2_"));

            // maze size edit button
            buttons_editor.add( new Button(gp, gp.BACK_BUTTON_HEIGHT2 + 20, 0,
                    title_height_editor+50, title_height_editor+50,
                    gp.instrument_size, "instrument_size"
            ));

            // zoom_in button
            buttons_editor.add( new Button(gp, gp.width - title_height_editor-50, 0,
                    title_height_editor+50, title_height_editor+50,
                    gp.instrument_zoom_in, "instrument_zoom_in"
            ));

            // zoom_out button
            buttons_editor.add( new Button(gp, gp.width - (title_height_editor+50)*2, 0,
                    title_height_editor+50, title_height_editor+50,
                    gp.instrument_zoom_out, "instrument_zoom_out"
            ));
        }


        // more buttons
        if( buttons_editor_more.size() == 0 ){
            // Picker grid of eight items per row, centred. With width 1920 and slot size 152 it
            // starts at x (1920 - 1216) / 2 = 352.
            int x_start = (gp.width - btn_size_orig*8)/2;
            buttons_editor_more.add( new Button(gp, x_start, 30 + title_height_editor + 50 + btn_size_orig*2, icon_size, icon_size, gp.instrument_block,  "instrument_block"));
            buttons_editor_more.add( new Button(gp, x_start + btn_size_orig, 30 + title_height_editor + 50 + btn_size_orig*2, icon_size, icon_size, gp.bmine_green,  "instrument_mine"));
            buttons_editor_more.add( new Button(gp, x_start + btn_size_orig*2, 30 + title_height_editor + 50 + btn_size_orig*2, icon_size, icon_size, gp.instrument_pill,  "instrument_pill"));
            buttons_editor_more.add( new Button(gp, x_start + btn_size_orig*3, 30 + title_height_editor + 50 + btn_size_orig*2, icon_size, icon_size, gp.blaserguncool,  "instrument_laserguncool"));
            buttons_editor_more.add( new Button(gp, x_start + btn_size_orig*4, 30 + title_height_editor + 50 + btn_size_orig*2, icon_size, icon_size, gp.blasergun,  "instrument_lasergun"));
            buttons_editor_more.add( new Button(gp, x_start + btn_size_orig*5, 30 + title_height_editor + 50 + btn_size_orig*2, icon_size, icon_size, gp.bblock,  "instrument_block2"));
            buttons_editor_more.add( new Button(gp, x_start + btn_size_orig*6, 30 + title_height_editor + 50 + btn_size_orig*2, icon_size, icon_size, gp.instrument_ghost2,  "instrument_ghost2"));
            buttons_editor_more.add( new Button(gp, x_start + btn_size_orig*7, 30 + title_height_editor + 50 + btn_size_orig*2, icon_size, icon_size, gp.instrument_teleport,  "instrument_teleport"));
            buttons_editor_more.add( new Button(gp, x_start, 30 + title_height_editor + 50 + btn_size_orig*3, icon_size, icon_size, gp.bgrass,  "instrument_grass"));
            buttons_editor_more.add( new Button(gp, x_start + btn_size_orig, 30 + title_height_editor + 50 + btn_size_orig*3, icon_size, icon_size, gp.instrument_cannon_left,  "instrument_cannon_left"));
            buttons_editor_more.add( new Button(gp, x_start + btn_size_orig*2, 30 + title_height_editor + 50 + btn_size_orig*3, icon_size, icon_size, gp.instrument_cannon_right,  "instrument_cannon_right"));
            buttons_editor_more.add( new Button(gp, x_start + btn_size_orig*3, 30 + title_height_editor + 50 + btn_size_orig*3, icon_size, icon_size, gp.instrument_transit,  "instrument_transit"));
            // pac, ghost, eraser are placed ONLY in main editor bar
        }

        // draw editor buttons:
        for(int l=0; l< buttons_editor.size(); l++) {
            Button b = buttons_editor.get(l);
            // Always-listed buttons are drawn. Of the variable slot, only the button matching
            // last_block_type_selected is drawn and clickable.
            if (!Arrays.asList(buttons_always).contains(b.tag) && !b.tag.equals(last_block_type_selected)) {
                b.visible = false;
            }
            else{
                b.draw( batch  );
                b.visible = true;
            }
        }

        batch.end();

        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL30.GL_SRC_ALPHA, GL30.GL_ONE_MINUS_SRC_ALPHA);

        gp.shapeRenderer.begin(ShapeRenderer.ShapeType.Line);

        Gdx.gl20.glLineWidth(2);
        gp.shapeRenderer.setColor( new Color(0.0f, 0.0f, 0.0f,
          instrument_blink_progress ) );

        // Advances the blink once per frame; the new value takes effect on the next frame's
        // outline.
        if( instrument_blink_dir == 0 ) {
            instrument_blink_progress+=0.02;
            if( instrument_blink_progress > 1.0f ){
                instrument_blink_progress  = 1.0f;
                instrument_blink_dir = 1;
            }
        }
        else{
            instrument_blink_progress-=0.02;
            if( instrument_blink_progress < 0.0f ){
                instrument_blink_progress  = 0.0f;
                instrument_blink_dir = 0;
            }
        }

        // Only the button whose tag equals the selection exactly is outlined, so choosing a
        // right-bar shortcut outlines that shortcut, not its left-bar twin.
        for(Button b : buttons_editor) {
            if (b.tag.equals(instrument_selected))
                gp.shapeRenderer.rect(
                    b.x - icon_offset,
                    gp.convertY(b.y - icon_offset, btn_size_orig),
                    btn_size_orig,
                    btn_size_orig
                );
        }

        gp.shapeRenderer.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
        batch.begin();

        // back button:
        batch.draw(gp.btn_back2,
                0, gp.height - this.gp.BACK_BUTTON_HEIGHT2,
                gp.BACK_BUTTON_HEIGHT2, gp.BACK_BUTTON_HEIGHT2);

        // The picker covers the editor with 90% opaque white and draws the item grid under its
        // label; update_editor routes the next tap to it.
        if( ask_button_more ){

            batch.end();
            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL30.GL_SRC_ALPHA, GL30.GL_ONE_MINUS_SRC_ALPHA);

            gp.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            gp.shapeRenderer.setColor( new Color(1.0f, 1.0f, 1.0f, 0.9f) );
            gp.shapeRenderer.rect( 0, 0 , gp.width, gp.height );
            gp.shapeRenderer.end();

            Gdx.gl.glDisable(GL20.GL_BLEND);

            batch.begin();

            gp.font.setColor( new Color(70/255.0f, 130/255.0f, 180/255.0f, 1.0f) );
            fontSize = gp.height / 13.0f / gp.status_height / 0.9f;
            gp.font.getData().setScale(fontSize/fontScaleOriginalX, fontSize/fontScaleOriginalY);

            gp.layout.setText( gp.font, "Select item:" );

            title_width_orig = (int)gp.layout.width;

            gp.font.draw(batch, "Select item:",
                    gp.width / 2 - title_width_orig / 2,
                    gp.height - (30 + title_height_editor + 50) - btn_size_orig
            );
            gp.font.getData().setScale(fontScaleOriginalX, fontScaleOriginalY);

            // draw more buttons:
            for(Button b : buttons_editor_more ) b.draw( batch );
        }

    }

    /**
     * Draws the params screen. There are three rows, at 2/5, 3/5 and 4/5 of the height from the
     * top. Each row has a label ending at the centre, a minus button at width/2 + 50, the value
     * centred at width/2 + 300, and a plus button at width/2 + 400; the buttons are 150 pixels
     * square. The values shown are the pending ones, not the applied size.
     */
    public void draw_maze_params(SpriteBatch batch, float delta) {

        float fontScaleOriginalX = gp.font.getScaleX();
        float fontScaleOriginalY = gp.font.getScaleY();

        gp.font.setColor(new Color(1.0f, 1.0f, 1.0f, 1.0f));
        float fontSize = gp.height / 10.0f / gp.status_height / 0.9f / 1.5f;
        gp.font.getData().setScale(fontSize / fontScaleOriginalX, fontSize / fontScaleOriginalY);

        gp.layout.setText( gp.font, "Maze columns count" );

        int title_height_orig = (int)gp.layout.height;
        int title_width_orig = (int)gp.layout.width;

        int offset_y = gp.height / 5;

        gp.font.draw(batch, "Maze columns count",
                gp.width*3/6 - title_width_orig,
                gp.height - 2*offset_y + title_height_orig/2 );

        gp.layout.setText( gp.font, "Maze rows count" );

        gp.font.draw(batch, "Maze rows count",
                gp.width*3/6 - gp.layout.width,
                gp.height - 3*offset_y + title_height_orig/2 );

        gp.layout.setText( gp.font, "Ghosts count" );

        gp.font.draw(batch, "Ghosts count",
                gp.width*3/6 - gp.layout.width,
                gp.height - 4*offset_y + title_height_orig/2 );

        gp.layout.setText( gp.font, "Set maze properties:" );

        title_width_orig = (int)gp.layout.width;

        gp.font.setColor(new Color(1.0f, 1.0f, 0.0f, 1.0f));
        gp.font.draw(batch, "Set maze properties:",
                gp.width / 2 - title_width_orig / 2, gp.height - offset_y + title_height_orig/2);

        if( buttons_maze_params.size() == 0 ) {
            buttons_maze_params.add( new Button(gp, gp.width/2 + 50, 2*offset_y - 75, 150, 150,
                    gp.btn_minus, "cols_minus") );
            buttons_maze_params.add( new Button(gp, gp.width/2 + 400, 2*offset_y - 75, 150, 150,
                    gp.btn_plus, "cols_plus") );
            buttons_maze_params.add( new Button(gp, gp.width/2 + 50, 3*offset_y - 75, 150, 150,
                    gp.btn_minus, "rows_minus") );
            buttons_maze_params.add( new Button(gp, gp.width/2 + 400, 3*offset_y - 75, 150, 150,
                    gp.btn_plus, "rows_plus") );

            buttons_maze_params.add( new Button(gp, gp.width/2 + 50, 4*offset_y - 75, 150, 150,
                    gp.btn_minus, "ghosts_minus") );
            buttons_maze_params.add( new Button(gp, gp.width/2 + 400, 4*offset_y - 75, 150, 150,
                    gp.btn_plus, "ghosts_plus") );
        }

        for (Button b : buttons_maze_params) {
            b.draw(batch);
        }

        {
            fontSize = gp.height / 10.0f / gp.status_height / 0.9f;
            gp.font.getData().setScale(fontSize / fontScaleOriginalX, fontSize / fontScaleOriginalY);
        }

        String map_editor_cols_str = "" + map_editor_cols_p;
        gp.layout.setText( gp.font, map_editor_cols_str );
        gp.font.setColor(new Color(181/255.0f, 230/255.0f, 29/255.0f, 1.0f));
        gp.font.draw(batch, map_editor_cols_str,
                gp.width/2 + 300 - gp.layout.width/2f, gp.height - 2*offset_y + gp.layout.height/2f  );

        String map_editor_rows_str = "" + map_editor_rows_p;
        gp.layout.setText( gp.font, map_editor_rows_str );
        gp.font.setColor(new Color(181/255.0f, 230/255.0f, 29/255.0f, 1.0f));
        gp.font.draw(batch, map_editor_rows_str,
                gp.width/2 + 300 - gp.layout.width/2f, gp.height - 3*offset_y + gp.layout.height/2f  );

        String map_editor_ghosts_str = "" + editor_ghosts_count;
        gp.layout.setText( gp.font, map_editor_ghosts_str );
        gp.font.setColor(new Color(255/255.0f, 128/255.0f, 128/255.0f, 1.0f));
        gp.font.draw(batch, map_editor_ghosts_str,
                gp.width/2 + 300 - gp.layout.width/2f, gp.height - 4*offset_y + gp.layout.height/2f  );

        gp.font.getData().setScale(fontScaleOriginalX, fontScaleOriginalY);

        batch.draw( gp.btn_back, 0, gp.height-MyGdxGame.BACK_BUTTON_HEIGHT, MyGdxGame.BACK_BUTTON_HEIGHT, MyGdxGame.BACK_BUTTON_HEIGHT );
    }


    /**
     * Captures state at touch down. In the editor it stores the tool and the pan origin that drag
     * and touch up use; in the studio and start screen it clears the swipe flags. was_drag is
     * cleared in all three modes.
     */
    public void process_touch_down(int screenX, int screenY, int pointer, int button) {
        if( gp.program_mode.equals("maze_editor") ) {
            instrument_touch_down = instrument_selected;
            map_editor_offset_x_old = map_editor_offset_x;
            map_editor_offset_y_old = map_editor_offset_y;
            was_drag = false;
        }
        else if(gp.program_mode.equals("studio") ) {
            studio_next_maze = false;
            studio_prev_maze = false;
            was_drag = false;
        }
        else if(gp.program_mode.equals("start_screen") ) {
            studio_next_maze = false;
            studio_prev_maze = false;
            was_drag = false;
        }
    }

    /**
     * Toggles code block_val in an interior cell: a different value is replaced by it, and the
     * same value is cleared to 0. Example: the mine tool on a wall cell puts a mine there, and
     * tapping again empties the cell. The start cells and the border are left alone. Every change
     * rebuilds the objects and clears the passed state.
     */
    private void MapPutBlock( int row, int col, int block_val ){
        if( row == editor_pac_i && col == editor_pac_j ) { }
        else if( row == editor_ghost_i && col == editor_ghost_j ) { }
        else if( row > 0 && row < map_editor_rows - 1 &&
                col > 0 && col < map_editor_cols - 1 ) {
            if( map_editor[row][col] != block_val )
            {
                map_editor[row][col] = block_val;
                fill_map_objects_editor();
                reset_maze_passed();
            }
            else if(map_editor[row][col] == block_val) {
                map_editor[row][col] = 0;
                fill_map_objects_editor();
                reset_maze_passed();
            }
        }
    }

    /**
     * Handles touch release. In the editor, a tap edits the cell under the finger only when the
     * mode and tool are unchanged since touch down and the touch is inside the map area. In the
     * studio, a finished swipe moves to the next or previous maze.
     */
    public void process_touch_up(int screenX, int screenY, int pointer, int button) {

        // Map area in touch coordinates: between the side panels and below the title bar.
        boolean in_editor = (screenX > btn_size_editor+55 && screenX < gp.width - btn_size_editor-55 ) &&
                ( screenY > title_height_editor + 50 );

        if( gp.program_mode.equals("maze_editor") && gp.program_mode.equals(gp.mode_touch_down) &&
                instrument_selected.equals(instrument_touch_down) && in_editor ) {

            // map cell under the touch point
            int map_col = (int) ( 1.0f*(screenX - map_editor_offset_x - offset_map_x) / (gp.BLOCK_SIZE*editor_scale));

            // The cell is the offset from the map origin divided by the cell size. Example: x 500,
            // origin 232, no pan, 64-pixel cells and zoom 1 give 268 / 64 = 4.19, so column 4. The
            // cast truncates toward zero, so a touch just left of the grid gives column 0, a
            // border cell that every tool rejects.
            int map_row = (int) ( 1.0f*(screenY - map_editor_offset_y - offset_map_y) / (gp.BLOCK_SIZE*editor_scale));

            // Placement tools act only on taps, not after a drag, so panning never edits cells.
            if( instrument_selected.startsWith("instrument_block2") && was_drag == false ) {
                MapPutBlock(map_row, map_col, 105);
            }
            else if( instrument_selected.startsWith("instrument_block") && was_drag == false ) {
                MapPutBlock(map_row, map_col, 1);
            }
            else if( instrument_selected.startsWith("instrument_mine") && was_drag == false ) {
                MapPutBlock(map_row, map_col, 101);
            }
            else if( instrument_selected.startsWith("instrument_pill") && was_drag == false ){
                MapPutBlock(map_row, map_col, 102);
            }
            else if( instrument_selected.startsWith("instrument_laserguncool") && was_drag == false ){
                MapPutBlock(map_row, map_col, 103);
            }
            else if( instrument_selected.startsWith("instrument_lasergun") && was_drag == false ){

                MapPutBlock(map_row, map_col, 104);
            }
            else if( instrument_selected.startsWith("instrument_ghost2") && was_drag == false ) {
                MapPutBlock(map_row, map_col, 106);
            }
            else if( instrument_selected.startsWith("instrument_grass") && was_drag == false ){

                MapPutBlock(map_row, map_col, 200);
            }
            else if( instrument_selected.startsWith("instrument_cannon_left") && was_drag == false ){

                MapPutBlock(map_row, map_col, 201);
            }
            else if( instrument_selected.startsWith("instrument_cannon_right") && was_drag == false ){

                MapPutBlock(map_row, map_col, 202);
            }
            else if( instrument_selected.startsWith("instrument_transit") && was_drag == false ){

                MapPutBlock(map_row, map_col, 203);
            }
            else if( instrument_selected.startsWith("instrument_eraser") ){

                // The eraser also runs after a drag, because process_touch_dragged erases along
                // the drag path.
                if( map_row == editor_pac_i && map_col == editor_pac_j ) { }
                else if( map_row == editor_ghost_i && map_col == editor_ghost_j ) { }
                else if( map_row > 0 && map_row < map_editor_rows - 1 &&
                        map_col > 0 && map_col < map_editor_cols - 1 ) {
                            if( map_editor[map_row][map_col] != 0 )
                            {
                                map_editor[map_row][map_col] = 0;
                                fill_map_objects_editor();
                                reset_maze_passed();
                            }
                }
            }
            else if( instrument_selected.startsWith("instrument_pac") && was_drag == false ) {

                // Pac moves only to an empty interior cell that is not the ghost start. No rebuild
                // is needed, since the marker is drawn from editor_pac_i and editor_pac_j.
                if( map_row > 0 && map_row < map_editor_rows - 1 &&
                        map_col > 0 && map_col < map_editor_cols - 1 && (map_row != editor_ghost_i || map_col != editor_ghost_j) ) {
                            if( map_editor[map_row][map_col] == 0 ){
                                editor_pac_i = map_row;
                                editor_pac_j = map_col;
                                reset_maze_passed();
                            }
                }
            }
            else if( instrument_selected.startsWith("instrument_ghost") && was_drag == false ) {

                // The same rule applies to the ghost start, which may not share the pac cell.
                if( map_row > 0 && map_row < map_editor_rows - 1 &&
                        map_col > 0 && map_col < map_editor_cols - 1 && (map_row != editor_pac_i || map_col != editor_pac_j) ) {
                            if( map_editor[map_row][map_col] == 0 ){
                                editor_ghost_i = map_row;
                                editor_ghost_j = map_col;
                                reset_maze_passed();
                            }
                }
            }
            else if( instrument_selected.startsWith("instrument_teleport") && was_drag == false ) {
                // Teleports go only on empty interior cells away from both start cells.
                if( map_row > 0 && map_row < map_editor_rows - 1 &&
                        map_col > 0 && map_col < map_editor_cols - 1 && (map_row != editor_pac_i || map_col != editor_pac_j)
                        && (map_row != editor_ghost_i || map_col != editor_ghost_j)) {
                    if( map_editor[map_row][map_col] == 0 ){
                        // teleport pairs use values 30..39; pick the first value used less than twice
                        int tt_min = 30;
                        int tt_max = 39;
                        int tt_curr = tt_min;

                        // Finds the first code from 30 to 39 used fewer than twice, so a half pair
                        // is completed before a new pair starts: with 30 used twice and 31 used
                        // once, 31 is placed.
                        for( ; tt_curr <= tt_max; tt_curr++){
                            int teleport_count = 0;
                            for(int i=1; i<map_editor_rows-1; i++ ){
                                for(int j=1; j<map_editor_cols-1; j++ ){
                                    if( map_editor[i][j] ==  tt_curr){
                                        teleport_count++;
                                    }
                                }
                            }

                            if( teleport_count < 2 ) break;
                        }

                        // When all ten codes are used twice, the loop ends at 40. The fallback to
                        // 30 then finds that code full, and nothing is placed.
                        if( tt_curr > tt_max ) tt_curr = tt_min;
                        int teleport_count = 0;
                        for(int i=1; i<map_editor_rows-1; i++ ){
                            for(int j=1; j<map_editor_cols-1; j++ ){
                                if( map_editor[i][j] ==  tt_curr){
                                    teleport_count++;
                                }
                            }
                        }

                        // Teleports are drawn straight from the grid, so no object rebuild is
                        // needed here.
                        if( teleport_count < 2 ) {
                            map_editor[map_row][map_col] = tt_curr;
                            reset_maze_passed();
                        }
                    }
                }
            }
        }
        else if(gp.program_mode.equals("studio"))
        {
            // In local mode, next goes to the lower id, an older maze, and stops at 1. In cloud
            // mode, next goes to the higher id; at the end of the list it queues swipe_loads to
            // fetch another page behind the connecting overlay. The slide offset is set so the new
            // maze enters from the side.
            if(studio_next_maze) {
                gp.was_swipe = true;
                if( !studio_mode_cloud ) {

                    if (studio_maze_id > 1) {
                        studio_load_maze(--studio_maze_id);
                        Gdx.app.log("myLog", "show map next " + studio_maze_id);
                        studio_offset_x = gp.width;
                    }
                }
                else{
                    if( studio_maze_id < cloud_maze_uid.size()) {
                        studio_load_maze(++studio_maze_id);
                        Gdx.app.log("myLog", "show map next " + studio_maze_id);
                        studio_offset_x = gp.width;
                    }
                    else{
                        gp.connect_next_action = "swipe_loads";
                        gp.ask_connecting = true;
                        studio_offset_x = gp.width;
                    }
                }

            }
            else if(studio_prev_maze) {
                // Previous reverses the direction: local ids go up to the count, and cloud ids go
                // down to 1.
                gp.was_swipe = true;

                if( !studio_mode_cloud ) {
                    if (studio_maze_id < studio_user_mazes_count) {
                        studio_load_maze(++studio_maze_id);
                        Gdx.app.log("myLog", "show map prev " + studio_maze_id);
                        studio_offset_x = -gp.width;
                    }
                }
                else{
                    if( studio_maze_id > 1) {
                        studio_load_maze(--studio_maze_id);
                        Gdx.app.log("myLog", "show map next " + studio_maze_id);
                        studio_offset_x = -gp.width;
                    }
                }
            }
            // was_drag is cleared after every studio touch up, so the preview slide-back resumes.
            was_drag = false;
        }
    }

    /**
     * Handles finger movement. In the studio, the distance from gp.prevX drives the preview offset
     * and marks a swipe once it reaches MyGdxGame.MIN_DISTANCE_SWIPE: leftward means next,
     * rightward means previous. In the editor, the eraser erases along the path, and any other
     * tool pans the map.
     */
    public void process_touch_dragged(int screenX, int screenY, int pointer) {

        if(gp.program_mode.equals("studio") ) {
            // While the upload dialog is open, the preview does not move.
            if( !gp.ask_upload_maze ){
                int dx = screenX - gp.prevX;

                // Both flags can be set in one gesture; touch up checks next first.
                if (dx <= -MyGdxGame.MIN_DISTANCE_SWIPE) {
                    studio_next_maze = true;
                    was_drag = true;
                }
                if (dx >= MyGdxGame.MIN_DISTANCE_SWIPE) {
                    studio_prev_maze = true;
                    was_drag = true;
                }

                studio_offset_x = dx;
            }
        }
        else if( gp.program_mode.equals("maze_editor") )
        {
            if( ask_button_more ) return;

            // map cell under the touch point
            int map_col = (int) ( 1.0f*(screenX - map_editor_offset_x - offset_map_x) / (gp.BLOCK_SIZE*editor_scale));

            int map_row = (int) ( 1.0f*(screenY - map_editor_offset_y - offset_map_y) / (gp.BLOCK_SIZE*editor_scale));

            // Erasing on drag follows the same rules as a tap: start cells and the border are
            // kept, and only non-empty cells trigger a rebuild.
            if( instrument_selected.equals("instrument_eraser") ){

                if( map_row == editor_pac_i && map_col == editor_pac_j ) { }
                else if( map_row == editor_ghost_i && map_col == editor_ghost_j ) { }
                else if( map_row > 0 && map_row < map_editor_rows - 1 &&
                        map_col > 0 && map_col < map_editor_cols - 1 ) {
                        if( map_editor[map_row][map_col] != 0 )
                        {
                            map_editor[map_row][map_col] = 0;
                            fill_map_objects_editor();
                            reset_maze_passed();
                        }
                }
            }
            else {
                int dx = screenX - gp.prevX;
                int dy = screenY - gp.prevY;

                // Panning starts only after MyGdxGame.MIN_DISTANCE_SWIPE pixels along either axis,
                // so small jitter during a tap neither pans nor sets was_drag.
                if( Math.abs(dx) >= MyGdxGame.MIN_DISTANCE_SWIPE || Math.abs(dy) >= MyGdxGame.MIN_DISTANCE_SWIPE ) {
                    was_drag = true;

                    map_editor_offset_x = map_editor_offset_x_old + dx;
                    map_editor_offset_y = map_editor_offset_y_old + dy;
                }
            }
        }
    }

    /**
     * Moves the studio on to another maze. Local mode saves the current maze as passed, which the
     * upload button needs, and shows the next lower id, wrapping from 1 to the newest. Cloud mode
     * records a like for the current maze and shows the next id; after the last one it returns to
     * the studio and opens the load-more dialog.
     */
    public void NextLevel(){
        if( !studio_mode_cloud ) {
            editor_maze_passed = 1;
            gp.adsController.SavePreference("1", "editor_maze_passed_" + studio_maze_id, "int");

            if (studio_maze_id > 1) {
                studio_load_maze(--studio_maze_id);
                Gdx.app.log("myLog", "show map next " + studio_maze_id);
                studio_offset_x = gp.width;
            } else {
                // Wraps to the newest local maze: with 5 mazes, id 5 comes after id 1.
                studio_load_maze(studio_maze_id = studio_user_mazes_count);
                Gdx.app.log("myLog", "show map next " + studio_maze_id);
                studio_offset_x = gp.width;
            }
        }else{
            add_to_like_actions( cloud_maze_uid.get( studio_maze_id-1 ), 1 );
            if (studio_maze_id < cloud_maze_uid.size()) {
                studio_load_maze(++studio_maze_id);
                Gdx.app.log("myLog", "show map next " + studio_maze_id);
                studio_offset_x = gp.width;
            }
            else{
                show_studio();
                gp.ask_load_more = true;
            }
        }
    }

}
