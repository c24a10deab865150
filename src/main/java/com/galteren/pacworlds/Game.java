/*
 * Runs one maze round of a Pac-Man-style game on libGDX: it builds a level from an integer grid,
 * advances every object on each update call, draws the scene and status bar, and saves or restores
 * a round in progress through the preference calls of the MyGdxGame passed to the constructor.
 * init reads the galaxy and level, and PlayGame either resumes or starts. StartGame turns the grid
 * into walls, dots, teleports, mines, pills, laser guns, monsters, grass, cannons and transits,
 * and it must run before draw or update because it creates those lists. The grid map is shared
 * state: breadth-first searches for spawn spots and monster chasing read it, while lasers and
 * explosions write 0 into the cells they clear. A finished or lost round leaves through
 * after_ad_mode with show_ad, or through the rating overlay.
 */
package com.galteren.pacworlds;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

public class Game {

    /**
     * Copy of the stored preferences as strings. init fills it, and the save methods write each
     * level value both to storage and into this map so the two stay in step. Flags such as
     * "last_sound" are tested by comparing with "1".
     */
    public Map<String,String> prefs;
    /**
     * Cherry counter that is saved and restored with the level. ProcessCherries sets it back to 0
     * on every cherry eaten, because its threshold is 1.
     */
    int eat_cherries;
    ArrayList<Wall> walls;
    ArrayList<Point> points;
    ArrayList<Cherry> cherries;
    ArrayList<Pill> pills;
    ArrayList<Lasergun> laserguns;
    /**
     * Laser guns built with the true flag. Picking one up calls setLaser(true), and
     * ProcessLaserBeams then lets beams destroy non-edge walls, grass and cannons instead of only
     * exploding against them.
     */
    ArrayList<Lasergun> lasergunscool;
    ArrayList<Mine> mines;
    ArrayList<LaserBeam> laserbeams;
    ArrayList<Explosion> explosions;
    ArrayList<Grass> grasses;
    ArrayList<Bullet> bullets;
    ArrayList<Cannon> cannons;
    ArrayList<Transit> transits;
    ArrayList<Teleport> teleports;
    ArrayList<Monster> monsters;
    ArrayList<Fire> fires;
    /**
     * Level grid indexed [row][col]. StartGame reads these codes: 0 open (dot), 1 plain wall,
     * 2..16 wall tile types, 30..39 teleport pairs, 101 mine, 102 pill, 103 and 104 laser guns,
     * 105 wall, 106 monster with a dot, 200 or -200 grass, 201 and 202 cannons, 203 transit. After
     * StartGame, codes 101..106 are reduced to 0 or 1.
     */
    int map[][];
    int map_rows, map_cols;

    /**
     * Both base speeds are recomputed by SetSpeed on every game step, so these starting values
     * only matter before the first update.
     */
    float SPEED_MONSTER_BASE = 5;
    float SPEED_PACMAN_BASE = 10;

    /**
     * A new monster appears at the monster start cell only while pacman is at least this many
     * cells away from it in row or column. Studio mazes lower it to 3, and it is saved and
     * restored with the level.
     */
    int PROXIMITY_SHOW_MONSTER = 9;
    int map_packman_start_row, map_packman_start_col;
    int map_monster_start_row, map_monster_start_col;
    /**
     * Cap on monsters created by CheckShowNewGhosts. Monsters placed in the grid with code 106 are
     * flagged is_manual and are not counted against it.
     */
    int map_monsters_count_max;

    /**
     * Dot count right after StartGame. Progress is (initial_dots - points.size()) /
     * max(initial_dots, 1), so a map with no dots divides by 1 instead of 0.
     */
    int initial_dots = 0;

    /**
     * future_move holds the last swipe direction. important_move keeps a turn that was requested
     * mid-cell until pacman reaches a cell boundary, where ProcessMovePacman tries it first.
     */
    String important_move="";
    String future_move="";
    float speedMonster, speedPacman;

    /**
     * On each step, every moving monster has a 1-in-this-value chance to switch to random
     * movement, so larger values make monsters chase more steadily. InitMonsterIQ sets 45, 100 or
     * 1000 from the difficulty.
     */
    int monster_smart_level=100;

    /**
     * Timestamps in gp.nanoTime units. The CheckShowNew methods compare them with the current time
     * in milliseconds to decide when to spawn, and SaveLevel and RestoreMap store them as longs.
     */
    long time_game_started,time_monster_shown,time_cherry_shown,time_pill_shown, time_lasergun_shown, time_mine_shown;
    boolean monster_was_shown=false;
    /**
     * System.nanoTime of the last cherry eaten. For 15 seconds after it, monsters move at half
     * speed and the status bar shows a cherry. 0 means no cherry in this round.
     */
    long last_eat_cherry = 0;

    /**
     * Index of the scene picture used by the previous StartGame, so the next level can pick a
     * different one when more than one exists.
     */
    int last_used_pic = -1;

    /**
     * Snapshot of pacman's position, direction and view offsets taken by SavePacmanState before a
     * move, so RestorePacmanState can undo a move that ends inside a wall.
     */
    private String state_prevDir;

    private float state_prevX;

    private float state_prevY;

    private int state_prev_offsetX;

    private int state_prev_offsetY;

    /**
     * last_play_dot marks the last dot eaten. last_play_dot2 marks the last step the dot sound ran
     * at full volume, and ProcessDots fades the sound from that moment.
     */
    long last_play_dot = 0,last_play_dot2 = 0;

    /**
     * Win sequence state. fire_started is set by ProcessWinOrDied, fire_start_time drives the
     * timing, and offs_pac_fire is the growing pixel shift applied to pacman and the fires while
     * they rise.
     */
    boolean fire_started = false;

    long fire_start_time = 0;
    int offs_pac_fire = 0;
    /**
     * Centering margins recomputed in draw. They are nonzero only when the map is smaller than the
     * screen on that axis.
     */
    int main_offset_x = 0;
    int main_offset_y = 0;
    boolean use_scene = true;
    MyGdxGame gp;
    /**
     * Play time in nanoseconds, added to by draw from each frame's p_elapsed.
     */
    public long time_in_game = 0;

    /**
     * Cycles 1, 2, 3, 4, 1, ... each time a monster is built, to pick its pair of colour and white
     * textures.
     */
    int last_monster_type=0;

    /**
     * True once StartGame finished building a round. PlayGame then resumes the in-memory round
     * instead of rebuilding it, and do_after_win clears it after the last level.
     */
    boolean game_was_started = false;

    /**
     * Scroll offsets of the map in pixels. ModifyPacman and EnsureVisible keep them at or below 0
     * and stop the far map edge from moving inside the screen.
     */
    private int bg_offset_x = 0;

    private int bg_offset_y = 0;
    Pacman pacman = null;

    float win_elapsed = 0;
    int current_level = 1;
    int current_galaxy = 1;
    /**
     * True when a level number or saved layout is stored for the current galaxy. It makes PlayGame
     * go through ContinueGame.
     */
    boolean found_pref = false;

    /**
     * Mode flags. With both false, the game is a normal galaxy level whose progress is saved. With
     * either one true, saving and level advancement are skipped.
     */
    boolean random_game_new = false;
    boolean studio_game_new = false;

    /**
     * Last direction for which a laser was issued. ProcessMovePacman calls issueLaser only when
     * the direction differs from this.
     */
    String prev_dir="";

    /**
     * Creates only the fire list. Every other object list is created by StartGame.
     */
    public Game(MyGdxGame g) {
        gp = g;
        pacman = null;
        fires = new ArrayList<Fire>();
        win_elapsed = 0;
    }

    public void init() {
        // The level key depends on the galaxy: 1 uses last_level, 2 uses last_level_2, and any
        // other value uses last_level_3. The prefs map must already hold level_saved and that key.
        current_galaxy = Integer.parseInt(gp.adsController.LoadPreference("current_galaxy","int","1"));
        prefs = gp.adsController.LoadPreferences();
        found_pref = prefs.get("level_saved").equals("1");
        if (current_galaxy==1) {
            current_level = Integer.parseInt(prefs.get("last_level"));
        }else if (current_galaxy==2) {
            current_level = Integer.parseInt(prefs.get("last_level_2"));
        }else {
            current_level = Integer.parseInt(prefs.get("last_level_3"));
        }
    }

    public void draw(SpriteBatch batch, float p_elapsed) {

        // Converts seconds to nanoseconds. For example, a frame of 0.016 s adds 16,000,000.
        time_in_game += (int) (1000000000*p_elapsed);

        int game_width_pixels = map_cols* gp.BLOCK_SIZE;
        int game_height_pixels = map_rows* gp.BLOCK_SIZE;
        //next calculation is to all elements at each frame
        main_offset_x = 0;
        main_offset_y = 0;
        // Centers a map smaller than the screen. A 20-column map with 64-pixel blocks is 1280
        // pixels wide, so on a 1920-pixel screen main_offset_x becomes (1920-1280)/2 = 320. The
        // vertical case leaves out the status bar height.
        if (game_width_pixels<gp.width)
            main_offset_x = (int) ((gp.width - game_width_pixels)/2.0);
        if (game_height_pixels<gp.height - gp.status_height)
            main_offset_y = (int) ((gp.height - game_height_pixels - gp.status_height)/2.0);
        /////////////////////////////////
        int game_width_ext = gp.width;
        int game_height_ext = gp.height + gp.status_height;

        //background for game
        if (prefs.get("last_scene").equals("0") || !use_scene) {
            batch.end();
            gp.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            gp.shapeRenderer.setColor(new Color(70.0f / 255, 130.0f / 255, 180.0f / 255, 1.0f));
            gp.shapeRenderer.rect(bg_offset_x + main_offset_x, gp.convertY(bg_offset_y + main_offset_y + gp.status_height,game_height_pixels), game_width_pixels, game_height_pixels);
            gp.shapeRenderer.end();
            batch.begin();
        }else {
            batch.draw(gp.bkgr_level_show,bg_offset_x + main_offset_x, gp.convertY(bg_offset_y + main_offset_y + gp.status_height,game_height_pixels), game_width_pixels,game_height_pixels);
            batch.end();

            //the overlay gets more transparent as dots are eaten
            float k = 1.0f*(initial_dots - points.size())/Math.max(initial_dots,1);
            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            gp.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            gp.shapeRenderer.setColor(new Color(70.0f / 255, 130.0f / 255, 180.0f / 255, 0.5f-k*0.2f));
            gp.shapeRenderer.rect(bg_offset_x + main_offset_x, gp.convertY(bg_offset_y + main_offset_y + gp.status_height,game_height_pixels), game_width_pixels, game_height_pixels);
            gp.shapeRenderer.end();
            Gdx.gl.glDisable(GL20.GL_BLEND);

            batch.begin();
        }

        // Drawing order sets the layering. Later lists are painted over earlier ones, so monsters
        // cover items, beams and explosions cover monsters, and pacman is drawn last among the map
        // objects.
        for (Wall obj : walls) {
            obj.draw(batch, bg_offset_x + main_offset_x, bg_offset_y + main_offset_y+ gp.status_height,game_width_ext,game_height_ext);
        }
        for (Point obj : points) {
            obj.draw(batch, bg_offset_x + main_offset_x, bg_offset_y + main_offset_y + gp.status_height,game_width_ext,game_height_ext);
        }
        for (Cherry obj : cherries) {
            obj.draw(batch, bg_offset_x + main_offset_x, bg_offset_y + main_offset_y + gp.status_height,game_width_ext,game_height_ext);
        }
        for (Pill obj : pills) {
            obj.draw(batch, bg_offset_x + main_offset_x, bg_offset_y + main_offset_y + gp.status_height,game_width_ext,game_height_ext);
        }
        for (Teleport obj : teleports) {
            obj.draw(batch, bg_offset_x + main_offset_x, bg_offset_y + main_offset_y + gp.status_height,game_width_ext,game_height_ext);
        }

        for (Lasergun obj : laserguns) {
            obj.draw(batch, bg_offset_x + main_offset_x, bg_offset_y + main_offset_y + gp.status_height,game_width_ext,game_height_ext);
        }
        for (Lasergun obj : lasergunscool) {
            obj.draw(batch, bg_offset_x + main_offset_x, bg_offset_y + main_offset_y + gp.status_height,game_width_ext,game_height_ext);
        }
        for (Mine obj : mines) {
            obj.draw(batch, bg_offset_x + main_offset_x, bg_offset_y + main_offset_y + gp.status_height,game_width_ext,game_height_ext);
        }

        for (Cannon obj : cannons) {
            obj.draw(batch, bg_offset_x + main_offset_x, bg_offset_y + main_offset_y + gp.status_height);
        }
        for (Grass obj : grasses) {
            obj.draw(batch, bg_offset_x + main_offset_x, bg_offset_y + main_offset_y + gp.status_height);
        }
        for (Transit obj : transits) {
            obj.draw(batch, bg_offset_x + main_offset_x, bg_offset_y + main_offset_y + gp.status_height);
        }

        for (Monster obj : monsters) {
            obj.draw(batch, bg_offset_x + main_offset_x, bg_offset_y + main_offset_y+ gp.status_height,game_width_ext,game_height_ext);
        }

        for (Bullet obj : bullets) {
            obj.draw(batch, bg_offset_x + main_offset_x, bg_offset_y + main_offset_y + gp.status_height);
        }
        for (LaserBeam obj : laserbeams) {
            obj.draw(batch, bg_offset_x + main_offset_x, bg_offset_y + main_offset_y + gp.status_height,game_width_ext,game_height_ext);
        }
        for (Explosion obj : explosions) {
            obj.draw(batch, bg_offset_x + main_offset_x, bg_offset_y + main_offset_y + gp.status_height,game_width_ext,game_height_ext);
        }
        // The fires get the same -offs_pac_fire vertical shift as pacman, so during the win
        // sequence both move together.
        if (fire_started) {
            for (Fire f : fires) {
                f.draw(batch, bg_offset_x + main_offset_x, -offs_pac_fire + bg_offset_y + main_offset_y + gp.status_height,game_width_ext,game_height_ext);
            }
        }

        pacman.draw(batch, bg_offset_x+main_offset_x, -offs_pac_fire + bg_offset_y + main_offset_y + gp.status_height);

        // The status bar is hidden while the win fire runs.
        if (!fire_started) {
            drawText(batch);
        }

        // Rating overlay: an 80% white wash over the screen, then the prompt picture for like_set
        // 0..5. The OK button appears once a rating above 0 is chosen. After the reply, ratings
        // 1-2 show like_reply_1, 3 shows like_reply_3, 4 shows like_reply_4, and 5 shows
        // like_reply_5.
        if (gp.ask_like) {
            batch.end();
            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            gp.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            gp.shapeRenderer.setColor(new Color(1, 1, 1, 0.8f));
            gp.shapeRenderer.rect(0, 0, gp.width, gp.height);
            gp.shapeRenderer.end();
            Gdx.gl.glDisable(GL20.GL_BLEND);
            batch.begin();
            if (!gp.like_reply) {
                if (gp.like_set==0) {
                    batch.draw(gp.ask_like_0, gp.width * 0.0f, gp.height * 0.0f, gp.width * 1.0f, gp.height * 1.0f);
                }else if (gp.like_set==1) {
                    batch.draw(gp.ask_like_1, gp.width * 0.0f, gp.height * 0.0f, gp.width * 1.0f, gp.height * 1.0f);
                }else if (gp.like_set==2) {
                    batch.draw(gp.ask_like_2, gp.width * 0.0f, gp.height * 0.0f, gp.width * 1.0f, gp.height * 1.0f);
                }else if (gp.like_set==3) {
                    batch.draw(gp.ask_like_3, gp.width * 0.0f, gp.height * 0.0f, gp.width * 1.0f, gp.height * 1.0f);
                }else if (gp.like_set==4) {
                    batch.draw(gp.ask_like_4, gp.width * 0.0f, gp.height * 0.0f, gp.width * 1.0f, gp.height * 1.0f);
                }else if (gp.like_set==5) {
                    batch.draw(gp.ask_like_5, gp.width * 0.0f, gp.height * 0.0f, gp.width * 1.0f, gp.height * 1.0f);
                }
                if (gp.like_set>0)
                    batch.draw(gp.btn_ok, gp.width*0.75f, gp.height*0.02f, gp.width*0.2f, gp.height*0.15f);
            }else {
                if (gp.like_set<3) {
                    batch.draw(gp.like_reply_1, gp.width * 0.0f, gp.height * 0.0f, gp.width * 1.0f, gp.height * 1.0f);
                } else if (gp.like_set<4) {
                    batch.draw(gp.like_reply_3, gp.width * 0.0f, gp.height * 0.0f, gp.width * 1.0f, gp.height * 1.0f);
                } else if (gp.like_set<5) {
                    batch.draw(gp.like_reply_4, gp.width * 0.0f, gp.height * 0.0f, gp.width * 1.0f, gp.height * 1.0f);
                } else if (gp.like_set>=5) {
                    batch.draw(gp.like_reply_5, gp.width * 0.0f, gp.height * 0.0f, gp.width * 1.0f, gp.height * 1.0f);
                }
            }
        }else {
            // Back button square in the top-left corner. CheckBackPressed and update_win accept
            // touches within 120 pixels of that corner.
            batch.draw(gp.btn_back, 0, gp.height - MyGdxGame.BACK_BUTTON_HEIGHT, MyGdxGame.BACK_BUTTON_HEIGHT, MyGdxGame.BACK_BUTTON_HEIGHT);
        }

    }

    /**
     * Paints the black status strip at the top, then lays items out left to right using a running
     * x offset. The items are the level label, a cherry icon during the cherry period, the
     * progress bar, the remaining dots, the difficulty, the monster count with its icon, and the
     * local clock.
     */
    public void drawText(SpriteBatch batch) {
        batch.end();
        gp.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        gp.shapeRenderer.setColor(new Color(0, 0, 0, 1));
        gp.shapeRenderer.rect(0, gp.height-gp.status_height, gp.width, gp.status_height);
        gp.shapeRenderer.end();
        batch.begin();
        int ypoint = (int) (gp.status_height * 0.1f);
        gp.font.setColor(1f,1f,1f,1);

        String text = "";
        String studio_num = "";
        // Local studio mazes are numbered in reverse of their id. With 10 user mazes, id 3 shows
        // "STUDIO MAZE 8". Cloud mazes show the id itself.
        if (studio_game_new) {
            if (!gp.studio.studio_mode_cloud) {
                studio_num = (gp.is_russian ? "STUDIO МИР " : "STUDIO MAZE ") + (gp.studio.studio_user_mazes_count - gp.studio.studio_maze_id+1);
            }else {
                studio_num = (gp.is_russian ? "STUDIO CLOUD МИР " : "STUDIO CLOUD MAZE ") + (gp.studio.studio_maze_id);
            }
        }else {
            studio_num = "1";
        }
        if (random_game_new) {
            text = "RANDOM MAZE";
        } else if (studio_game_new) {
            text = studio_num;
        } else {
            text = "WORLD: " + current_level;
        }
        // When is_russian is set, the label chosen above is replaced with its Russian text, so the
        // English choice only shows otherwise.
        if (gp.is_russian) {
            if (random_game_new) {
                text = "СЛУЧАЙНЫЙ МИР";
            }else if (studio_game_new) {
                text = studio_num;
            }else {
                text = "МИР: " + current_level;
            }
        }
        gp.font.draw(batch, text, 130, gp.height - ypoint);
        gp.layout.setText(gp.font,text);
        // The next item starts 180 pixels after the label's start plus the label's measured width.
        // The cherry icon, when shown, takes 72 more pixels.
        int offset = 180+((int)gp.layout.width);
        if (((System.nanoTime() - last_eat_cherry)/1000000000)<15) {
            batch.draw(gp.bitmap_cherry1,offset,gp.height-6-gp.bitmap_cherry1.getHeight());
            offset = offset + 72;
        }

        // Same progress ratio as the background overlay. The bar is green above 0.8, yellow above
        // 0.4 and red otherwise. For example, k = 0.5 fills 60 of the 120-pixel frame in yellow.
        float k = 1.0f*(initial_dots - points.size())/Math.max(initial_dots,1);
        batch.end();
        // The colour is set before begin, and the ShapeRenderer keeps it for both the outline and
        // the fill that follow.
        if (k>0.8) {
            gp.shapeRenderer.setColor(Color.GREEN);
        }else if (k>0.4) {
            gp.shapeRenderer.setColor(Color.YELLOW);
        }else {
            gp.shapeRenderer.setColor(Color.RED);
        }
        gp.shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
        Gdx.gl20.glLineWidth(1);
        gp.shapeRenderer.rect(offset, gp.height - 36, 120, 30);
        gp.shapeRenderer.end();
        gp.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        gp.shapeRenderer.rect(offset, gp.height - 36, k*120, 30);
        gp.shapeRenderer.end();
        offset = offset + 160;
        batch.begin();

        // Shows "OK" instead of 0 once every dot is eaten.
        text = "" + points.size();
        if (points.size() ==0)
            text = "OK";
        gp.font.setColor(0f,1f,1f,1);
        gp.font.draw(batch, text, offset, gp.height - ypoint);
        gp.layout.setText(gp.font,text);
        offset = offset + 140;
        text = GetDifficultyLevel(prefs.get("last_difficulty"));
        gp.font.setColor(1f,165.0f/255,0f,1);
        gp.font.draw(batch, text, offset, gp.height - ypoint);
        gp.layout.setText(gp.font,text);
        offset = offset + (int) gp.layout.width;

        // The count and monster icon are drawn only while at least one monster exists.
        if (monsters.size()>0) {
            offset = offset + 50;
            text = "" +monsters.size()+"x";
            gp.font.setColor(0.7f,0.7f,0.7f,1);
            gp.font.draw(batch, text, offset, gp.height - ypoint);
            gp.layout.setText(gp.font,text);
            offset = offset + (int) gp.layout.width;
            batch.draw(gp.bmonster_status,offset,gp.height-gp.status_height+8,gp.status_height-10,gp.status_height-10);
        }
        offset = offset + 120;
        // The clock shows the device's local time as HH:mm, for example 09:05.
        Calendar now = Calendar.getInstance();
        int hours = now.get(Calendar.HOUR_OF_DAY);
        int minutes = now.get(Calendar.MINUTE);
        text = String.format("%02d:%02d",hours,minutes);
        gp.font.setColor(1,1,1,1);
        gp.font.draw(batch,text,offset,gp.height-ypoint);
    }

    public void draw_win(SpriteBatch batch, float p_elapsed) {
        // The first call only loads the looping GIF and draws no frame. Later calls add the frame
        // time and draw the current frame over the whole screen.
        if (gp.animation==null) {
            gp.animation = GifDecoder.loadGIFAnimation(Animation.PlayMode.LOOP, Gdx.files.internal("salut.gif").read());
        }else {
            win_elapsed+=p_elapsed;
            batch.draw(gp.animation.getKeyFrame(win_elapsed),0,0, gp.width, gp.height);
            float scalex = gp.font.getScaleX();
            float scaley = gp.font.getScaleY();
            gp.font.setColor(1f,0.5f,0.5f,1);
            // Temporarily rescales the font for the large win text and then restores the saved
            // scale, so the status bar text keeps its normal size. With a height of 1080 and a
            // status height of 90, k = 1080/6/90/0.9, about 2.22.
            float k = gp.height/6.0f/gp.status_height/0.9f;
            gp.font.getData().setScale(k/scalex,k/scaley);
            String text = gp.is_russian ? "ЭТО ПОБЕДА !" : "YOU WIN !";
            gp.layout.setText(gp.font,text);
            int h = (int)gp.layout.height;
            int w = (int)gp.layout.width;
            // Uses the measured layout width and height to center the text on the screen.
            gp.font.draw(batch, text, gp.width/2-w/2, gp.height/2+h/2);
            gp.font.getData().setScale(scalex,scaley);
        }
        batch.draw(gp.btn_back, 0, gp.height - MyGdxGame.BACK_BUTTON_HEIGHT, MyGdxGame.BACK_BUTTON_HEIGHT, MyGdxGame.BACK_BUTTON_HEIGHT);
    }

    /**
     * Maps "0" to novice, "1" to medium, and any other value to expert. This is the same split
     * InitMonsterIQ uses for 45, 100 and 1000.
     */
    String GetDifficultyLevel(String pref_difficult) {
        if (gp.is_russian) {
            return pref_difficult.equals("0") ? "НОВИЧОК" : (pref_difficult.equals("1") ? "УЧЕНИК" : "МАСТЕР");
        }else {
            return pref_difficult.equals("0") ? "NOVICE" : (pref_difficult.equals("1") ? "MEDIUM" : "EXPERT");
        }
    }

    public void PlayGame() {
        // Resumes when a round is already live in memory or a stored level exists. Otherwise it
        // starts fresh.
        if (game_was_started || found_pref) {
            ContinueGame();
        }else {
            StartNewGame();
        }
    }

    private void StartNewGame() {
        gp.program_mode = "game";
        // The cherry counter is reset only for normal levels.
        if (!random_game_new && !studio_game_new)
            eat_cherries = 0;
        monster_was_shown = false;
        // This writes level_saved as 0, so the RestoreMap call inside StartGame returns at once
        // and the level is built from its plain layout.
        SaveResetCurrentLevel();
        Gdx.app.log("myLog","Start new game with level "+current_level);
        StartGame();
    }

    private void ContinueGame() {
        // A round still in memory keeps all its lists. Only the view is recentred on pacman and
        // the difficulty is reapplied.
        if (game_was_started) {
            Gdx.app.log("myLog","game was already started");
            gp.program_mode = "game";
            EnsureVisible(true,true);
            InitMonsterIQ();
        }else {
            Gdx.app.log("myLog","restore saved game");
            // With no live round, the level number is re-read from prefs and StartGame is called.
            // Its RestoreMap loads the saved layout when level_saved is 1 and otherwise falls back
            // to the fresh layout.
            if (current_galaxy==1) {
                current_level = Integer.parseInt(prefs.get("last_level"));
            }else if (current_galaxy==2) {
                current_level = Integer.parseInt(prefs.get("last_level_2"));
            }else {
                current_level = Integer.parseInt(prefs.get("last_level_3"));
            }
            Gdx.app.log("myLog","current_level[a]="+current_level);
            StartGame();
        }
    }

    /**
     * Stores the level under the current galaxy's key and clears the saved-layout flag. found_pref
     * becomes true, so the next PlayGame goes through ContinueGame. That path still builds a fresh
     * layout, because RestoreMap sees the flag at 0.
     */
    public void SaveResetCurrentLevel() {
        if (current_galaxy==1) {
            gp.adsController.SavePreference(""+current_level,"last_level","int");
            prefs.put("last_level",""+current_level);
            Gdx.app.log("myLog","current_level[b1]="+current_level);
        }else if (current_galaxy==2) {
            gp.adsController.SavePreference(""+current_level,"last_level_2","int");
            prefs.put("last_level_2",""+current_level);
            Gdx.app.log("myLog","current_level[b2]="+current_level);
        }else {
            gp.adsController.SavePreference(""+current_level,"last_level_3","int");
            prefs.put("last_level_3",""+current_level);
            Gdx.app.log("myLog","current_level[b3]="+current_level);
        }
        gp.adsController.SavePreference("0","level_saved","int");
        found_pref = true;
    }

    public void StartGame() {
        // A positive debug_level overrides the level being started.
        if (gp.debug_level>0) {
            current_level = gp.debug_level;
        }
        // While a sound is playing, the start is deferred: the name is stored in schedule and
        // nothing is built. The round is built only by a call made when no sound is playing.
        if (gp.sound_is_playing()) {
            gp.schedule = "StartGame";
            return;
        }
        gp.schedule="";
        Gdx.app.log("myLog","call StartGame");
        if (!random_game_new && !studio_game_new) {
            if (current_galaxy==1) {
                gp.adsController.SavePreference(""+current_level,"last_level","int");
                prefs.put("last_level",""+current_level);
                Gdx.app.log("myLog","current_level[c1]="+current_level);
            }else if (current_galaxy==2) {
                gp.adsController.SavePreference(""+current_level,"last_level_2","int");
                prefs.put("last_level_2",""+current_level);
                Gdx.app.log("myLog","current_level[c2]="+current_level);
            }else {
                gp.adsController.SavePreference(""+current_level,"last_level_3","int");
                prefs.put("last_level_3",""+current_level);
                Gdx.app.log("myLog","current_level[c3]="+current_level);
            }
            found_pref = true;
        }
        bg_offset_x = 0;
        bg_offset_y = 0;
        offs_pac_fire = 0;

        // A new Pacman is created on every start. Monsters built later receive this instance, so
        // it must exist before the grid pass.
        pacman = new Pacman(gp,gp.bpacman,gp.bpacman_die,gp.bpacman_win,gp.bpacman_neo,gp.BLOCK_SIZE);
        // A studio maze is copied cell by cell into a new array. Cells cleared during play
        // therefore change only this copy, not the editor grid.
        if (studio_game_new) {
            map_rows = gp.studio.map_editor_rows;
            map_cols = gp.studio.map_editor_cols;
            map = new int[map_rows][map_cols];
            map_packman_start_row = gp.studio.editor_pac_i;
            map_packman_start_col = gp.studio.editor_pac_j;
            map_monster_start_row = gp.studio.editor_ghost_i;
            map_monster_start_col = gp.studio.editor_ghost_j;
            map_monsters_count_max = gp.studio.editor_ghosts_count;
            PROXIMITY_SHOW_MONSTER = 3;
            for (int i = 0; i < map_rows; i++) {
                for (int j = 0; j < map_cols; j++) {
                    map[i][j] = gp.studio.map_editor[i][j];
                }
            }
        }else {
            if (current_galaxy==1) {
                // Past the last level of a galaxy, the last layout is reloaded and the monster cap
                // is forced to 10.
                if (current_level<=MyGdxGame.MAX_LEVELS) {
                    gp.levels.LoadLevel(current_level);
                } else {
                    gp.levels.LoadLevel(MyGdxGame.MAX_LEVELS);
                    map_monsters_count_max = 10;
                    monster_smart_level = 1000;
                }
            }else if (current_galaxy==2) {
                if (current_level <= MyGdxGame.MAX_LEVELS_2) {
                    gp.levels.LoadLevel(current_level);
                } else {
                    gp.levels.LoadLevel(MyGdxGame.MAX_LEVELS_2);
                    map_monsters_count_max = 10;
                    monster_smart_level = 1000;
                }
            }else {
                if (current_level <= MyGdxGame.MAX_LEVELS_3) {
                    gp.levels.LoadLevel(current_level);
                } else {
                    gp.levels.LoadLevel(MyGdxGame.MAX_LEVELS_3);
                    map_monsters_count_max = 10;
                    monster_smart_level = 1000;
                }
            }
        }
        //starting points
        InitMonsterIQ();
        // Pixel position is the start cell times BLOCK_SIZE. For example, row 3 and column 5 with
        // 64-pixel blocks give x = 320 and y = 192. y grows downward, matching the row index.
        pacman.setX(gp.BLOCK_SIZE * map_packman_start_col);
        pacman.setY(gp.BLOCK_SIZE * map_packman_start_row);
        walls = new ArrayList<>();
        points = new ArrayList<>();
        teleports = new ArrayList<>();
        // The spawn timers restart now, so every spawn delay counts from the start of the level.
        // RestoreMap may overwrite them with saved values.
        time_game_started = gp.nanoTime();
        time_cherry_shown = gp.nanoTime();
        time_pill_shown = gp.nanoTime();
        time_lasergun_shown = gp.nanoTime();
        time_mine_shown = gp.nanoTime();
        last_eat_cherry = 0;
        monsters = new ArrayList<>();
        cherries = new ArrayList<>();
        pills = new ArrayList<>();
        laserguns = new ArrayList<>();
        lasergunscool = new ArrayList<>();
        mines = new ArrayList<>();
        laserbeams = new ArrayList<>();
        explosions = new ArrayList<>();
        grasses = new ArrayList<>();
        bullets = new ArrayList<>();
        cannons = new ArrayList<>();
        transits = new ArrayList<>();
        // Only normal levels restore. RestoreMap can replace map, its size, the timers and the
        // pacman state, and it adds saved monsters and items before the grid is turned into
        // objects below.
        if (!random_game_new && !studio_game_new)
            RestoreMap();
        // Picks a random scene, retrying until it differs from the last one when there is more
        // than one to choose from.
        int rnd = MyGdxGame.randInt(0,gp.scenes.size()-1);
        if (gp.scenes.size()>1) {
            while (rnd==last_used_pic) {
                rnd = MyGdxGame.randInt(0,gp.scenes.size()-1);
            }
        }
        last_used_pic=rnd;
        int game_width_pixels = map_cols* gp.BLOCK_SIZE;
        int game_height_pixels = map_rows* gp.BLOCK_SIZE;
        // k is the larger of the two size ratios, so the scaled picture covers the map on both
        // axes. The overflow is then cropped evenly on one axis. For a 1280x768 map and a
        // 1000x1000 picture, k = 1.28, the scaled width is not over 1281, so the crop is vertical:
        // y = (1280-768)/1.28/2 = 200 and the region is 1000x600.
        double difw = 1.0*game_width_pixels/gp.scenes.get(rnd).getWidth();
        double difh = 1.0*game_height_pixels/gp.scenes.get(rnd).getHeight();
        double k = Math.max(difw, difh);
        if (k*gp.scenes.get(rnd).getWidth()>game_width_pixels+1) {
            gp.bkgr_level_show = new TextureRegion(gp.scenes.get(rnd),(int)((k*gp.scenes.get(rnd).getWidth()-game_width_pixels)/k/2),0,(int)(game_width_pixels/k),(int)(game_height_pixels/k));
        }else {
            gp.bkgr_level_show = new TextureRegion(gp.scenes.get(rnd),0,(int)((k*gp.scenes.get(rnd).getHeight()-game_height_pixels)/k/2),(int)(game_width_pixels/k),(int)(game_height_pixels/k));
        }

        //a plain wall (1) gets its tile type from its neighbours
        for (int i=0;i<map_rows;i++) {
            for (int j=0;j<map_cols;j++) {
                boolean edge = true;
                if (i>0 && i<map_rows-1 && j>0 && j<map_cols-1) {edge = false;} // cells on the map border are edge walls
                // For each neighbour of a plain wall, cells outside the grid, teleports (30..39)
                // and codes below 0 or above 100 count as empty (0). Only wall-like codes shape
                // the tile.
                if (map[i][j]==1) {
                    //search neighbours
                    int top = 0;
                    if (i>0) {top = map[i-1][j];}
                    if (top>=30 && top<=39) {top=0;}
                    if (top<0 || top>100) {top = 0;}
                    int top_right = 0;
                    if (i>0 && j<map_cols-1) {top_right = map[i-1][j+1];}
                    if (top_right>=30 && top_right<=39) {top_right=0;}
                    if (top_right<0 || top_right>100) {top_right = 0;}
                    int right = 0;
                    if (j<map_cols-1) {right = map[i][j+1];}
                    if (right>=30 && right<=39) {right=0;}
                    if (right<0 || right>100) {right = 0;}
                    int right_bottom = 0;
                    if (i<map_rows-1 && j<map_cols-1) {right_bottom = map[i+1][j+1];}
                    if (right_bottom>=30 && right_bottom<=39) {right_bottom=0;}
                    if (right_bottom<0 || right_bottom>100) {right_bottom =0;}
                    int bottom = 0;
                    if (i<map_rows-1) {bottom = map[i+1][j];}
                    if (bottom>=30 && bottom<=39) {bottom=0;}
                    if (bottom<0 || bottom>100) {bottom = 0;}
                    int bottom_left = 0;
                    if (i<map_rows-1 && j>0) {bottom_left = map[i+1][j-1];}
                    if (bottom_left>=30 && bottom_left<=39) {bottom_left=0;}
                    if (bottom_left<0 || bottom_left>100) {bottom_left =0;}
                    int left = 0;
                    if (j>0) {left = map[i][j-1];}
                    if (left>=30 && left<=39) {left=0;}
                    if (left<0 || left>100) {left = 0;}
                    int left_top = 0;
                    if (i>0 && j>0) {left_top = map[i-1][j-1];}
                    if (left_top>=30 && left_top<=39) {left_top=0;}
                    if (left_top<0 || left_top>100) {left_top =0;}
                    //choose appropriate wall type
                    int tt = 16;
                    if (right!=0||left!=0||bottom!=0||top!=0) {
                        if (right==0&&left==0&&bottom==0) {tt=13;}
                        else if (right==0&&left==0&&top==0) {tt=12;}
                        else if (right==0&&left==0) {tt=7;}
                        else if (top==0&&bottom==0&&left==0) {tt=15;}
                        else if (top==0&&bottom==0&&right==0) {tt=14;}
                        else if (top==0&&bottom==0) {tt=6;}
                        else if (left_top==0 && top==0 && left==0 && bottom!=0 && right!=0) {tt=2;}
                        else if (top_right==0 && top==0 && right==0 && bottom!=0 && left!=0) {tt=3;}
                        else if (bottom==0 && right_bottom==0 && right==0 && top!=0 && left!=0) {tt=4;}
                        else if (bottom==0 && bottom_left==0 && left==0 && top!=0 && right!=0) {tt=5;}
                        else if (bottom!=0 && top!=0 && left!=0 && right==0) {tt=8;}
                        else if (bottom==0 && top!=0 && left!=0 && right!=0) {tt=9;}
                        else if (bottom!=0 && top==0 && left!=0 && right!=0) {tt=11;}
                        else if (bottom!=0 && top!=0 && left==0 && right!=0) {tt=10;}
                    }
                    // Each wall stores its pixel position and its grid cell, so laser and
                    // explosion code can clear the matching map cell when the wall is destroyed.
                    walls.add(new Wall(gp,tt,j*gp.BLOCK_SIZE,i*gp.BLOCK_SIZE,gp.BLOCK_SIZE, edge, i,j));
                }else if (map[i][j]>=2 && map[i][j]<=16) {
                    // Codes 2..16 are tile types already chosen in the layout and are used as they
                    // are.
                    walls.add(new Wall(gp, map[i][j], j*gp.BLOCK_SIZE, i*gp.BLOCK_SIZE, gp.BLOCK_SIZE, edge, i,j));
                }else if (map[i][j]>=30 && map[i][j]<=39) {
                    teleports.add(new Teleport(gp,gp.bteleport,j*gp.BLOCK_SIZE,i*gp.BLOCK_SIZE,gp.BLOCK_SIZE));
                }else if (map[i][j]==101) {
                    mines.add(new Mine(gp, gp.bmine_green,gp.bmine_red3,gp.bmine_red2,gp.bmine_red1, j*gp.BLOCK_SIZE, i*gp.BLOCK_SIZE, gp.BLOCK_SIZE,-1));
                }else if (map[i][j]==102) {
                    pills.add(new Pill(gp,gp.bpill,j*gp.BLOCK_SIZE,i*gp.BLOCK_SIZE,gp.BLOCK_SIZE));
                }else if (map[i][j]==103) {
                    lasergunscool.add(new Lasergun(gp,gp.blaserguncool, j*gp.BLOCK_SIZE, i*gp.BLOCK_SIZE, gp.BLOCK_SIZE,true));
                }else if (map[i][j]==104) {
                    laserguns.add(new Lasergun(gp,gp.blasergun, j*gp.BLOCK_SIZE, i*gp.BLOCK_SIZE, gp.BLOCK_SIZE,false));
                }else if (map[i][j]==105) {
                    walls.add(new Wall(gp, map[i][j], j * gp.BLOCK_SIZE, i * gp.BLOCK_SIZE, gp.BLOCK_SIZE, false, i,j));
                }else if (map[i][j]==106) {//add conditional monster and point
                    last_monster_type++;
                    if (last_monster_type>4) {
                        last_monster_type=1;
                    }
                    Monster m = null;
                    Texture texture_color=null;
                    Texture texture_white=null;
                    if (last_monster_type==1) {
                        texture_color = gp.bmonster;
                        texture_white = gp.bmonster_white;
                    }else if (last_monster_type==2) {
                        texture_color = gp.bmonster_red;
                        texture_white = gp.bmonster_white2;
                    }else if (last_monster_type==3) {
                        texture_color = gp.bmonster_violet;
                        texture_white = gp.bmonster_white3;
                    }else {
                        texture_color = gp.bmonster_sand;
                        texture_white = gp.bmonster_white;
                    }
                    m = new Monster(gp, texture_color,texture_white, pacman,gp.BLOCK_SIZE);
                    m.setX(gp.BLOCK_SIZE * j);
                    m.setY(gp.BLOCK_SIZE * i);
                    m.is_manual = true;
                    monsters.add(m);
                    points.add(new Point(gp,j*gp.BLOCK_SIZE,i*gp.BLOCK_SIZE,gp.BLOCK_SIZE,i,j));
                }else if (map[i][j]==200 || map[i][j]==-200) {
                    grasses.add(new Grass(gp,i,j));
                    if (map[i][j]==200)
                        points.add(new Point(gp,j*gp.BLOCK_SIZE,i*gp.BLOCK_SIZE,gp.BLOCK_SIZE,i,j));
                    map[i][j] = 200;
                }else if (map[i][j]==201) {
                    cannons.add(new Cannon(gp,false,i,j));
                }else if (map[i][j]==202) {
                    cannons.add(new Cannon(gp,true,i,j));
                }else if (map[i][j]==203) {
                    transits.add(new Transit(gp,i,j));
                }else {
                    // Only open cells (0) get a dot, except pacman's start cell. Other codes, such
                    // as -2 written by SaveLevel for eaten dots, create nothing.
                    if (map[i][j]==0 && (i!=map_packman_start_row || j!=map_packman_start_col)) {
                        points.add(new Point(gp,j*gp.BLOCK_SIZE,i*gp.BLOCK_SIZE,gp.BLOCK_SIZE,i,j));
                    }
                }
            }
        }
        // The second pass rewrites marker codes after the objects exist: 105 becomes a plain wall,
        // and the monster, mine, pill and laser gun markers become open cells. The grid searches
        // then see only plain codes.
        for (int i=0;i<map_rows;i++) {
            for (int j=0;j<map_cols;j++) {
                if (map[i][j]==105) {
                    map[i][j] = 1;
                }else if (map[i][j]==106) {
                    map[i][j] = 0;
                }else if (map[i][j]>=101 && map[i][j]<=104) {
                    map[i][j] = 0;
                }
            }
        }
        // Codes below -1, such as the -2 of eaten cells in a restored save, become open cells.
        // They get no dot, because dots were already created above.
        for (int i=0;i<map_rows;i++) {
            for (int j = 0; j < map_cols; j++) {
                if (map[i][j] < -1) {
                    map[i][j] = 0;
                }
            }
        }
        // Counted after restoring, so in a resumed level the progress bar measures from the dots
        // that were left, not from the original total.
        initial_dots = points.size();
        FillGrassLR();
        game_was_started=true;
        gp.adsController.LogMusic(Integer.parseInt(prefs.get("last_music")));
        gp.adsController.LogDotsSound(Integer.parseInt(prefs.get("last_sound_dot")));
        gp.adsController.LogSound(Integer.parseInt(prefs.get("last_sound")));
        if (random_game_new)
            gp.adsController.LogRandomGame();
        else if (studio_game_new)
            gp.adsController.LogStudioGame();
        else
            gp.adsController.LogNormalGame();
        gp.program_mode = "game";
    }

    ///	Saved Game Restore
    void RestoreMap() {
        // Rebuilds a saved level from stored preferences. It stops at the first failed check:
        // level_saved must be 1, both sizes must be nonzero, and level_map must hold exactly
        // map_rows parts split by ';', each with map_cols numbers split by ','. For example,
        // "1,1,1;1,0,1;1,1,1" is a 3x3 map with one open cell in the middle.
        Gdx.app.log("myLog","enter restore map");
        int saved = Integer.parseInt(gp.adsController.LoadPreference("level_saved","int","0"));
        Gdx.app.log("myLog",""+saved);
        if (saved==0)
            return;
        //map - start
        int saved_rows = Integer.parseInt(gp.adsController.LoadPreference("level_map_rows","int","0"));
        int saved_cols = Integer.parseInt(gp.adsController.LoadPreference("level_map_cols","int","0"));
        if (saved_rows==0 || saved_cols==0)
            return;
        this.map_rows = saved_rows;
        this.map_cols = saved_cols;
        map_monster_start_col = Integer.parseInt(gp.adsController.LoadPreference("level_monster_start_col","int",""+(map_cols-2)));
        map_monster_start_row = Integer.parseInt(gp.adsController.LoadPreference("level_monster_start_row","int",""+(map_rows-2)));
        map_monsters_count_max = Integer.parseInt(gp.adsController.LoadPreference("level_monsters_count_max","int","3"));
        PROXIMITY_SHOW_MONSTER = Integer.parseInt(gp.adsController.LoadPreference("level_proximity_monster","int","9"));
        map = new int[this.map_rows][this.map_cols];
        String s = gp.adsController.LoadPreference("level_map","string","");
        String[] sarr = s.split(";");
        Gdx.app.log("myLog",""+sarr.length+";"+this.map_rows);
        if (sarr.length!=this.map_rows) {
            return;
        }
        for(int i=0;i<sarr.length;i++) {
            String[] sarr_row = sarr[i].split(",");
            Gdx.app.log("myLog",""+sarr_row.length+";"+this.map_cols);
            if (sarr_row.length != this.map_cols) {
                return;
            }
            for (int j=0;j<sarr_row.length;j++) {
                map[i][j] = Integer.parseInt(sarr_row[j]);
            }
        }
        //map - end
        time_in_game = Long.parseLong(gp.adsController.LoadPreference("level_time_in_game","long","0"));
        Gdx.app.log("myLog",""+time_in_game);
        time_game_started = Long.parseLong(gp.adsController.LoadPreference("level_time_game_started","long","0"));
        time_monster_shown = Long.parseLong(gp.adsController.LoadPreference("level_time_monster_shown","long","0"));
        time_cherry_shown = Long.parseLong(gp.adsController.LoadPreference("level_time_cherry_shown","long","0"));
        time_pill_shown = Long.parseLong(gp.adsController.LoadPreference("level_time_pill_shown","long","0"));
        time_lasergun_shown = Long.parseLong(gp.adsController.LoadPreference("level_time_lasergun_shown","long","0"));
        // A stored 0 for the laser-gun or mine timer is replaced by the current time, so that wait
        // starts now.
        if (time_lasergun_shown==0) {
            time_lasergun_shown = gp.nanoTime();
        }
        time_mine_shown = Long.parseLong(gp.adsController.LoadPreference("level_time_mine_shown","long","0"));
        if (time_mine_shown==0) {
            time_mine_shown = gp.nanoTime();
        }
        eat_cherries = Integer.parseInt(gp.adsController.LoadPreference("level_eat_cherries","int","0"));
        pacman.applyState(gp.adsController.LoadPreference("level_pacman_state","string",""));
        //monsters
        int amount = Integer.parseInt(gp.adsController.LoadPreference("level_monsters_count","int","0"));
        // Monsters are rebuilt with the next textures in the 1..4 cycle and then given their saved
        // state strings, read from level_monster0, level_monster1, and so on, up to the saved
        // count.
        for (int i = 0; i<amount; i++) {
            last_monster_type++;
            if (last_monster_type>4) {
                last_monster_type=1;
            }
            Monster m = null;
            Texture texture_color=null;
            Texture texture_white=null;
            if (last_monster_type==1) {
                texture_color = gp.bmonster;
                texture_white = gp.bmonster_white;
            }else if (last_monster_type==2) {
                texture_color = gp.bmonster_red;
                texture_white = gp.bmonster_white2;
            }else if (last_monster_type==3) {
                texture_color = gp.bmonster_violet;
                texture_white = gp.bmonster_white3;
            }else {
                texture_color = gp.bmonster_sand;
                texture_white = gp.bmonster_white;
            }
            m = new Monster(gp, texture_color,texture_white, pacman,gp.BLOCK_SIZE);
            m.applyState(gp.adsController.LoadPreference("level_monster"+i,"string",""));
            monsters.add(m);
        }
        //cherries
        amount = Integer.parseInt(gp.adsController.LoadPreference("level_cherries_count","int","0"));
        for (int i = 0; i<amount; i++) {
            // Each item is created at 0,0 and then given its saved state string. Cherries, pills,
            // both kinds of laser gun and mines use the same key pattern with an index.
            Cherry c = new Cherry(gp,gp.bcherry,0,0,gp.BLOCK_SIZE);
            c.applyState(gp.adsController.LoadPreference("level_cherry"+i,"string",""));
            cherries.add(c);
        }
        //pills
        amount = Integer.parseInt(gp.adsController.LoadPreference("level_pills_count","int","0"));
        for (int i = 0; i<amount; i++) {
            Pill c = new Pill(gp,gp.bpill,0,0,gp.BLOCK_SIZE);
            c.applyState(gp.adsController.LoadPreference("level_pill"+i,"string",""));
            pills.add(c);
        }
        //laserguns
        amount = Integer.parseInt(gp.adsController.LoadPreference("level_laserguns_count","int","0"));
        for (int i = 0; i<amount; i++) {
            Lasergun lasergun = new Lasergun(gp,gp.blasergun,0,0,gp.BLOCK_SIZE,false);
            lasergun.applyState(gp.adsController.LoadPreference("level_lasergun"+i,"string",""));
            laserguns.add(lasergun);
        }
        //lasergunscool
        amount = Integer.parseInt(gp.adsController.LoadPreference("level_lasergunscool_count","int","0"));
        for (int i = 0; i<amount; i++) {
            Lasergun lasergun = new Lasergun(gp,gp.blaserguncool,0,0,gp.BLOCK_SIZE,true);
            lasergun.applyState(gp.adsController.LoadPreference("level_laserguncool"+i,"string",""));
            lasergunscool.add(lasergun);
        }
        //mines
        amount = Integer.parseInt(gp.adsController.LoadPreference("level_mines_count","int","0"));
        for (int i = 0; i<amount; i++) {
            Mine mine = new Mine(gp, gp.bmine_green,gp.bmine_red3,gp.bmine_red2,gp.bmine_red1 , 0, 0, gp.BLOCK_SIZE,-1);
            mine.applyState(gp.adsController.LoadPreference("level_mine"+i,"string",""));
            mines.add(mine);
        }
        // Centres the view on the restored pacman position on both axes.
        EnsureVisible(true,true);
    }

    /**
     * Snaps the view so pacman sits near the screen centre, on whole-block steps, then clamps it.
     * With width 1920, 64-pixel blocks and 40 columns (2560 pixels), x = 1600 gives (960-1600)/64
     * = -10, so -640. x = 2400 gives -22 blocks, or -1408, which would leave a gap at the right
     * edge, so it is set back to 1920-2560 = -640. Maps that fit the screen get 0.
     */
    private void EnsureVisible(boolean ensure_y, boolean ensure_x) {
        float x = pacman.getX();
        float y = pacman.getY();
        Gdx.app.log("myLog",x+" "+y);
        if (ensure_x == true) {
            bg_offset_x = ((int) ((gp.width / 2 - x) / gp.BLOCK_SIZE)) * gp.BLOCK_SIZE;//center by x
            Gdx.app.log("myLog",""+bg_offset_x);
            if (bg_offset_x > 0) {
                bg_offset_x = 0;
            }
            if (bg_offset_x < -(map_cols * gp.BLOCK_SIZE - gp.BLOCK_SIZE)) {
                bg_offset_x = -(map_cols * gp.BLOCK_SIZE - gp.BLOCK_SIZE);
            }
            if (map_cols * gp.BLOCK_SIZE > gp.width) {
                if (map_cols * gp.BLOCK_SIZE + bg_offset_x < gp.width) {
                    bg_offset_x = gp.width - map_cols * gp.BLOCK_SIZE;
                }
            } else {
                bg_offset_x = 0;
            }
        }
        if (ensure_y == true) {
            bg_offset_y = ((int) ((gp.height / 2 - y) / gp.BLOCK_SIZE)) * gp.BLOCK_SIZE;//center by y
            Gdx.app.log("myLog",""+bg_offset_y);
            if (bg_offset_y > 0) {
                bg_offset_y = 0;
            }
            if (bg_offset_y < -(map_rows * gp.BLOCK_SIZE - gp.BLOCK_SIZE)) {
                bg_offset_y = -(map_rows * gp.BLOCK_SIZE - gp.BLOCK_SIZE);
            }
            if (map_rows * gp.BLOCK_SIZE > gp.height - gp.status_height) {
                if (map_rows * gp.BLOCK_SIZE + bg_offset_y < gp.height - gp.status_height) {
                    bg_offset_y = gp.height - gp.status_height - map_rows * gp.BLOCK_SIZE;
                }
            } else {
                bg_offset_y = 0;
            }
        }
    }

    void InitMonsterIQ() {
        // Same mapping as GetDifficultyLevel: "0" gives 45, "1" gives 100, and any other value
        // gives 1000.
        String s = prefs.get("last_difficulty");
        if (s.equals("0"))
            monster_smart_level = 45;
        else if (s.equals("1"))
            monster_smart_level = 100;
        else
            monster_smart_level = 1000;
    }

    /**
     * Speeds are in pixels per step, scaled by p_elapsed. With 64-pixel blocks at 1/60 s, pacman
     * moves 64/6*28/60, about 4.98, and monsters about 2.49. During the 15-second cherry period
     * monsters move at half that. Pacman is capped at a quarter block (16 pixels) when the frame
     * time is long, and monsters at half of pacman's speed.
     */
    private void SetSpeed(float p_elapsed) {
        SPEED_PACMAN_BASE = gp.BLOCK_SIZE/6.0f*28*p_elapsed;
        SPEED_MONSTER_BASE = gp.BLOCK_SIZE/12.0f*28*p_elapsed;
        if (((System.nanoTime() - last_eat_cherry)/1000000000)<15) {
            SPEED_MONSTER_BASE = SPEED_MONSTER_BASE / 2;
        }
        if (SPEED_PACMAN_BASE>(gp.BLOCK_SIZE/4.0f)) {
            SPEED_PACMAN_BASE = gp.BLOCK_SIZE/4.0f;
        }
        if (SPEED_MONSTER_BASE>(SPEED_PACMAN_BASE/2.0f)) {
            SPEED_MONSTER_BASE = SPEED_PACMAN_BASE/2.0f;
        }
        speedPacman = SPEED_PACMAN_BASE;
        speedMonster = SPEED_MONSTER_BASE;
    }

    /**
     * Clears only the stored flag and map string. The prefs map copy and found_pref keep their
     * values.
     */
    void ResetSavedGame() {
        gp.adsController.SavePreference("0","level_saved","int");
        gp.adsController.SavePreference("","level_map","string");
    }

    /**
     * Results of GetPossibleLocation in pixels. Callers treat location_x 0 as meaning no spot was
     * found.
     */
    int location_x, location_y;
    boolean found_blocked_rooms=false;

    /**
     * Flood-fills outward from pacman's cell over open cells and through teleport pairs. Every
     * cell it newly reaches goes into list2. If some open cell stays unreached, the spawn is
     * chosen only from list2, so it lands where pacman can go. Otherwise it picks random interior
     * cells at least 9 rows or columns from pacman. Each search gives up after about 100 tries.
     */
    private void GetPossibleLocation() {
        location_x = 0;
        location_y = 0;
        found_blocked_rooms = false;
        int pac_map_row = (int) (pacman.getY() / gp.BLOCK_SIZE);
        int pac_map_col = (int) (pacman.getX() / gp.BLOCK_SIZE);
        // Pacman on or outside the border gives no location.
        if (pac_map_row<=0 || pac_map_col<=0 || pac_map_row>=map_rows-1 || pac_map_col>=map_cols-1) {
            return;
        }
        int map1[][] = new int[map_rows][map_cols];
        for (int i=0; i<map_rows; i++) {
            for (int j=0; j<map_cols; j++) {
                map1[i][j] = map[i][j];
                if (map1[i][j]==106) {
                    map1[i][j] = 0;//monster start
                }
            }
        }
        ArrayList<PointSimple> list1 = new ArrayList<PointSimple>();
        ArrayList<PointSimple> list2 = new ArrayList<PointSimple>();
        //fill-1 part - first block
        int value_first_block = map1[pac_map_row][pac_map_col];
        // 100 marks a visited cell. The start cell's original code is kept, so a teleport under
        // pacman can be handled after the first pass.
        map1[pac_map_row][pac_map_col] = 100;
        list1.add(new PointSimple(pac_map_row, pac_map_col));
        //now setup loop
        boolean changed = true;
        int size_1 = list1.size();
        int i0 = 0;
        int size_2;
        while (changed == true) {
            // From the second pass on, a teleport under pacman has its code put back once, and
            // value_first_block becomes -1 so this runs a single time. Neighbours can then enter
            // it and jump to its partner.
            if (i0>0) {
                if (value_first_block<30 || value_first_block>39) {
                    //not a teleport
                }else {
                    map1[pac_map_row][pac_map_col] = value_first_block;
                    value_first_block = -1;
                }
            }
            // Each pass scans only the cells added by the previous pass (i0 up to size_1), so the
            // search spreads one ring at a time.
            for (int i=i0; i<size_1; i++) {
                PointSimple pnt = list1.get(i);
                int row = pnt.x;
                int col = pnt.y;
                if (row>0) {
                    if (map1[row-1][col]==0) {
                        map1[row-1][col] = 100;
                        list1.add(new PointSimple(row-1, col));
                        list2.add(new PointSimple(row-1, col));
                    }
                }
                if (row<map_rows-1) {
                    if (map1[row+1][col]==0) {
                        map1[row+1][col] = 100;
                        list1.add(new PointSimple(row+1, col));
                        list2.add(new PointSimple(row+1, col));
                    }
                }
                if (col>0) {
                    if (map1[row][col-1]==0) {
                        map1[row][col-1] = 100;
                        list1.add(new PointSimple(row, col-1));
                        list2.add(new PointSimple(row, col-1));
                    }
                }
                if (col<map_cols-1) {
                    if (map1[row][col+1]==0) {
                        map1[row][col+1] = 100;
                        list1.add(new PointSimple(row, col+1));
                        list2.add(new PointSimple(row, col+1));
                    }
                }
                // A neighbouring teleport is marked visited and its partner cell from FindTeleport
                // is added, so the search continues on the far side. Teleport cells go into list1
                // only, never list2, so items are never placed on them.
                if (row>0) {
                    if (map1[row-1][col]>=30 && map1[row-1][col]<=39) {
                        map1[row-1][col] = 100;
                        list1.add(new PointSimple(row-1, col));
                        PointSimple p = FindTeleport(row-1, col);
                        if (p.x>0) {
                            map1[p.x][p.y] = 100;
                            list1.add(p);
                        }
                    }
                }
                if (row<map_rows-1) {
                    if (map1[row+1][col]>=30 && map1[row+1][col]<=39) {
                        map1[row+1][col] = 100;
                        list1.add(new PointSimple(row+1, col));
                        PointSimple p = FindTeleport(row+1, col);
                        if (p.x>0) {
                            map1[p.x][p.y] = 100;
                            list1.add(p);
                        }
                    }
                }
                if (col>0) {
                    if (map1[row][col-1]>=30 && map1[row][col-1]<=39) {
                        map1[row][col-1] = 100;
                        list1.add(new PointSimple(row, col-1));
                        PointSimple p = FindTeleport(row, col-1);
                        if (p.x>0) {
                            map1[p.x][p.y] = 100;
                            list1.add(p);
                        }
                    }
                }
                if (col<map_cols-1) {
                    if (map1[row][col+1]>=30 && map1[row][col+1]<=39) {
                        map1[row][col+1] = 100;
                        list1.add(new PointSimple(row, col+1));
                        PointSimple p = FindTeleport(row, col+1);
                        if (p.x>0) {
                            map1[p.x][p.y] = 100;
                            list1.add(p);
                        }
                    }
                }
            }
            size_2 = list1.size();
            // The loop ends when a pass adds no cells.
            if (size_2>size_1) {
                changed = true;
            }else {
                changed = false;
            }
            i0 = size_1;
            size_1 = size_2;
        }
        int free_room_block = 0;
        for (int i=0; i<map_rows; i++) {
            for (int j=0; j<map_cols; j++) {
                if (map1[i][j]==0) {
                    free_room_block++;
                }
            }
        }
        if (free_room_block!=0 && list2.size()>0) {
            //can't put in rooms isolated from pacman start location
            //so we're choose from list2 where px,py is
            found_blocked_rooms = true;
            int cnt = 0;
            while (true) {
                cnt ++;
                int rnd = MyGdxGame.randInt(0,list2.size()-1);
                int m = list2.get(rnd).x;
                int n = list2.get(rnd).y;
                // Each candidate is checked against the live map, and only a cell still 0 there is
                // accepted.
                if (map[m][n]==0) {
                    location_x = n * gp.BLOCK_SIZE;
                    location_y = m * gp.BLOCK_SIZE;
                    break;
                }
                if (cnt > 100)
                    break;
            }
        }else {
            int cnt = 0;
            found_blocked_rooms = false;
            while (true) {
                cnt = cnt + 1;
                // Here m is the column and n is the row, the reverse of the first branch.
                int m = MyGdxGame.randInt(1,map_cols-2);
                int n = MyGdxGame.randInt(1,map_rows-2);
                if (Math.abs(m-pac_map_col)>=9 || Math.abs(n-pac_map_row)>=9) {
                    if (map[n][m]==0) {
                        location_x = m * gp.BLOCK_SIZE;
                        location_y = n * gp.BLOCK_SIZE;
                        break;
                    }
                }
                if (cnt > 100)
                    break;
            }
        }
    }

    /**
     * Scans rows in order for another cell with the same teleport code. It returns (0,0) when the
     * cell is not a teleport or has no partner. Because callers test x > 0, a partner in row 0 is
     * treated the same as none. The inner break leaves only the column loop, so the row check
     * stops the outer loop.
     */
    private PointSimple FindTeleport(int teleport_row, int teleport_col) {
        int id = map[teleport_row][teleport_col];
        if (id>=30 && id<=39) {
            int teleport_row2 = 0;
            int teleport_col2 = 0;
            for (int i=0; i<map_rows; i++) {
                for (int j=0; j<map_cols; j++) {
                    if (map[i][j]==id) {
                        if (i!=teleport_row || j!=teleport_col) {
                            teleport_row2 = i;
                            teleport_col2 = j;
                            break;
                        }
                    }
                }
                if (teleport_row2>0) {break;}
            }
            return new PointSimple(teleport_row2, teleport_col2);
        }else {
            return new PointSimple(0, 0);
        }
    }

    private void SavePacmanState() {
        // Only fields are copied, so RestorePacmanState puts back exactly the position, direction
        // and scroll offsets from before the move.
        state_prevX = pacman.getX();
        state_prevY = pacman.getY();
        state_prevDir = pacman.getDirection();
        state_prev_offsetX = bg_offset_x;
        state_prev_offsetY = bg_offset_y;
    }

    private void RestorePacmanState() {
        pacman.setX(state_prevX);
        pacman.setY(state_prevY);
        pacman.setDirection(state_prevDir);
        bg_offset_x = state_prev_offsetX;
        bg_offset_y = state_prev_offsetY;
    }

    /**
     * Rounds a pixel coordinate to the nearest multiple of BLOCK_SIZE, with an exact half rounding
     * down. With 64-pixel blocks, 100 becomes 128 (36 is over 32) and 90 becomes 64.
     */
    private int getNear(float x) {
        int x_new = ((int) (x / gp.BLOCK_SIZE)) * gp.BLOCK_SIZE;
        if ((x - x_new) > gp.BLOCK_SIZE / 2.0f) {
            x_new += gp.BLOCK_SIZE;
        }
        return x_new;
    }

    private void ModifyPacman() {
        // Rows grow downward, so TOP subtracts from y and BOTTOM adds to it. An empty direction
        // leaves pacman in place.
        if (pacman.getDirection().equals("RIGHT")) {
            pacman.setX(pacman.getX() + speedPacman);
        } else if (pacman.getDirection().equals("LEFT")) {
            pacman.setX(pacman.getX() - speedPacman);
        } else if (pacman.getDirection().equals("TOP")) {
            pacman.setY(pacman.getY() - speedPacman);
        } else if (pacman.getDirection().equals("BOTTOM")) {
            pacman.setY(pacman.getY() + speedPacman);
        }
        // A coordinate within half a step of a cell boundary is snapped onto it. This lets the
        // modulo checks in ProcessMovePacman see pacman as cell-aligned despite fractional speeds.
        if (Math.abs(pacman.getX() - getNear(pacman.getX())) <= speedPacman / 2)
            pacman.setX(getNear(pacman.getX()));
        if (Math.abs(pacman.getY() - getNear(pacman.getY())) <= speedPacman / 2)
            pacman.setY(getNear(pacman.getY()));

        // The camera keeps pacman centred. The right-edge clamp runs first and the at-most-0 clamp
        // last, so a map narrower than the screen ends at 0. For example, a 1280-pixel map on a
        // 1920 screen is first set to 640 and then to 0. The vertical case works the same way
        // within the area below the status bar.
        bg_offset_x = gp.width / 2 - (int) pacman.getX() - pacman.getWidth() / 2;
        if (map_cols * gp.BLOCK_SIZE + bg_offset_x < gp.width)
            bg_offset_x = gp.width - map_cols * gp.BLOCK_SIZE;
        if (bg_offset_x > 0)
            bg_offset_x = 0;
        bg_offset_y = (gp.height-gp.status_height) / 2 - (int) pacman.getY() - pacman.getHeight() / 2 - gp.status_height/2;
        if (map_rows * gp.BLOCK_SIZE + bg_offset_y < (gp.height-gp.status_height))
            bg_offset_y = (gp.height - gp.status_height) - map_rows * gp.BLOCK_SIZE;
        if (bg_offset_y > 0)
            bg_offset_y = 0;
    }

    /**
     * Uses libGDX Rectangle.overlaps, which is strict: rectangles that only touch along an edge do not collide.
     */
    public boolean collision(GameObject go, GameObject go2) {
        if (go.getRectangle().overlaps(go2.getRectangle())) {
            return true;
        } else {
            return false;
        }
    }

    private boolean PacmanCollision() {
        // Any part of pacman's block outside the map counts as a collision. For example, x = 1250
        // on a 1280-pixel map with 64-pixel blocks ends at 1314 and is blocked. Walls and cannons
        // also block pacman. Transits are not tested here, unlike in ProcessGhosts.
        if (pacman.getX() < 0)
            return true;
        if (pacman.getX() + gp.BLOCK_SIZE > map_cols * gp.BLOCK_SIZE)
            return true;
        if (pacman.getY() < 0)
            return true;
        if (pacman.getY() + gp.BLOCK_SIZE > map_rows * gp.BLOCK_SIZE)
            return true;

        int i = 0;
        while (i < walls.size()) {
            if (collision(walls.get(i), pacman)) {
                return true;
            } else {
                i++;
            }
        }

        for (Cannon c : cannons) {
            if (collision(c, pacman)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Chooses a monster's next step by breadth-first labelling from pacman's cell. Pacman's cell
     * is 100 and each open neighbour gets its parent's value plus 1, so a monster whose cell holds
     * 105 steps to a neighbour holding 104. The search is stopped by walls (1..29), cannons,
     * transits and negative codes.
     */
    private String FindDirectionMonster(Monster monster) {
        String result = "";
        int pac_map_row = (int) (pacman.getY() / gp.BLOCK_SIZE);
        int pac_map_col = (int) (pacman.getX() / gp.BLOCK_SIZE);
        // Pacman in the last row or column, or inside a wall cell (codes 1..29), is moved to cell
        // (1,1) before the search, and the search starts there.
        if (pac_map_row >= map_rows-1 || pac_map_col >= map_cols-1) {
            pacman.setX(gp.BLOCK_SIZE);
            pacman.setY(gp.BLOCK_SIZE);
            pac_map_row = 1;
            pac_map_col = 1;
        }else {
            int p0 = map[pac_map_row][pac_map_col];
            if (p0>0 && p0<30) {
                pacman.setX(gp.BLOCK_SIZE);
                pacman.setY(gp.BLOCK_SIZE);
                pac_map_row = 1;
                pac_map_col = 1;
            }
        }
        int monster_map_row = (int) (monster.getY() / gp.BLOCK_SIZE);
        int monster_map_col = (int) (monster.getX() / gp.BLOCK_SIZE);
        int map1[][] = new int[map_rows][map_cols];
        for (int i=0; i<map_rows; i++) {
            for (int j=0; j<map_cols; j++) {
                map1[i][j] = map[i][j];
                // Codes of 30 and above other than 201..203, such as teleports, grass and pickups,
                // count as open cells. Pacman's own cell keeps its code until it is set to 100.
                if (map1[i][j]>=30) {
                    if (map1[i][j]!=201 && map1[i][j]!=202 && map1[i][j]!=203) {
                        if (i != pac_map_row || j != pac_map_col) {
                            map1[i][j] = 0;
                        }
                    }
                }
            }
        }
        //now we are in monster
        if (map1[monster_map_row-1][monster_map_col]!=0 && map1[monster_map_row+1][monster_map_col]!=0) {
            if (map1[monster_map_row][monster_map_col-1]!=0 && map1[monster_map_row][monster_map_col+1]!=0) {
                return "";//dead end
            }
        }
        //set lee walker for pacman to monster
        //using breadthsearch
        map1[pac_map_row][pac_map_col] = 100;
        ArrayList<PointSimple> list1 = new ArrayList<PointSimple>();
        list1.add(new PointSimple(pac_map_row, pac_map_col));
        boolean monster_found = false;
        int iterations = 0;
        while (monster_found != true) {
            iterations = iterations + 1;
            // The loop bound re-reads list1.size(), so the first pass already spreads to every
            // reachable cell. If the monster is still unlabelled, later passes add nothing, and
            // the loop ends when iterations exceed map_rows*map_cols, returning "".
            for (int i=0; i<list1.size(); i++) {
                PointSimple pnt = list1.get(i);
                int row = pnt.x;
                int col = pnt.y;
                if (row>0) {
                    if (map1[row-1][col]==0) {
                        map1[row-1][col] = map1[row][col] + 1;
                        list1.add(new PointSimple(row-1, col));
                    }
                }
                if (row<map_rows-1) {
                    if (map1[row+1][col]==0) {
                        map1[row+1][col] = map1[row][col] + 1;
                        list1.add(new PointSimple(row+1, col));
                    }
                }
                if (col>0) {
                    if (map1[row][col-1]==0) {
                        map1[row][col-1] = map1[row][col] + 1;
                        list1.add(new PointSimple(row, col-1));
                    }
                }
                if (col<map_cols-1) {
                    if (map1[row][col+1]==0) {
                        map1[row][col+1] = map1[row][col] + 1;
                        list1.add(new PointSimple(row, col+1));
                    }
                }
            }
            int val_end = map1[monster_map_row][monster_map_col];
            // A monster standing on pacman's cell, for example while pacman is neo, reads exactly
            // 100 and gets no direction.
            if (val_end == 100) {
                result = "";//we are on pacman map(neo mode)
                break;
            }else {
                if (val_end>=100) {
                    monster_found = true;
                }
            }
            if (monster_found == true) {
                //we check 4 neighbours that value is right and choose them
                //randomize choice to left or right or top or bottom
                if (MyGdxGame.randInt(0,1)==0) {
                    val_end = val_end - 1;
                    if (map1[monster_map_row-1][monster_map_col] == val_end) {
                        result = "TOP";
                    } else if (map1[monster_map_row+1][monster_map_col] == val_end) {
                        result = "BOTTOM";
                    } else if (map1[monster_map_row][monster_map_col-1] == val_end) {
                        result = "LEFT";
                    } else if (map1[monster_map_row][monster_map_col+1] == val_end) {
                        result = "RIGHT";
                    }
                }else {
                    val_end = val_end - 1;
                    if (map1[monster_map_row][monster_map_col-1] == val_end) {
                        result = "LEFT";
                    } else if (map1[monster_map_row][monster_map_col+1] == val_end) {
                        result = "RIGHT";
                    } else if (map1[monster_map_row-1][monster_map_col] == val_end) {
                        result = "TOP";
                    } else if (map1[monster_map_row+1][monster_map_col] == val_end) {
                        result = "BOTTOM";
                    }
                }
            }
            if (iterations > map_rows*map_cols) {
                monster_found = true;
            }
        }
        return result;

    }

    /**
     * Finds another interior cell with the same teleport code, skipping any partner whose four
     * neighbours are all positive codes. It moves pacman there, clears its direction and queued
     * moves, sets the teleported flag, and recentres the view only on the axes that changed.
     */
    private void CheckTeleport(Teleport teleport) {
        int teleport_map_row = (int) (teleport.getY() / gp.BLOCK_SIZE);
        int teleport_map_col = (int) (teleport.getX() / gp.BLOCK_SIZE);
        int id = map[teleport_map_row][teleport_map_col];
        if (id>=30 && id<=39) {
            int teleport_row = 0;
            int teleport_col = 0;
            for (int i=1; i<map_rows-1; i++) {
                for (int j=1; j<map_cols-1; j++) {
                    if (map[i][j]==id) {
                        if (i!=teleport_map_row || j!=teleport_map_col) {
                            if (map[i-1][j]>0 && map[i+1][j]>0 && map[i][j-1]>0 && map[i][j+1]>0) {
                                //enclosed teleport, skip it
                            }else {
                                teleport_row = i;
                                teleport_col = j;
                                break;
                            }
                        }
                    }
                }
                if (teleport_row>0) {break;}
            }
            if (teleport_row>0) {
                int pac_row = (int) (pacman.getY() / gp.BLOCK_SIZE);
                int pac_col = (int) (pacman.getX() / gp.BLOCK_SIZE);
                pacman.setTeleported();
                pacman.setY(gp.BLOCK_SIZE * teleport_row);
                pacman.setX(gp.BLOCK_SIZE * teleport_col);
                pacman.setDirection("");
                future_move="";
                important_move="";
                EnsureVisible(pac_row!=teleport_row,pac_col!=teleport_col);
                if (prefs.get("last_sound").equals("1")) {
                    gp.mpTeleport.play();
                }
            }
        }
    }

    void SaveLevel() {
        // Saves only a normal level that has been started and still has dots. A finished level
        // leaves the previous save untouched.
        if (random_game_new)
            return;
        if (studio_game_new)
            return;
        Gdx.app.log("myLog","save level");
        if (!game_was_started)
            return;
        if (points.size()==0)
            return;
        if (current_galaxy==1) {
            gp.adsController.SavePreference(""+current_level,"last_level","int");
            prefs.put("last_level",""+current_level);
            Gdx.app.log("myLog","current_level[d1]="+current_level);
        }else if (current_galaxy==2) {
            gp.adsController.SavePreference(""+current_level,"last_level_2","int");
            prefs.put("last_level_2",""+current_level);
            Gdx.app.log("myLog","current_level[d2]="+current_level);
        }else {
            gp.adsController.SavePreference(""+current_level,"last_level_3","int");
            prefs.put("last_level_3",""+current_level);
            Gdx.app.log("myLog","current_level[d3]="+current_level);
        }
        // The saved flag is cleared before any level data is written and set to 1 only at the very end.
        // If saving stops partway, RestoreMap sees 0 and ignores the partial data.
        gp.adsController.SavePreference("0","level_saved","int");
        Gdx.app.log("myLog","create level string");
        // The map is written as rows joined by ';' and values joined by ',', the format RestoreMap
        // splits.
        StringBuilder s = new StringBuilder();
        // Every open or grass cell is first written as -2, and then only the cells that still hold
        // a dot go back to 0. On restore, only cells equal to 0 create dots, so eaten dots stay
        // eaten. For example, a row stored as "1,0,-2,1" brings back one dot and one empty cell. A
        // grass still alive is written as 200 over its dot, or as -200 once that dot is eaten.
        int map2[][] = new int[map_rows][map_cols];
        for (int i=0; i<map_rows; i++) {
            for (int j=0; j<map_cols; j++) {
                map2[i][j] = map[i][j];
                if (map[i][j]==0 || map[i][j]==200)
                    map2[i][j] = -2;
            }
        }
        // Every remaining dot carries its grid cell and marks it back to 0.
        for (Point p : points) {
            map2[p.map_row][p.map_col] = 0;
        }
        for (Grass g : grasses) {
            map2[g.row][g.col] = map2[g.row][g.col]==0 ? 200 : -200;
        }

        for(int i=0;i<map_rows;i++) {
            for (int j=0;j<map_cols;j++) {
                s.append(map2[i][j]);
                if (j < map_cols - 1)
                    s.append(",");
            }
            if (i<map_rows-1)
                s.append(";");
        }
        Gdx.app.log("myLog",s.toString());
        gp.adsController.SavePreference(s.toString(),"level_map","string");

        // The current gp.nanoTime is stored as the play time, and RestoreMap loads it into
        // time_in_game.
        gp.adsController.SavePreference(""+gp.nanoTime(),"level_time_in_game","long");
        Gdx.app.log("myLog",""+gp.nanoTime());
        gp.adsController.SavePreference(""+time_game_started,"level_time_game_started","long");
        gp.adsController.SavePreference(""+time_monster_shown,"level_time_monster_shown","long");
        gp.adsController.SavePreference(""+time_cherry_shown,"level_time_cherry_shown","long");
        gp.adsController.SavePreference(""+time_pill_shown,"level_time_pill_shown","long");
        gp.adsController.SavePreference(""+time_lasergun_shown,"level_time_lasergun_shown","long");
        gp.adsController.SavePreference(""+time_mine_shown,"level_time_mine_shown","long");
        gp.adsController.SavePreference(""+eat_cherries,"level_eat_cherries","int");
        gp.adsController.SavePreference(pacman.getState(),"level_pacman_state","string");
        // Each count is written before its items, so RestoreMap knows how many indexed keys to
        // read.
        gp.adsController.SavePreference(""+monsters.size(),"level_monsters_count","int");
        for (int i=0;i<monsters.size();i++) {
            Monster m = monsters.get(i);
            gp.adsController.SavePreference(m.getState(),"level_monster"+i,"string");
        }
        gp.adsController.SavePreference(""+cherries.size(),"level_cherries_count","int");
        for (int i=0;i<cherries.size();i++) {
            Cherry c = cherries.get(i);
            gp.adsController.SavePreference(c.getState(),"level_cherry"+i,"string");
        }
        gp.adsController.SavePreference(""+pills.size(),"level_pills_count","int");
        for (int i=0;i<pills.size();i++) {
            Pill c = pills.get(i);
            gp.adsController.SavePreference(c.getState(),"level_pill"+i,"string");
        }
        gp.adsController.SavePreference(""+laserguns.size(),"level_laserguns_count","int");
        for (int i=0;i<laserguns.size();i++) {
            Lasergun l = laserguns.get(i);
            gp.adsController.SavePreference(l.getState(),"level_lasergun"+i,"string");
        }
        gp.adsController.SavePreference(""+lasergunscool.size(),"level_lasergunscool_count","int");
        for (int i=0;i<lasergunscool.size();i++) {
            Lasergun l = lasergunscool.get(i);
            gp.adsController.SavePreference(l.getState(),"level_laserguncool"+i,"string");
        }
        gp.adsController.SavePreference(""+mines.size(),"level_mines_count","int");
        for (int i=0;i<mines.size();i++) {
            Mine m = mines.get(i);
            gp.adsController.SavePreference(m.getState(),"level_mine"+i,"string");
        }
        gp.adsController.SavePreference(""+this.map_rows,"level_map_rows","int");
        gp.adsController.SavePreference(""+this.map_cols,"level_map_cols","int");
        gp.adsController.SavePreference(""+map_monster_start_col,"level_monster_start_col","int");
        gp.adsController.SavePreference(""+map_monster_start_row,"level_monster_start_row","int");
        gp.adsController.SavePreference(""+map_monsters_count_max,"level_monsters_count_max","int");
        gp.adsController.SavePreference(""+PROXIMITY_SHOW_MONSTER ,"level_proximity_monster","int");
        // Setting the flag last makes the save count only once every value above has been written.
        gp.adsController.SavePreference("1","level_saved","int");
        Gdx.app.log("myLog","push to prefs");
        found_pref = true;
    }

    ////////////////////////////////////////////////////

    public void update(float p_elapsed) {
        // Exactly one branch runs per call, in priority order: the rating overlay, the back
        // button, the end of the win fire, the death or win animation, and otherwise a full game
        // step. In that step, spawns and pacman's move come first, then the pickups and hazards
        // react to the new position, monsters move, and CheckWin tests whether any dots remain
        // before the objects advance their own animations.
        if (gp.ask_like) {
            ProcessLike();
        }else if (CheckBackPressed()) {
            gp.back_pressed();
        }else if (CheckFireOff()) {
            FireOff();
        }else if (pacman.isWinOrDead()) {
            ProcessWinOrDied();
        }else {
            SetSpeed(p_elapsed);
            CheckShowNewGhosts();
            CheckShowNewCherry();
            CheckShowNewPill();
            CheckShowNewLaserGun();
            CheckShowNewMine();
            ProcessMovePacman();
            ProcessDots();
            ProcessCherries();
            ProcessPills();
            ProcessLaserGuns();
            ProcessLaserBeams();
            ProcessGrass(p_elapsed);
            ProcessMines();
            ProcessBullets();
            ProcessGhosts();
            ProcessExplosions();
            ProcessTeleports();
            CheckWin();
            pacman.update();//Process Win Animation, eat animation, laser, neo,
            for (Pill p : pills) {
                p.update();
            }
            for (LaserBeam p : laserbeams) {
                p.update();
            }
            for (Mine p : mines) {
                p.update();
            }
            for (Cannon p : cannons) {
                p.update();
            }
            for (Bullet p : bullets) {
                p.update();
            }
        }
    }

    public void update_win() {
        // Only the back-button corner reacts on the win screen, with touch coordinates measured
        // from the top-left.
        if (Gdx.input.justTouched()) {
            int x = Gdx.input.getX();
            int y = Gdx.input.getY();
            if (x <= 120.0 && y <= 120.0) {
                gp.back_pressed();
            }
        }
    }

    private void do_after_win() {
        // A normal level equal to its galaxy's last level ends in "win" mode with the round marked
        // not started, and the level number is saved unchanged. Otherwise the level goes up by
        // one, is saved, and the next-level flow starts. Random and studio mazes keep no level
        // number and only choose their after_ad_mode.
        if (!random_game_new && !studio_game_new) {
            boolean stop = false;
            if (current_galaxy==1) {
                if (current_level==MyGdxGame.MAX_LEVELS) {
                    stop = true;
                }
            }
            if (current_galaxy==2) {
                if (current_level==MyGdxGame.MAX_LEVELS_2) {
                    stop = true;
                }
            }
            if (current_galaxy==3) {
                if (current_level==MyGdxGame.MAX_LEVELS_3) {
                    stop = true;
                }
            }
            if (stop) {
                gp.program_mode = "win";
                pacman.setWin(false);
                game_was_started = false;
                SaveResetCurrentLevel();
                return;
            }
            Gdx.app.log("myLog", "WIN!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            pacman.setWin(false);
            current_level = current_level + 1;
            gp.adsController.LogLevelUp(current_level);
            eat_cherries = 0;
            Gdx.app.log("myLog", "current_level set to " + current_level + "; " + gp.schedule);
            SaveResetCurrentLevel();
            gp.after_ad_mode = "next_level";
            rate_or_continue();
        }else {
            Gdx.app.log("myLog", "WIN RANDOM!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            pacman.setWin(false);
            if (random_game_new) {
                gp.after_ad_mode = "next_level_random";
            }else if (studio_game_new) {
                gp.after_ad_mode = "next_level_studio";
            }
            rate_or_continue();
        }
    }

    private void rate_or_continue() {
        // After a rating has been given (skip_rate 1), every win goes straight to the ad.
        // Otherwise wins_count is incremented and stored, and reaching WINS_COUNT_FOR_RATE opens
        // the rating overlay instead of the ad. The counter goes back to 0 only when the overlay
        // is skipped.
        if (Integer.parseInt(gp.adsController.LoadPreference("skip_rate", "int", "0")) == 1) {
            gp.show_ad(true);
        }else {
            int wins_count = Integer.parseInt(gp.adsController.LoadPreference("wins_count", "int", "0"))+1;
            Gdx.app.log("myLog","wins_count="+wins_count);
            gp.adsController.SavePreference(""+wins_count,"wins_count","int");
            if (wins_count>=MyGdxGame.WINS_COUNT_FOR_RATE) {
                gp.ask_like = true;
                gp.like_set = 0;
                gp.like_reply = false;
            }else {
                gp.show_ad(true);
            }
        }
    }

    void explodeAt(int x, int y) {
        Explosion e = new Explosion(gp,x,y,false,true);
        explosions.add(e);
        if (prefs.get("last_sound").equals("1")) {
            // Rewinding before play restarts the bomb sound on each blast, even if an earlier one
            // is still playing.
            gp.mpBomb.setPosition(0);
            gp.mpBomb.play();
        }
    }

    public void process_touch_dragged(int screenX, int screenY, int pointer) {
        if (gp.program_mode.equals("game")) {
            int dx = screenX - gp.prevX;
            int dy = screenY - gp.prevY;
            // The reference point moves only after a swipe of at least MIN_DISTANCE_SWIPE. One
            // axis must exceed the other by 1.5 times: dx 90 and dy 50 give RIGHT (90 > 75), while
            // dx 60 and dy 50 set no move but still reset the reference point.
            if ((Math.abs(dx) >= MyGdxGame.MIN_DISTANCE_SWIPE) || (Math.abs(dy) >= MyGdxGame.MIN_DISTANCE_SWIPE)) {
                gp.prevX = screenX;
                gp.prevY = screenY;
                //check xy coordinates and set future_move TOP,LEFT,BOTTOM,RIGHT
                if (Math.abs(dx)>Math.abs(dy)*1.5) {
                    if (dx>0) {
                        future_move = "RIGHT";
                    }else {
                        future_move = "LEFT";
                    }
                }else if (Math.abs(dy)>Math.abs(dx)*1.5) {
                    if (dy>0) {
                        future_move = "BOTTOM";
                    }else {
                        future_move = "TOP";
                    }
                }
            }
        }
    }

    private void ProcessLike() {
        if (Gdx.input.justTouched()) {
            int x = Gdx.input.getX();
            int y = Gdx.input.getY();
            // Touch regions are fractions of the screen with y measured from the top. The
            // top-right corner skips the prompt and sets wins_count back to 0. The five bands set
            // ratings 1..5. The OK region works only after a rating is chosen, and then stores
            // skip_rate 1 so the prompt is not shown again.
            if (!gp.like_reply) {
                if (x > gp.width*0.9f && y < gp.height*0.16f) {//next
                    gp.ask_like = false;
                    gp.adsController.SavePreference("0", "wins_count", "int");
                    gp.NextLevel();
                }else if (x>gp.width*0.11f && x<gp.width*0.2275f && y>gp.height*0.61328125f && y<gp.height*0.7910156f) {
                    gp.like_set=1;
                }else if (x>gp.width*0.2775f && x<gp.width*0.395f && y>gp.height*0.61328125f && y<gp.height*0.7910156f) {
                    gp.like_set=2;
                }else if (x>gp.width*0.44125f && x<gp.width*0.55875f && y>gp.height*0.61328125f && y<gp.height*0.7910156f) {
                    gp.like_set=3;
                }else if (x>gp.width*0.61125f && x<gp.width*0.72875f && y>gp.height*0.61328125f && y<gp.height*0.7910156f) {
                    gp.like_set=4;
                }else if (x>gp.width*0.78f && x<gp.width*0.8975f && y>gp.height*0.61328125f && y<gp.height*0.7910156f) {
                    gp.like_set=5;
                }else if (gp.like_set>0 && x>gp.width*0.75f && x<gp.width*0.95f && y>gp.height*0.83f && y<gp.height*0.98f) {
                    gp.like_reply = true;
                    gp.adsController.SavePreference("1", "skip_rate", "int");
                    gp.adsController.LogUserRating(gp.like_set);
                }
            }else {
                // After the reply, a rating below 5 continues on any touch. A rating of 5 waits
                // for either the skip corner or the button that opens the app page.
                if (gp.like_set<5) { //next
                    gp.ask_like = false;
                    gp.adsController.LogSkipGoogleRating();
                    gp.NextLevel();
                }else {
                    if (x > gp.width*0.9f && y < gp.height*0.16f) {//next
                        gp.ask_like = false;
                        gp.NextLevel();
                    }else if (x>gp.width*0.6725f && x<gp.width*0.845f && y>gp.height*0.8378906f && y<gp.height*0.97265625f) {//open the app page
                        gp.ask_like = false;
                        gp.NextLevel();
                        gp.adsController.OpenAppPage();
                    }
                }
            }
        }
    }

    private boolean CheckBackPressed() {
        if (Gdx.input.justTouched()) {
            int x = Gdx.input.getX();
            int y = Gdx.input.getY();
            if (x <= 120.0 && y <= 120.0) {
                return true;
            }
        }
        return false;
    }

    private void FireOff() {
        // Hides the fires and runs the post-win flow once the fire sequence ends.
        fire_started = false;
        for(Fire f : fires) {
            f.visible=false;
        }
        do_after_win();
    }

    private boolean CheckFireOff() {
        if (!fire_started)
            return false;
        // The shift grows by BLOCK_SIZE/200 pixels per millisecond. With 64-pixel blocks that is
        // 0.32, so 320 pixels after one second. The sequence ends after 5 seconds or once pacman's
        // shifted screen y passes two blocks beyond the edge.
        offs_pac_fire = (int)(((System.nanoTime() - fire_start_time) / 1000000)*gp.BLOCK_SIZE/200);
        if (((System.nanoTime() - fire_start_time)/1000000) > 5000) {
            return true;
        }
        if (pacman.getY() - offs_pac_fire + bg_offset_y + main_offset_y + gp.status_height < (-2*gp.BLOCK_SIZE)) {
            return true;
        }
        return false;
    }

    private void ProcessWinOrDied() {
        // Movement input is cleared, and nothing else happens while pacman's one-time animation is
        // still playing.
        future_move = "";
        important_move = "";
        pacman.setDirection("");
        pacman.update();
        if (pacman.isPlayingOnce()) {
            return;
        }
        if (pacman.isDied()) {
            if (random_game_new) {
                gp.after_ad_mode = "next_level_random";
            } else if (studio_game_new) {
                gp.after_ad_mode = "same_level_studio";
            }else {
                // After a death in a normal level, the saved layout is cleared, so the level
                // restarts fresh. after_ad_mode "next_level" leaves current_level unchanged here,
                // because only do_after_win increments it.
                if (!random_game_new && !studio_game_new)
                    ResetSavedGame();
                gp.after_ad_mode = "next_level";
            }
            gp.show_ad(false);
        } else if (pacman.isWin()) {
            // The fire starts only once. Every fire is placed one block below pacman (y grows
            // downward), and the sound plays unless it is already playing.
            if (!fire_started) {
                fire_started = true;
                fire_start_time = System.nanoTime();
                for(Fire f : fires) {
                    f.visible=true;
                    f.setX(pacman.getX());
                    f.setY(pacman.getY()+gp.BLOCK_SIZE);
                }
                if (prefs.get("last_sound").equals("1") && !gp.mpFire.isPlaying()) {
                    gp.mpFire.play();
                }
            }
        }
    }

    private void CheckShowNewGhosts() {
        long now = gp.nanoTime();
        // Milliseconds since the level started and since the last monster appeared or was killed.
        int elapsed = (int) ((now - time_game_started) / 1000000);
        int elapsed2 = (int) ((now - time_monster_shown) / 1000000);
        int monster_count = 0;
        for (Monster m : monsters) {
            if (!m.is_manual) {
                monster_count++;
            }
        }
        if (monster_count<map_monsters_count_max) {
            if (monster_count>0) {
                monster_was_shown = true;
            }
            // The first automatic monster comes 1 second into the level. Later ones come at least
            // 8.5 seconds after the last spawn or kill, until the cap of non-manual monsters is
            // reached.
            if ((monster_count == 0 && elapsed >= 1000 && !monster_was_shown) || (monster_was_shown && elapsed2 >= 8500)) {
                int pac_map_row = (int) (pacman.getY() / gp.BLOCK_SIZE);
                int pac_map_col = (int) (pacman.getX() / gp.BLOCK_SIZE);
                // Spawning waits while pacman is within PROXIMITY_SHOW_MONSTER cells of the
                // monster start on both axes.
                if (Math.abs(map_monster_start_col - pac_map_col) >= PROXIMITY_SHOW_MONSTER || Math.abs(map_monster_start_row - pac_map_row) >= PROXIMITY_SHOW_MONSTER) {
                    last_monster_type++;
                    if (last_monster_type>4) {
                        last_monster_type=1;
                    }
                    Monster m = null;
                    Texture texture_color=null;
                    Texture texture_white=null;
                    if (last_monster_type==1) {
                        texture_color = gp.bmonster;
                        texture_white = gp.bmonster_white;
                    }else if (last_monster_type==2) {
                        texture_color = gp.bmonster_red;
                        texture_white = gp.bmonster_white2;
                    }else if (last_monster_type==3) {
                        texture_color = gp.bmonster_violet;
                        texture_white = gp.bmonster_white3;
                    }else {
                        texture_color = gp.bmonster_sand;
                        texture_white = gp.bmonster_white;
                    }
                    m = new Monster(gp, texture_color,texture_white, pacman,gp.BLOCK_SIZE);
                    m.setX(gp.BLOCK_SIZE * map_monster_start_col);
                    m.setY(gp.BLOCK_SIZE * map_monster_start_row);
                    monsters.add(m);
                    time_monster_shown = gp.nanoTime();
                    monster_was_shown = true;
                }
            }
        }
    }

    private void CheckShowNewCherry() {
        // While a cherry exists, its timer is held at the current time, so the 15-second wait
        // starts only after the cherry is eaten or removed. If no spot is found, the check repeats
        // on the next step.
        if (cherries.size()==0) {
            long now = gp.nanoTime();
            int elapsed = (int) ((now - time_cherry_shown) / 1000000);
            if (elapsed > 15000) {
                GetPossibleLocation();
                if (location_x != 0) {
                    cherries.add(new Cherry(gp,gp.bcherry,location_x,location_y,gp.BLOCK_SIZE));
                }
            }
        }else {
            time_cherry_shown = gp.nanoTime();
        }
    }

    private void CheckShowNewPill() {
        // Same scheme as the cherry, with a 30-second wait after the last pill is gone.
        if (pills.size()==0) {
            long now = gp.nanoTime();
            int elapsed = (int) ((now - time_pill_shown) / 1000000);
            if (elapsed > 30000) {
                GetPossibleLocation();
                if (location_x != 0) {
                    pills.add(new Pill(gp,gp.bpill,location_x,location_y,gp.BLOCK_SIZE));
                }
            }
        }else {
            time_pill_shown = gp.nanoTime();
        }
    }

    private void CheckShowNewLaserGun() {
        // Waits 25 seconds after neither kind of laser gun is present. Normally the cool kind
        // comes with a 1-in-4 chance, but when GetPossibleLocation found isolated rooms the cool
        // kind is always placed.
        if (laserguns.size()==0 && lasergunscool.size()==0) {
            long now = gp.nanoTime();
            int elapsed = (int) ((now - time_lasergun_shown) / 1000000);
            if (elapsed > 25000) {
                GetPossibleLocation();
                if (location_x != 0) {
                    if (MyGdxGame.randInt(0,3)!=0 && !found_blocked_rooms) {
                        laserguns.add(new Lasergun(gp,gp.blasergun,location_x,location_y,gp.BLOCK_SIZE,false));
                    }else {
                        lasergunscool.add(new Lasergun(gp,gp.blaserguncool,location_x,location_y,gp.BLOCK_SIZE,true));
                    }
                }
            }
        }else {
            time_lasergun_shown = gp.nanoTime();
        }
    }

    private void CheckShowNewMine() {
        // Waits 27 seconds after the last mine is gone, and resets the timer when a new mine is
        // placed.
        if (mines.size()==0) {
            long now = gp.nanoTime();
            int elapsed = (int) ((now - time_mine_shown) / 1000000);
            if (elapsed > 27000) {
                GetPossibleLocation();
                if (location_x != 0) {
                    time_mine_shown = gp.nanoTime();
                    mines.add(new Mine(gp, gp.bmine_green,gp.bmine_red3,gp.bmine_red2,gp.bmine_red1,location_x,location_y,gp.BLOCK_SIZE,-1));
                }
            }
        }else {
            time_mine_shown = gp.nanoTime();
        }
    }

    private void ProcessMovePacman() {
        // Pacman can turn only when both coordinates are exact multiples of BLOCK_SIZE, that is,
        // when it is aligned to a cell.
        int pacX = (int) pacman.getX();
        int pacY = (int) pacman.getY();
        boolean canRotate = true;
        if (pacX % gp.BLOCK_SIZE != 0) canRotate = false;
        if (pacY % gp.BLOCK_SIZE != 0) canRotate = false;
        SavePacmanState();//bg_offset_x,bg_offset_y,pacman.getX(),pacman.getY(),pacman.getDirection()
        // A swipe that arrives mid-cell and differs from the current direction is kept in
        // important_move, unless one is already waiting, and is tried at the next aligned cell.
        if (!future_move.equals("")) {
            if (!canRotate) {
                if (important_move.equals("") && !future_move.equals(pacman.getDirection())) {
                    important_move = future_move;
                }
            }
        }
        // At an aligned cell, or when stopped, pacman tries the queued turn: it snaps to the cell
        // and takes one step in the new direction. If that step is clear, the used request is
        // consumed, and a laser is issued if the direction changed.
        if (!future_move.equals("") && (canRotate || pacman.getDirection().equals(""))) {
            pacman.setX(getNear(pacman.getX()));
            pacman.setY(getNear(pacman.getY()));
            if (!important_move.equals("")) {
                pacman.setDirection(important_move);
            } else {
                pacman.setDirection(future_move);
            }
            //call ModifyPacman() which calculates bg_offset_x,bg_offset_y,pacman.getX(),pacman.getY()
            ModifyPacman();
            if (!PacmanCollision()) {
                if (!important_move.equals("")) {
                    important_move = "";
                } else {
                    future_move = "";
                }
                if (!pacman.getDirection().equals(prev_dir)) {
                    pacman.issueLaser(pacman.getDirection());
                    prev_dir = pacman.getDirection();
                }
                return;
            }
            //collision
            RestorePacmanState();//bg_offset_x,bg_offset_y,pacman.getX(),pacman.getY(),pacman.getDirection()
            pacman.setX(getNear(pacman.getX()));
            pacman.setY(getNear(pacman.getY()));
            important_move = "";//if just said to rotate - reset it because pacman blocked there
            //but trying to continue moving
        }
        //call ModifyPacman() which calculates bg_offset_x,bg_offset_y,pacman.getX(),pacman.getY()
        ModifyPacman();
        // A normal move that hits a wall or the map edge is undone, snapped to the cell, and stops
        // pacman.
        if (PacmanCollision()) {
            RestorePacmanState();//bg_offset_x,bg_offset_y,pacman.getX(),pacman.getY(),pacman.getDirection()
            pacman.setX(getNear(pacman.getX()));
            pacman.setY(getNear(pacman.getY()));
            pacman.setDirection("");
        }
    }

    private void ProcessDots() {
        // At most one dot is eaten per step, so the loop stops at the first overlap.
        int i = points.size() - 1;
        boolean pacman_eat_dot = false;
        while (i >= 0) {
            if (collision(points.get(i), pacman)) {
                points.remove(i);
                pacman_eat_dot = true;
                break;
            } else {
                i--;
            }
        }
        if (prefs.get("last_sound_dot").equals("1")) {
            // The dot sound keeps full volume during each step within 200 ms of the last dot
            // eaten. After that, its volume falls by 0.002 per millisecond since the last
            // full-volume step, so 250 ms later it is at 0.5, and it is silent after 500 ms.
            if (pacman_eat_dot==false && (System.nanoTime()-last_play_dot)/1000000>=200) {
                //fade the dot sound out
                if (gp.mpDot.isPlaying()) {
                    float alpha = 1;
                    alpha = alpha - 0.002f*(System.nanoTime()-last_play_dot2)/1000000.0f;//milliseconds
                    if (alpha>1) {
                        alpha=1;
                    }
                    if (alpha<0) {
                        alpha=0;
                    }
                    gp.mpDot.setVolume(alpha);
                }
            }else {
                if (pacman_eat_dot)
                    last_play_dot = System.nanoTime();
                if (!gp.mpDot.isPlaying())
                    gp.mpDot.play();
                gp.mpDot.setVolume(1);
                last_play_dot2 = System.nanoTime();
            }
        }else {
            if (gp.mpDot.isPlaying()) {
                gp.mpDot.pause();
            }
        }
    }

    private void CheckWin() {
        // Runs once, when the last dot goes. Monsters are removed, pacman switches to its win
        // animation, and the dot sound is muted.
        if (points.size() <= 0 && !pacman.isWin()) {
            monsters.clear();
            pacman.setWin(true);
            monster_was_shown = false;
            if (prefs.get("last_sound").equals("1")) {
                gp.mpWin.play();
            }
            if (prefs.get("last_sound_dot").equals("1")) {
                gp.mpDot.setVolume(0);
            }
        }
    }

    private void ProcessCherries() {
        // The list is walked from the end, so removing index i leaves the lower indexes unchanged.
        int i = cherries.size() - 1;
        while (i >= 0) {
            if (collision(cherries.get(i), pacman)) {
                cherries.remove(i);
                eat_cherries = eat_cherries + 1;
                // With a threshold of 1, every cherry starts the 15-second slow-monster period.
                if (eat_cherries >= 1) {
                    eat_cherries = 0;
                    last_eat_cherry = System.nanoTime();
                }
                if (prefs.get("last_sound").equals("1")) {
                    gp.mpCherry.play();
                }
            } else {
                // An uneaten cherry older than 120000 by its getTimeElapsed is removed. The cherry
                // timer is then set past the current time, which lengthens the wait before the
                // next one.
                if (cherries.get(i).getTimeElapsed() > 120000) {
                    cherries.remove(i);
                    time_cherry_shown = gp.nanoTime()+2064771072L;
                }
            }
            i--;
        }
    }

    private void ProcessPills() {
        int i = pills.size() - 1;
        while (i >= 0) {
            if (collision(pills.get(i), pacman)) {
                pills.remove(i);
                // Eating a pill switches pacman to neo and sets the pill timer past the current
                // time, so the next pill comes later.
                pacman.setNeo();
                time_pill_shown = gp.nanoTime()+2129542144L;
                if (prefs.get("last_sound").equals("1")) {
                    gp.mpNeo.setPosition(0);
                    gp.mpNeo.play();
                }
            }
            i--;
        }
    }

    private void ProcessLaserGuns() {
        int i = laserguns.size() - 1;
        while (i >= 0) {
            if (collision(laserguns.get(i), pacman)) {
                laserguns.remove(i);
                // The flag given to setLaser tells the kinds apart: false for a normal gun, true
                // for a cool one. A laser is fired at once in the current direction.
                pacman.setLaser(false);
                pacman.issueLaser(pacman.getDirection());
                time_lasergun_shown = gp.nanoTime()+2129542144L;
                if (prefs.get("last_sound").equals("1")) {
                    gp.mpLaser.setPosition(0);
                    gp.mpLaser.play();
                }
            }
            i--;
        }
        i = lasergunscool.size() - 1;
        while (i >= 0) {
            if (collision(lasergunscool.get(i), pacman)) {
                lasergunscool.remove(i);
                pacman.setLaser(true);
                pacman.issueLaser(pacman.getDirection());
                time_lasergun_shown = gp.nanoTime()+2129542144L;
                if (prefs.get("last_sound").equals("1")) {
                    gp.mpLaser.setPosition(0);
                    gp.mpLaser.play();
                }
            }
            i--;
        }
    }

    /**
     * Each beam's hits are checked in a fixed order: walls, then monsters, then grass, then
     * cannons. Only the first kind hit is handled. A monster hit removes the monster but not the
     * beam. Hitting grass, a cannon or a wall removes the beam, and with a cool laser also the
     * target, except edge walls.
     */
    private void ProcessLaserBeams() {
        int ii=0, jj=0;
        boolean hit_wall;
        int i = laserbeams.size() - 1;
        while (i >= 0) {
            LaserBeam laserBeam = laserbeams.get(i);
            ii=0;
            jj=0;
            hit_wall = false;
            boolean hit_something = false;
            int w;
            // w keeps the index of the wall that was hit after the loop breaks, and the wall
            // removal further down uses it.
            for (w = 0; w < walls.size(); w++) {
                if (collision(walls.get(w), laserBeam)) {
                    ii = (int) walls.get(w).x+walls.get(w).width/2;
                    jj = (int) walls.get(w).y+walls.get(w).height/2;
                    hit_something = true;
                    hit_wall = true;
                    break;
                }
            }
            if (hit_something==false) {
                int k = 0, u=0;
                while (k < monsters.size()) {
                    if (collision(monsters.get(k), laserBeam)) {
                        ii = (int) monsters.get(k).x+monsters.get(k).width/2;
                        jj = (int) monsters.get(k).y+monsters.get(k).height/2;
                        u=k;
                        hit_something = true;
                        break;
                    } else {
                        k++;
                    }
                }
                if (hit_something==true) {
                    monsters.remove(u);
                    Explosion e = new Explosion(gp,ii,jj,false,false);
                    explosions.add(e);
                    // A killed monster restarts the spawn timer, so its replacement waits the
                    // usual delay.
                    time_monster_shown = gp.nanoTime();
                    if (prefs.get("last_sound").equals("1")) {
                        gp.mpLaserTouch.play();
                    }
                }
            }
            if (hit_something==false) {
                int k = 0, u=0;
                while (k < grasses.size()) {
                    if (collision(grasses.get(k), laserBeam)) {
                        ii = (int) grasses.get(k).x+grasses.get(k).width/2;
                        jj = (int) grasses.get(k).y+grasses.get(k).height/2;
                        u=k;
                        hit_something = true;
                        break;
                    } else {
                        k++;
                    }
                }
                if (hit_something==true) {
                    laserbeams.remove(i);
                    if (pacman.laser_is_cool) {
                        grasses.remove(u);
                    }
                    Explosion e = new Explosion(gp,ii,jj,false,false);
                    explosions.add(e);
                    if (prefs.get("last_sound").equals("1")) {
                        gp.mpExplosion.play();
                    }
                }
            }
            if (hit_something==false) {
                int k = 0, u=0;
                while (k < cannons.size()) {
                    if (collision(cannons.get(k), laserBeam)) {
                        ii = (int) cannons.get(k).x+cannons.get(k).width/2;
                        jj = (int) cannons.get(k).y+cannons.get(k).height/2;
                        u=k;
                        hit_something = true;
                        break;
                    } else {
                        k++;
                    }
                }
                if (hit_something==true) {
                    laserbeams.remove(i);
                    if (pacman.laser_is_cool) {
                        // A destroyed cannon's cell becomes open in the grid, so searches can pass
                        // through it afterwards.
                        map[(int) cannons.get(u).y/gp.BLOCK_SIZE][(int) cannons.get(u).x/gp.BLOCK_SIZE] = 0;
                        cannons.remove(u);
                    }
                    Explosion e = new Explosion(gp,ii,jj,false,false);
                    explosions.add(e);
                    if (prefs.get("last_sound").equals("1")) {
                        gp.mpExplosion.play();
                    }
                }
            }
            if (hit_wall) {
                laserbeams.remove(i);
                if (pacman.laser_is_cool) {
                    if (!walls.get(w).is_edge) {
                        // Clearing the cell in the grid as well as the list lets pacman searches,
                        // spawn placement and monster paths use the gap.
                        map[walls.get(w).i][walls.get(w).j] = 0;
                        walls.remove(w);
                        Explosion e = new Explosion(gp,ii,jj,false,false);
                        explosions.add(e);
                    }else {
                        Explosion e = new Explosion(gp,ii,jj,true,false);
                        explosions.add(e);
                    }
                }else {
                    Explosion e = new Explosion(gp,ii,jj,true,false);
                    explosions.add(e);
                }
                if (prefs.get("last_sound").equals("1")) {
                    gp.mpExplosion.play();
                }
            }
            i--;
        }
    }

    //mines
    private void ProcessMines() {
        // Walks the mines from the end so removals keep earlier indexes valid. A mine whose status
        // is 0 explodes. An untouched mine explodes on contact with a monster, grass (which is
        // removed with it) or a laser beam. Pacman's touch only starts a mine whose status is
        // below 0, with a click sound.
        Mine mine;
        int ii=0, jj=0;
        boolean hit_pacman;
        boolean hit_monster;
        boolean hit_grass;
        for(int i = mines.size() - 1; i >= 0; i--) {
            mine = mines.get(i);
            ii = (int) mine.x+mine.width/2;
            jj = (int) mine.y+mine.height/2;
            if (mine.status==0) {
                mines.remove(i);
                explodeAt(ii,jj);//explosion and explosion sound
                continue;
            }
            hit_pacman = collision(pacman,mine);
            if (hit_pacman == false) {
                hit_monster = false;
                hit_grass = false;
                int k=0;
                for(k=0; k < monsters.size(); k++) {
                    if (collision(monsters.get(k),mine)) {
                        hit_monster = true;
                        break;
                    }
                }
                if (hit_monster==false) {//collision with grass
                    for(k=0; k < grasses.size(); k++) {
                        if (collision(grasses.get(k),mine)) {
                            hit_grass = true;
                            break;
                        }
                    }
                }
                if (hit_monster==true) {
                    mines.remove(i);
                    explodeAt(ii,jj);//explosion and explosion sound
                    continue;
                }else if (hit_grass==true) {
                    grasses.remove(k);
                    mines.remove(i);
                    explodeAt(ii,jj);//explosion and explosion sound
                    continue;
                }
                for(int k2 = laserbeams.size() - 1; k2 >= 0; k2--) {
                    if (collision(laserbeams.get(k2),mine)) {
                        laserbeams.remove(k2);
                        mines.remove(i);
                        explodeAt(ii,jj);//explosion and explosion sound
                        break;
                    }
                }
            }else {//pacman in touch
                if (mine.status<0) {
                    mine.start();//start counter
                    gp.click_sound();
                }
                //explosion when counter zeroed or hit something
            }
        }
    }


    /**
     * The smart-monster target is 18000/(rows*cols). A 30x20 map gives 30, so effectively every
     * monster becomes smart, while a 100x100 map gives 1. Each non-smart monster is promoted with
     * chance target_to_grow out of the non-smart count: needing 1 more among 3 gives each a 1-in-3
     * chance.
     */
    private void ProcessGhosts() {
        int smart_count = 0;
        for(int k=0; k<monsters.size(); k++) {
            if (monsters.get(k).is_smart)
            smart_count++;
        }
        int target_goal = (18000/map_rows/map_cols);
        if (target_goal>smart_count) {
            int target_to_grow = target_goal-smart_count;
            int remains = monsters.size() - smart_count;
            for (int k=0; k<monsters.size(); k++) {
                Monster monster = monsters.get(k);
                if (monster.is_smart)
                    continue;
                int rand = MyGdxGame.randInt(1, remains);
                if (rand<=target_to_grow)
                    monster.is_smart = true;
            }
        }
        for (int i = monsters.size() - 1; i >= 0; i--) {
            Monster monster = monsters.get(i);
            int monster_x, monster_y;
            // A stopped monster leaves random mode, so at its next aligned cell it chases again.
            if (monster.getDirection().equals("")) {//random move (not autoselect)
                monster.setRandomMove(false);
            }
            monster_x = (int) monster.getX();
            monster_y = (int) monster.getY();
            if (monster_x % gp.BLOCK_SIZE == 0 &&
                    monster_y % gp.BLOCK_SIZE == 0) {
                // Only at an aligned cell, and only when not in random mode or while pacman is
                // neo, is a smart monster steered. With pacman not neo, the breadth-first search
                // gives the direction. A failed search moves pacman to cell (1,1).
                if (monster.getRandomMove()==false || pacman.isNeo()) {
                    if (!pacman.isNeo() && monster.is_smart) {
                        String direction;
                        try {
                            direction = FindDirectionMonster(monster);
                        } catch (Exception ex) {
                            Gdx.app.log("myLog","FindDirectionMonster returned exception");
                            pacman.setX(gp.BLOCK_SIZE);
                            pacman.setY(gp.BLOCK_SIZE);
                            direction="";
                        }
                        // An empty result keeps the current direction. A random one is chosen only
                        // if the monster has none.
                        if (direction=="") {//dead end otherwise dont change
                            if (monster.getDirection() == "") {
                                int p = MyGdxGame.randInt(1, 4);
                                if (p == 1)
                                    monster.setDirection("LEFT");
                                if (p == 2)
                                    monster.setDirection("RIGHT");
                                if (p == 3)
                                    monster.setDirection("TOP");
                                if (p == 4)
                                    monster.setDirection("BOTTOM");
                            }
                        } else {
                            monster.setDirection(direction);
                        }
                    }
                }
            }
            if (monster.getDirection() == "") {
                int p = MyGdxGame.randInt(1, 4);
                if (p == 1)
                    monster.setDirection("LEFT");
                if (p == 2)
                    monster.setDirection("RIGHT");
                if (p == 3)
                    monster.setDirection("TOP");
                if (p == 4)
                    monster.setDirection("BOTTOM");
            }
            if (monster_x % gp.BLOCK_SIZE == 0 &&
                    monster_y % gp.BLOCK_SIZE == 0) {
                if (pacman.isNeo()) {
                    if (monster.getDirection() == "") {
                        int p = MyGdxGame.randInt(1, 4);
                        if (p == 1)
                            monster.setDirection("LEFT");
                        if (p == 2)
                            monster.setDirection("RIGHT");
                        if (p == 3)
                            monster.setDirection("TOP");
                        if (p == 4)
                            monster.setDirection("BOTTOM");
                    }
                }
            }
            if (monster.getDirection().equals("LEFT")) {
                monster.setX(monster.getX() - speedMonster);
            } else if (monster.getDirection().equals("RIGHT")) {
                monster.setX(monster.getX() + speedMonster);
            } else if (monster.getDirection().equals("TOP")) {
                monster.setY(monster.getY() - speedMonster);
            } else if (monster.getDirection().equals("BOTTOM")) {
                monster.setY(monster.getY() + speedMonster);
            }
            if (!monster.getDirection().equals("")) {
                // Each step, a moving monster may switch to random movement with chance 1 in
                // monster_smart_level. This never happens while pacman is neo.
                if (MyGdxGame.randInt(1, monster_smart_level) == 1) {
                    if (!pacman.isNeo()) {
                        monster.setRandomMove(true);
                    }
                }
            }
            // Walls, cannons and transits all block monsters. A blocked monster snaps back to its
            // cell, stops and leaves random mode, so it picks a fresh direction next step.
            boolean hasCollision = false;
            int i1 = 0;
            while (i1 < walls.size()) {
                if (collision(walls.get(i1), monster)) {
                    hasCollision = true;
                    break;
                } else {
                    i1++;
                }
            }
            if (!hasCollision) {
                for (i1=0;i1<cannons.size();i1++) {
                if (collision(cannons.get(i1), monster)) {
                    hasCollision = true;
                    break;
                    }
                }
            }
            if (!hasCollision) {
                for (i1=0;i1<transits.size();i1++) {
                if (collision(transits.get(i1), monster)) {
                    hasCollision = true;
                    break;
                    }
                }
            }
            if (hasCollision) {
                monster.setX(getNear(monster.getX()));
                monster.setY(getNear(monster.getY()));
                monster.setDirection("");
                monster.setRandomMove(false);
            }
            // Snapping within half a step keeps the alignment test at the top of this loop
            // reachable with fractional speeds.
            if (Math.abs(monster.getX() - getNear(monster.getX())) <= speedMonster / 2)
                monster.setX(getNear(monster.getX()));
            if (Math.abs(monster.getY() - getNear(monster.getY())) <= speedMonster / 2)
                monster.setY(getNear(monster.getY()));
            monster.update();
            if (collision(pacman, monster)) {
                // Touching a monster without neo kills pacman. The list is cleared, so the loop
                // must break. With neo, only that monster is removed and the spawn timer restarts.
                if (!pacman.isNeo()) {
                    monsters.clear();
                    pacman.setDied(true);
                    pacman.update();
                    monster_was_shown = false;
                    if (prefs.get("last_sound").equals("1")) {
                        gp.mpFail.play();
                    }
                    if (prefs.get("last_sound_dot").equals("1")) {
                        gp.mpDot.setVolume(0);
                    }
                    break;
                } else {
                    monsters.remove(i);
                    time_monster_shown = gp.nanoTime();
                    if (prefs.get("last_sound").equals("1")) {
                        gp.mpEatMonster.play();
                    }
                }
            }
        }
    }

    //explosions
    private void ProcessExplosions() {
        // Finished explosions are removed. An active mine explosion kills pacman if it touches
        // him. Otherwise it destroys non-edge walls, transits and cannons, writing 0 into their
        // grid cells, removes monsters and grass with small explosions, and sets off any other
        // mine it touches through explodeAt. Explosions added here are appended and reached later
        // in the same loop, because the bound re-reads the size.
        for(int i = 0; i < explosions.size(); i++) {
            Explosion explosion = explosions.get(i);
            if (explosion.is_played) {//played
                explosions.remove(explosion);
            } else {
                if (explosion.is_mine && explosion.isActive()) {//mine explosion
                    if (collision(explosion, pacman)) {
                        monsters.clear();
                        pacman.setDied(true);
                        pacman.update();
                        monster_was_shown = false;
                        if (prefs.get("last_sound").equals("1")) {
                            gp.mpFail.play();
                        }
                        if (prefs.get("last_sound_dot").equals("1")) {
                            gp.mpDot.setVolume(0);
                        }
                        break;
                    } else {
                        for(int k = walls.size() - 1; k >= 0; k--) {
                            if (collision(walls.get(k), explosion)) {
                                if (!walls.get(k).is_edge) {
                                    map[walls.get(k).i][walls.get(k).j] = 0;
                                    walls.remove(k);
                                }
                            }
                        }
                        for(int k = transits.size() - 1; k >= 0; k--) {
                            if (collision(transits.get(k), explosion)) {
                                map[transits.get(k).i][transits.get(k).j] = 0;
                                transits.remove(k);
                            }
                        }
                        for(int k = monsters.size() - 1; k >= 0; k--) {
                            if (collision(monsters.get(k), explosion)) {
                                int ii = (int) monsters.get(k).x + monsters.get(k).width/2;
                                int jj = (int) monsters.get(k).y + monsters.get(k).height/2;
                                Explosion e = new Explosion(gp, ii, jj, false,false);
                                explosions.add(e);
                                monsters.remove(k);
                            }
                        }
                        for(int k = grasses.size() - 1; k >= 0; k--) {
                            if (collision(grasses.get(k), explosion)) {
                                int ii = (int) grasses.get(k).x + grasses.get(k).width/2;
                                int jj = (int) grasses.get(k).y + grasses.get(k).height/2;
                                Explosion e = new Explosion(gp, ii, jj, false,false);
                                explosions.add(e);
                                grasses.remove(k);
                            }
                        }
                        for(int k = cannons.size() - 1; k >= 0; k--) {
                            if (collision(cannons.get(k), explosion)) {
                                int ii = (int) cannons.get(k).x + cannons.get(k).width/2;
                                int jj = (int) cannons.get(k).y + cannons.get(k).height/2;
                                Explosion e = new Explosion(gp, ii, jj, false,false);
                                explosions.add(e);
                                map[(int) cannons.get(k).y/gp.BLOCK_SIZE][(int) cannons.get(k).x/gp.BLOCK_SIZE] = 0;
                                cannons.remove(k);
                            }
                        }
                        for(int k = mines.size() - 1; k >= 0; k--) {
                            if (collision(mines.get(k), explosion)) {
                                int ii = (int) mines.get(k).x + mines.get(k).width/2;
                                int jj = (int) mines.get(k).y + mines.get(k).height/2;
                                explodeAt(ii,jj);//explosion and explosion sound
                                mines.remove(k);
                            }
                        }
                    }
                }
            }
        }
    }

    //teleports
    private void ProcessTeleports() {
        // A teleport triggers when pacman is within one step of it on both axes and is not marked
        // as teleported. The mark stops the partner from sending him straight back. It clears once
        // pacman is more than one step off the nearest cell boundary, that is, after he has moved
        // away from the arrival cell.
        for (Teleport teleport : teleports) {
            if (!pacman.isTeleported()) {
                if (Math.abs(pacman.getX() - teleport.getX()) <= speedPacman &&
                        Math.abs(pacman.getY() - teleport.getY()) <= speedPacman) {
                    CheckTeleport(teleport);
                }
            }
            teleport.update();
        }
        if (pacman.isTeleported()) {
            if (Math.abs(pacman.getX() - getNear(pacman.getX())) > speedPacman ||
                    Math.abs(pacman.getY() - getNear(pacman.getY())) > speedPacman) {
                pacman.resetTeleported();
            }
        }
    }

    //grass
    //called when init
    private void FillGrassLR() {//left or right grass
        // Gives each undirected grass a random direction, then copies its direction to the grass
        // directly left or right of it in the same row, moving those back to their previous
        // position. Walking the list forward, in row-major build order, lets one direction spread
        // along a whole connected run.
        for(int i = 0; i < grasses.size(); i++) {
            Grass grass = grasses.get(i);
            if (grass.move_direction.equals("")) {
                int rnd = MyGdxGame.randInt(0,1);
                if (rnd==0) {
                    grass.move_direction = "LEFT";
                }else{
                    grass.move_direction = "RIGHT";
                }
            }
            for (Grass g2 : grasses) {
                if (g2.row==grass.row && (g2.col==grass.col-1 || g2.col==grass.col+1)) {
                    //grasses left or right connected
                    if (!g2.move_direction.equals(grass.move_direction)) {
                        g2.move_direction = grass.move_direction;
                        g2.x = g2.old_x;
                        g2.y = g2.old_y;
                    }
                }
            }
        }
    }
    //called when left or right grass collided
    private void FillGrassRL() {//right to left grass
        // Same propagation as FillGrassLR but walking the list backward, so a direction change
        // made at the right end of a run spreads leftward.
        for(int i = grasses.size()-1; i >= 0; i--) {
            Grass grass = grasses.get(i);
            for (Grass g2 : grasses) {
                if (g2.row==grass.row && (g2.col==grass.col-1 || g2.col==grass.col+1)) {
                    //grasses left or right connected
                    if (!g2.move_direction.equals(grass.move_direction)) {
                        g2.move_direction = grass.move_direction;
                        g2.x = g2.old_x;
                        g2.y = g2.old_y;
                    }
                }
            }
        }
    }

    /**
     * Grass moves BLOCK_SIZE/10*18 pixels per second, capped at a sixth of a block. With 64-pixel
     * blocks at 1/60 s that is 1.92 pixels. All grass moves first and is checked afterwards, so a
     * piece that hits an obstacle reverts and reverses along with its whole connected row.
     */
    private void ProcessGrass(float p_elapsed) {
        float offset = gp.BLOCK_SIZE/10.0f*18*p_elapsed;
        if (offset>(gp.BLOCK_SIZE/6.0f)) {
            offset = gp.BLOCK_SIZE/6.0f;
        }
        for(Grass grass : grasses) {
            //save old coordinates
            grass.old_x = grass.x;
            grass.old_y = grass.y;
            if (grass.move_direction.equals("RIGHT")) {//right
                grass.x = grass.x + offset;
            }else if (grass.move_direction.equals("LEFT")) {//left
                grass.x = grass.x - offset;
            }
        }
        for(Grass grass : grasses) {
            if (GrassCollision(grass)) {
                grass.x = grass.old_x;
                grass.y = grass.old_y;
                if (grass.move_direction.equals("LEFT")) {
                    grass.move_direction = "RIGHT";//left to right
                    FillGrassLR();
                }else if (grass.move_direction.equals("RIGHT")) {
                    grass.move_direction = "LEFT";//right to left
                    FillGrassRL();
                }
            }else {//here pacman collision with grass
                // Touching grass kills pacman. The break is needed because the grass was just
                // removed from the list being iterated.
                if (collision(grass,pacman)) {
                    grasses.remove(grass);
                    explodeAt((int) pacman.x + pacman.width/2, (int) pacman.y + pacman.height/2);//explosion and explosion sound
                    monsters.clear();
                    pacman.setDied(true);
                    pacman.update();
                    monster_was_shown = false;
                    if (prefs.get("last_sound").equals("1")) {
                        gp.mpFail.play();
                    }
                    if (prefs.get("last_sound_dot").equals("1")) {
                        gp.mpDot.setVolume(0);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Grass is stopped by the map bounds, walls, teleports, cannons and transits. Other grass and
     * mines do not stop it here.
     */
    private boolean GrassCollision(Grass go) {
        if (collision_map_bounds(go)) {
            return true;
        }
        for (Wall w : walls) {
            if (collision(w,go)) {
                return true;
            }
        }
        for (Teleport t : teleports) {
            if (collision(t,go)) {
                return true;
            }
        }
        for (Cannon c : cannons) {
            if (collision(c,go)) {
                return true;
            }
        }
        for (Transit t : transits) {
            if (collision(t,go)) {
                return true;
            }
        }
        return false;
    }

    //object outside the map bounds
    private boolean collision_map_bounds(GameObject obj) {
        // Uses BLOCK_SIZE as the object's size, so it assumes objects one cell across. For
        // example, x = 1230 on a 1280-pixel map with 64-pixel blocks ends at 1294 and counts as
        // out of bounds.
        if (obj.x < 0) {
            return true;
        }
        if (obj.x + gp.BLOCK_SIZE > map_cols * gp.BLOCK_SIZE) {
            return true;
        }
        if (obj.y < 0) {
            return true;
        }
        if (obj.y + gp.BLOCK_SIZE > map_rows * gp.BLOCK_SIZE) {
            return true;
        }
        return false;
    }

    /**
     * Walks the bullets from the end. A bullet hitting a wall, mine, grass or any cannon other
     * than the one that fired it explodes at that object's centre and is removed. A bullet
     * reaching pacman kills him and ends the method at once. A bullet hitting a monster removes
     * both and restarts the spawn timer.
     */
    private void ProcessBullets() {
        int i = bullets.size() - 1;
        while (i >= 0) {
            Bullet b = bullets.get(i);
            boolean collisionWithSomething = false;
            GameObject collided = null;
            //walls, mines, grass and other cannons stop the bullet
            ArrayList<GameObject> arr = new ArrayList<>();
            for (Wall w : walls) {arr.add(w);}//walls
            for (Mine m : mines) {arr.add(m);}//mines
            for (Grass m : grasses) {arr.add(m);}//grass
            for (Cannon c : cannons) {if (!c.equals(b.issued_by)) {arr.add(c);}}//cannon
            for (GameObject obj : arr) {
                if (collision(obj,b)) {
                    collisionWithSomething = true;
                    collided = obj;
                    break;
                }
            }
            arr.clear();
            if (!collisionWithSomething) {
                if (collision(b, pacman)) {
                    bullets.remove(i);
                    explodeAt((int) pacman.x + pacman.width / 2, (int) pacman.y + pacman.height / 2);//explosion and explosion sound
                    monsters.clear();
                    pacman.setDied(true);
                    pacman.update();
                    monster_was_shown = false;
                    if (prefs.get("last_sound").equals("1")) {
                        gp.mpFail.play();
                    }
                    if (prefs.get("last_sound_dot").equals("1")) {
                        gp.mpDot.setVolume(0);
                    }
                    return;
                } else {
                    for (Monster monster : monsters) {
                        if (collision(monster, b)) {
                            collisionWithSomething = true;
                            collided = monster;
                            break;
                        }
                    }
                    if (collisionWithSomething) {
                        bullets.remove(i);
                        monsters.remove(collided);
                        explodeAtBullet(collided);
                        time_monster_shown = gp.nanoTime();
                        if (prefs.get("last_sound").equals("1")) {
                            gp.mpLaserTouch.play();
                        }
                    }
                }
            }else {
                explodeAtBullet(collided);
                bullets.remove(i);
            }

            i--;
        }
    }

    /**
     * Places the explosion at the centre of the object that was hit.
     */
    private void explodeAtBullet(GameObject obj) {
        int ii = (int) obj.x + obj.width/2;
        int jj = (int) obj.y + obj.height/2;
        Explosion e = new Explosion(gp, ii, jj, true,false);
        explosions.add(e);
    }
}
