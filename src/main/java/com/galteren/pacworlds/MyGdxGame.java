/*
 * Acts as the libGDX application root that owns every texture, sound, font and renderer and
 * switches the screens through the string field program_mode. Each render frame runs update, which
 * handles deferred work in schedule, then music, then the per-mode update on Game, Studio or
 * StartScreen; draw_my then draws the same mode into one SpriteBatch pass. Startup goes create,
 * then the "loading", "loading_2" and "loading_3" modes: the heavy LoadResourcesFull runs inside
 * update and is followed by init on the three components. Input events are forwarded to Studio and
 * Game. Ads go through AdsController, and NextLevel resumes play according to after_ad_mode.
 */
package com.galteren.pacworlds;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class MyGdxGame extends ApplicationAdapter implements InputProcessor {
	/**
	 * Set to System.nanoTime() in create; "loading_3" waits until two seconds have passed since
	 * this moment before the start screen is shown.
	 */
	long time_start = 0;

	public int width, height;
	public boolean ads_removed = false;
	/**
	 * Position of the latest touchDown, set on every press.
	 */
	public int prevX, prevY;
	public int map_version = 2;



	/**
	 * Platform bridge used for interstitial ads and for reading and writing preferences; assigned
	 * in the constructor after the four components are built.
	 */
	public final AdsController adsController;


	SpriteBatch batch;
	public ShapeRenderer shapeRenderer;
	BitmapFont font;


	/**
	 * A BLOCK_SIZE square taken from the top-left corner of bmonster_white; it is built in
	 * LoadResourcesFull after BLOCK_SIZE is chosen, so its size follows the screen-width tier.
	 */
	TextureRegion bmonster_status;


	Music mpNeo, mpClick, mpCherry, mpWin, mpEatMonster, mpFail, mpTeleport,mpDot,mpLaser,mpLaserTouch,mpExplosion;
	Music mpBomb,mpShot,mpFire;

	/**
	 * Starts at -1.
	 */
	int debug_level = -1;

	/**
	 * Read from preferences in the constructor; when the stored value is empty a new one is
	 * generated and saved, so later launches reuse it.
	 */
	String user_uid;





	/**
	 * Set in create when the default locale language is "ru"; it selects the font file, the font
	 * character set and the "_ru" picture variants in get_pic.
	 */
	public boolean is_russian = false;



	GlyphLayout layout;


	/**
	 * Instance copy of the default so it can differ per instance; reading the static constant
	 * declared below is legal because it is a compile-time constant.
	 */
	int BACK_BUTTON_HEIGHT2 = BACK_BUTTON_HEIGHT2_default;
	static final int BACK_BUTTON_HEIGHT = 80;
	static final int MAX_LEVELS = 27;
	/**
	 * TELEPORT_RANGE_END below is derived from this value: 40 - 1 = 39.
	 */
	static final int MAX_LEVELS_2 = 40;
	static final int MAX_LEVELS_3 = 47;

	/**
	 * Not final: LoadResourcesFull overwrites it with the number of tracks that actually loaded,
	 * so a failed load lowers it.
	 */
	int MAX_TRACKS = 9;

	static final int BACK_BUTTON_HEIGHT2_default = 100;

	static final int WINS_COUNT_FOR_RATE = 10;

	static final int MIN_PIC = 1;
	/**
	 * LoadResourcesFull loads scenes MIN_PIC through MAX_PICS inclusive, which is 15 background
	 * pictures named bkgrn_01.jpg to bkgrn_15.jpg.
	 */
	static final int MAX_PICS = 15;

	static final int TELEPORT_RANGE_START = 30;
	static final int TELEPORT_RANGE_END = MAX_LEVELS_2-1;

	static final int MIN_DISTANCE_SWIPE = 25;  // minimum possible value
	static final int MAZES_CLOUD_WINDOW_COUNT = 20;  // number of mazes in one cloud portion loaded from the web

	int touchX,touchY;

	/**
	 * Applied to every background track as it is loaded.
	 */
	float tracks_volume = 0.5f;  // значение по умолчанию
	/**
	 * Compared by music_control; LoadResourcesFull switches it to "random" when any track fails to
	 * load.
	 */
	String tracks_change_strategy = "adaptive";  // случайно (random) или по таблице переходов (adaptive)
	int[] tracks_start = {1,2,5,6,7,8,9};  // из чего выбирается первый трек
	/**
	 * Row r holds the tracks allowed after track r+1, and repeated numbers make a track more
	 * likely: after track 1 the row {2,4,6,7,8,9,9} gives track 9 two chances in seven.
	 */
	int[][] tracks_allowed = {{2,4,6,7,8,9,9},
						      {1,3,5,7,8,9,9},
							  {2,6,7,8,9},
							  {1,5,7,8,9},
							  {2,4,6,7,8,9},
							  {1,3,5,7,8,9},
							  {1,2,3,4,5,6,9,9},
							  {1,2,3,4,5,6,9,9},
							  {1,2,3,4,5,6,7,8}};  // 1-я строка - это возможные переходы от 1-го трека


	/**
	 * Side in pixels of one maze cell; LoadResourcesFull sets it to 50, 70 or 90 according to
	 * screen width.
	 */
	int BLOCK_SIZE=50;
	/**
	 * Also drives the font size: (int)(48 * 0.9) = 43 pixels.
	 */
	int status_height = 48;


	boolean ask_like = false;
    int like_set = 0;
    boolean like_reply = false;

	boolean restart_pressed = false;
	boolean paused = false;


	Texture img_loading=null,bkgr=null,img_pac=null,bkgrset=null,settings=null;
    TextureRegion settings_reg=null;
	Texture btn_setup=null,btn_play=null,btn_random=null,btn_music_yes=null,btn_music_no=null;
	Texture	btn_sound_yes=null,btn_sound_no=null,btn_dot_sound_yes=null,btn_dot_sound_no=null;
	Texture btn_scene_yes=null,btn_scene_no=null;
	Texture btn_difficulty_novice=null,btn_difficulty_medium=null,btn_difficulty_expert=null;
	Texture btn_restart=null, game_setup = null;
	Texture bpacman=null, bpacman_neo=null, bpacman_win=null, bpacman_die=null;
	Texture bmonster=null,bmonster_red=null, bmonster_violet=null;
	Texture bmonster_sand=null,bmonster_white=null, bmonster_white2=null, bmonster_white3=null;
	Texture bcherry=null, bpill=null;
	Texture bteleport=null;
	Texture blasergun=null,blaserguncool=null;
	Texture bmine_green=null,bmine_red3=null,bmine_red2=null,bmine_red1=null;
	Texture bblock=null, bspark=null, bexplosion=null, bfire=null;
	TextureRegion bkgr_level_show=null;

	Texture bitmap_life=null, bitmap_cherry1=null;

	Texture img_share=null, img_maze_studio=null, btn_create_maze=null;
	Texture instrument_hand=null,instrument_block=null,instrument_teleport=null,instrument_transit=null, instrument_pac=null, instrument_ghost=null,instrument_ghost2=null;
	Texture instrument_pill=null,instrument_eraser=null,instrument_size=null, instrument_zoom_in=null, instrument_zoom_out=null;
	Texture bgrass=null,bcannon=null,instrument_cannon_left=null,instrument_cannon_right=null;
	Texture btn_edit_maze=null,btn_play_maze=null,pic_star=null,btn_plus=null,btn_minus=null;
	Texture btn_upload=null,btn_upload_not_ready=null,pic_ask_upload=null,pic_ask_uploaded=null,pic_ask_cloud_not_ready=null,tick_uploaded=null;
	Texture btn_cloud=null,pic_ask_connect_cloud=null,pic_ask_load_more=null,pic_ask_connecting=null,btn_connected=null;
	Texture btn_download=null,pic_ask_download_maze=null, pic_press_on_cloud=null,tick_downloaded=null,pic_ask_downloaded=null;
	Texture pic_like=null,pic_like_set=null,ask_like_0=null,ask_like_1=null,ask_like_2=null,ask_like_3=null,ask_like_4=null,ask_like_5=null,btn_ok=null;
	Texture like_reply_1=null,like_reply_3=null,like_reply_4=null,like_reply_5=null,pic_ask_maze_size=null,btn_back=null,btn_back2=null;
	Texture pic_ask_exit=null,pic_ask_restart=null,pic_ask_restart_done=null;

	Texture pic_galaxy_1=null,pic_galaxy_2=null,pic_galaxy_3=null,pic_ask_galaxy=null;

	boolean ask_upload_maze=false,ask_uploaded=false,ask_cloud_not_ready=false,ask_connect_cloud=false,ask_load_more=false;
	boolean ask_connecting=false,connecting_shown=false,ask_download_maze=false,ask_downloaded=false,ask_maze_size=false;
	boolean ask_exit=false,ask_restart=false,ask_restart_done=false,ask_galaxy=false;
	boolean was_swipe=false;
	/**
	 * Empty until some flow stores an action name here.
	 */
	String connect_next_action="";

	ArrayList<Texture> scenes=null;
	ArrayList<Music> mpTracks=null;
	/**
	 * The two most recently started track numbers (1-based), used to avoid repeating either; -1
	 * means none has played yet.
	 */
	int last_track_played=-1,last_track_played_2=-1;

	/**
	 * Moment silence was first seen in "game" mode; music_control sets it to 0 after starting a
	 * track and sets it to the current time on the next silent frame.
	 */
	long time_no_music=123;
	Animation<TextureRegion> animation = null;
	int frameCount=0;

	/**
	 * Each value is matched by string comparison in update, draw_my, music_control and
	 * back_pressed; any value not listed there, such as "ad", gets no update and only the cleared
	 * black screen.
	 */
	public String program_mode = "loading";  // loading, loading_2, start_screen, game, ad
	/**
	 * mode_touch_down keeps the mode that was active when the current touch began; after_ad_mode
	 * tells NextLevel what to do once an ad is closed or skipped.
	 */
	public String mode_touch_down = "", after_ad_mode = "play";
    public int count_play_pressed = 0, random_maze_size = 0;

    /**
     * Deferred action checked at the top of update each frame: "StartGame" or "show_ad".
     */
    public String schedule="";


	/**
	 * System.nanoTime() of the last interstitial shown; show_ad uses it to space ads at least 20
	 * seconds apart.
	 */
	long last_time_show_ad=0;




	public Levels levels;
	public Game game;
	public StartScreen start_screen;
	public Studio studio;
	/**
	 * Builds the components before adsController is assigned, and the user id is read or created
	 * after that, because studio must exist for UID().
	 */
	public MyGdxGame(AdsController controller){
		game = new Game(this);
		levels = new Levels(this);
		start_screen = new StartScreen(this, game);
		studio = new Studio(this);
		adsController = controller;
		user_uid = adsController.LoadPreference("user_uid","string","");
		if (user_uid.length() == 0){
			user_uid = studio.UID();
			adsController.SavePreference(user_uid,"user_uid","string");
        }

	}



	


	/**
	 * Only the fail, win and fire sounds count here, so show_ad waits for these jingles but not
	 * for background music or other effects.
	 */
	public boolean sound_is_playing(){
		if(mpFail.isPlaying()) return true;
		if(mpWin.isPlaying()) return true;
		if(mpFire.isPlaying()) return true;
		return false;
	}


    /**
     * Called at level transitions and at most once per frame. If a blocking sound is playing it
     * stores "show_ad" in schedule and returns, and update calls it again each frame until the
     * sound ends. With ads removed, or less than 20 s since the last ad (15 s elapsed gives 15 <
     * 20), it goes straight to NextLevel. Otherwise it stops the tracks, switches to "ad" mode and
     * shows the ad; if that call throws, it goes to NextLevel so the player is not left in "ad"
     * mode.
     */
    public void show_ad(boolean adbottom) {
		if(sound_is_playing()){
			schedule = "show_ad";
			return;
		}else schedule = "";
		if(ads_removed)	NextLevel();
		else{
			if(((System.nanoTime() - last_time_show_ad)/1000000000L)<20 ) NextLevel();
			else{
			last_time_show_ad = System.nanoTime();
			stopPlayers();
			program_mode = "ad";
			try {
				adsController.showInterstitialAd(adbottom);
			} catch (Exception ignored) {
				NextLevel();
			}
			}
		}
    }

    /**
     * Stops only the background tracks; the catch also covers mpTracks still being null before
     * loading, since a for-each over null throws.
     */
    private void stopPlayers(){
		try {
			for (Music mp : mpTracks) if (mp.isPlaying()) mp.stop();
		}catch(Exception e){

		}
    }


    /**
     * Returns the game's own time_in_game counter, not System.nanoTime().
     */
    public long nanoTime(){
		return game.time_in_game;
	}


	/**
	 * Converts a top-down y to libGDX's bottom-up drawing y for an object h pixels tall: height
	 * 1920, y 100, h 50 gives 1920 - 100 - 50 = 1770.
	 */
	public int convertY(float y, int h) {
		return height - (int) y - h;
	}






	@Override
	public void create () {
		// Only the loading texture and the font are created here, so the first frames can draw at
		// once; the rest loads later in LoadResourcesFull.
		width = Gdx.graphics.getWidth();
		height = Gdx.graphics.getHeight();
		is_russian = Locale.getDefault().getLanguage().equals("ru");
		if(is_russian) Gdx.app.log("myLog","detected RUSSIAN lang");

		batch = new SpriteBatch();

		img_loading= new Texture("loading.png");



		FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal(is_russian ? "Roboto-Regular.ttf" : "bBenmonoLiane.ttf"));
		FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
		// The Russian font gets an explicit character set with Cyrillic, Latin, digits and
		// punctuation, since these glyphs must be rendered into the bitmap font.
		if(is_russian) parameter.characters = "абвгдеёжзийклмнопрстуфхцчшщъыьэюяabcdefghijklmnopqrstuvwxyzАБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789][_!$%#@|\\/?-+=()*&.;:,{}\"´`\'<>";
		parameter.size = (int)(status_height*0.9f);
		parameter.color = Color.WHITE;
		font = generator.generateFont(parameter);
		// The font has already been generated, so the generator can be released now.
		generator.dispose();  // don't forget to dispose!
		layout = new GlyphLayout();

		shapeRenderer = new ShapeRenderer();

		// определяем, что мы хотим обрабатывать нажатия
		Gdx.input.setInputProcessor(this);
        // Catching BACK keeps the system from closing the app on that key; keyUp sends it to
        // back_pressed.
        Gdx.input.setCatchKey(Input.Keys.BACK,true);

		time_start = System.nanoTime();


	}

	/**
	 * Builds an asset file name such as "ask_exit" into "ask_exit_ru.png" for Russian or
	 * "ask_exit.png" otherwise.
	 */
	private String get_pic(String name){
		if(is_russian) return name+"_ru.png";
		else return name+".png";
	}


	/**
	 * Runs once, from update in "loading_2" mode, while the loading picture is on screen. It
	 * creates every texture and sound, sets BLOCK_SIZE, and then calls init on Game, StartScreen
	 * and Studio, which therefore run after these assets exist.
	 */
	private void LoadResourcesFull(){
		bkgr = new Texture("bkgr_pw7.png");
		img_pac = new Texture("pac_for_start_screen.png");
		bkgrset= new Texture("setbkgr1.jpg");
		settings = new Texture("settings.png");
        // Uses the 722 by 722 area from the top-left corner of settings.png.
        settings_reg = new TextureRegion(settings, 0, 0, 722, 722);

        img_share = new Texture("share2.png");
		img_maze_studio = new Texture("maze_studio_btn2.png");
		btn_create_maze = new Texture("create_maze_btn.png");
		btn_edit_maze = new Texture("edit_maze_btn.png");
		btn_play_maze = new Texture("play_maze_btn.png");
		pic_star = new Texture("star.png");
		btn_plus = new Texture("plus.png");
		btn_minus = new Texture("minus.png");

		instrument_hand = new Texture("instrument_hand.png");
		instrument_block = new Texture("instrument_block.png");
		instrument_teleport = new Texture("instrument_teleport.png");
		instrument_transit = new Texture("transit.png");
		instrument_pac = new Texture("instrument_pac.png");
		instrument_ghost = new Texture("instrument_ghost.png");
		instrument_ghost2 = new Texture("instrument_ghost2.png");
		instrument_pill = new Texture("instrument_pill.png");
		instrument_eraser = new Texture("instrument_eraser.png");
		instrument_size = new Texture("instrument_size2.png");
		instrument_zoom_in = new Texture("instrument_zoom_in.png");
		instrument_zoom_out = new Texture("instrument_zoom_out.png");
		bgrass = new Texture("grass.png");
		bcannon = new Texture("cannon.png");
		instrument_cannon_left = new Texture("cannon_left.png");
		instrument_cannon_right = new Texture("cannon_right.png");
		btn_upload = new Texture("upload_btn.png");
		pic_ask_upload = new Texture("ask_upload.png");
		pic_ask_uploaded = new Texture("ask_uploaded.png");
		pic_ask_cloud_not_ready = new Texture("ask_cloud_not_ready.png");
		tick_uploaded = new Texture("tick_uploaded.png");
		btn_upload_not_ready = new Texture("cloud_not_ready.png");
		btn_cloud = new Texture("cloud2.png");
		pic_ask_connect_cloud = new Texture("ask_connect_cloud.png");
		pic_ask_load_more = new Texture("ask_load_more.png");
		pic_ask_connecting = new Texture("ask_connecting.png");
		btn_connected = new Texture("connected.png");
		btn_download = new Texture("download_btn.png");
		pic_ask_download_maze = new Texture("ask_download_maze.png");
		pic_press_on_cloud = new Texture("press_on_cloud.png");
		tick_downloaded = new Texture("tick_downloaded.png");
		pic_ask_downloaded = new Texture("ask_downloaded.png");
		pic_like = new Texture("like2.png");
		pic_like_set= new Texture("like_set3.png");
		ask_like_0 = new Texture(get_pic("ask_like_game_0"));
		ask_like_1= new Texture(get_pic("ask_like_game_1"));
		ask_like_2 = new Texture(get_pic("ask_like_game_2"));
		ask_like_3 = new Texture(get_pic("ask_like_game_3"));
		ask_like_4 = new Texture(get_pic("ask_like_game_4"));
		ask_like_5 = new Texture(get_pic("ask_like_game_5"));

		pic_ask_maze_size = new Texture(get_pic("ask_maze_size"));
		pic_ask_exit = new Texture(get_pic("ask_exit"));
		pic_ask_restart = new Texture(get_pic("ask_restart"));
		pic_ask_restart_done = new Texture(get_pic("ask_restart_done"));

		pic_galaxy_1 = new Texture("pic_galaxy_1.png");
		pic_galaxy_2 = new Texture("pic_galaxy_2.png");
		pic_galaxy_3 = new Texture("pic_galaxy_3.png");
		pic_ask_galaxy = new Texture("ask_galaxy3.png");

		btn_ok=new Texture("btn_ok.png");
		btn_back=new Texture("btn_back.png");
		btn_back2=new Texture("btn_back2.png");

		like_reply_1 = new Texture(get_pic("like_reply_1"));
		like_reply_3 = new Texture(get_pic("like_reply_3"));
		like_reply_4 = new Texture(get_pic("like_reply_4"));
		like_reply_5= new Texture(get_pic("like_reply_5"));

		btn_setup = new Texture(get_pic("btn_setup"));  // надпись настройки, может быть на русском
		btn_play = new Texture(get_pic("btn_play"));  // надпись играть, может быть на русском
		btn_random = new Texture(get_pic("btn_random"));  // надпись случайные, может быть на русском
		btn_music_yes = new Texture(get_pic("btn_music_yes"));  // надпись музыка вкл, может быть на русском
		btn_music_no = new Texture(get_pic("btn_music_no"));  // надпись музыка выкл, может быть на русском
		btn_sound_yes = new Texture(get_pic("btn_sound_yes"));
		btn_sound_no = new Texture(get_pic("btn_sound_no"));
		btn_dot_sound_yes = new Texture(get_pic("btn_dot_sound_yes"));  // надпись точки вкл, может быть на русском
		btn_dot_sound_no = new Texture(get_pic("btn_dot_sound_no"));  // надпись точки выкл, может быть на русском
		btn_scene_yes = new Texture(get_pic("btn_scene_on"));  // декорации вкл, может быть на русском
		btn_scene_no = new Texture(get_pic("btn_scene_off"));  // декорации выкл, может быть на русском
		btn_difficulty_novice = new Texture(get_pic("btn_difficulty_novice"));  // уровень сложности новичок
		btn_difficulty_medium = new Texture(get_pic("btn_difficulty_medium"));  // уровень сложности средний
		btn_difficulty_expert = new Texture(get_pic("btn_difficulty_expert"));  // уровень сложности эксперт
		btn_restart = new Texture(get_pic("btn_restart"));  // надпись начать заново, может быть на русском
		game_setup = new Texture(get_pic("game_setup"));  // колонка с настройками на игровом поле, может быть на русском

		// Picks sprite sizes by screen width: up to 1024 gives 50-pixel sprites, 1025 to 1599
		// gives the "70" files, and 1600 or more gives the "90" files; a 1080-wide screen takes
		// the middle branch with BLOCK_SIZE 70.
		if(width<=1024){
			bpacman = new Texture("pacman512b.png");
			bpacman_neo = new Texture("pacman512c_neo.png");
            bpacman_win = new Texture("pacman512_win.png");
            bpacman_die = new Texture("pacman512_die.png");
			bmonster = new Texture("monster.png");
			bmonster_red = new Texture("monster_red.png");
			bmonster_violet = new Texture("monster_violet.png");
			bmonster_sand = new Texture("monster_sand.png");
			bmonster_white = new Texture("monster_white.png");
			bmonster_white2 = new Texture("monster_white2.png");
            bmonster_white3 = new Texture("monster_white3.png");
            bcherry = new Texture("cherry.png");
			bpill = new Texture("pill.png");
			bteleport= new Texture("teleportv2.png");
			BLOCK_SIZE=50;
        }
		else if (width>1024 && width <1600){
			bpacman = new Texture("pacman512b.png");
			bpacman_neo = new Texture("pacman512c_neo.png");
            bpacman_win = new Texture("pacman512_win.png");
            bpacman_die = new Texture("pacman512_die.png");
            bmonster = new Texture("monster70.png");
			bmonster_red = new Texture("monster_red_70.png");
			bmonster_violet = new Texture("monster_violet_70.png");
			bmonster_sand = new Texture("monster_sand_70.png");
			bmonster_white = new Texture("monster_white_70.png");
            bmonster_white2 = new Texture("monster_white2_70.png");
            bmonster_white3 = new Texture("monster_white3_70.png");
            bcherry = new Texture("cherry70.png");
			bpill = new Texture("pill70.png");
			bteleport= new Texture("teleport70v2.png");
			BLOCK_SIZE=70;
		}
		else{
			bpacman = new Texture("pacman512b.png");
			bpacman_neo = new Texture("pacman512c_neo.png");
            bpacman_win = new Texture("pacman512_win.png");
            bpacman_die = new Texture("pacman512_die.png");
            bmonster = new Texture("monster90.png");
			bmonster_red = new Texture("monster_red_90.png");
            bmonster_violet = new Texture("monster_violet_90.png");
            bmonster_sand = new Texture("monster_sand_90.png");
            bmonster_white = new Texture("monster_white_90.png");
            bmonster_white2 = new Texture("monster_white2_90.png");
            bmonster_white3 = new Texture("monster_white3_90.png");
            bcherry = new Texture("cherry90.png");
			bpill = new Texture("pill90.png");
			bteleport= new Texture("teleport90v2.png");
            BLOCK_SIZE=90;
		}

        bitmap_life = new Texture("life1.png");
		bitmap_cherry1= new Texture("cherry3.png");

		blasergun = new Texture("laser_gun7.png");
		blaserguncool = new Texture("laser_gun_cool.png");

		bmine_green = new Texture("mine_green.png");
		bmine_red3= new Texture("mine_red3.png");
		bmine_red2= new Texture("mine_red2.png");
		bmine_red1= new Texture("mine_red1.png");

		bblock = new Texture("block4a.png");
		bspark = new Texture("spark.png");
		bexplosion = new Texture("explosion.png");
		bfire = new Texture("fire.png");


		// Must come after the branches above, since both the region size and the Fire below use
		// the chosen BLOCK_SIZE.
		bmonster_status = new TextureRegion(bmonster_white, 0, 0, BLOCK_SIZE, BLOCK_SIZE);

        game.fires.add(new Fire(this, BLOCK_SIZE, BLOCK_SIZE));



        scenes = new ArrayList<>();
		// String.format("%02d") pads to two digits, so i = 3 loads "bkgrn_03.jpg".
		for (int i=MIN_PIC;i<=MAX_PICS;i++)
		 scenes.add(new Texture("bkgrn_"+String.format("%02d",i)+".jpg"));

		mpClick = Gdx.audio.newMusic(Gdx.files.internal("click2.wav"));
		mpClick.setLooping(false);

		mpNeo = Gdx.audio.newMusic(Gdx.files.internal("eat_neo3.wav"));
		mpNeo.setLooping(false);

		mpCherry = Gdx.audio.newMusic(Gdx.files.internal("eat_cherry.wav"));
		mpCherry.setLooping(false);
		// The cherry, teleport, laser and explosion effects get fixed volumes below 1 here; the
		// other effects keep the default volume.
		mpCherry.setVolume(0.4f);
	
		mpWin = Gdx.audio.newMusic(Gdx.files.internal("win.wav"));
		mpWin.setLooping(false);

		mpEatMonster = Gdx.audio.newMusic(Gdx.files.internal("eat_monster.wav"));
		mpEatMonster.setLooping(false);

		mpFail = Gdx.audio.newMusic(Gdx.files.internal("fail2.wav"));
		mpFail.setLooping(false);

		mpTeleport = Gdx.audio.newMusic(Gdx.files.internal("teleport.wav"));
		mpTeleport.setLooping(false);
		mpTeleport.setVolume(0.2f);

        mpDot = Gdx.audio.newMusic(Gdx.files.internal("eat_dots.mp3"));
        // The only effect that loops; music_control starts and pauses it according to the
        // dot-sound preference.
        mpDot.setLooping(true);

		mpLaser = Gdx.audio.newMusic(Gdx.files.internal("laser.wav"));
		mpLaser.setLooping(false);
		mpLaser.setVolume(0.5f);

		mpLaserTouch = Gdx.audio.newMusic(Gdx.files.internal("laser_touch.wav"));
		mpLaserTouch.setLooping(false);

		mpExplosion = Gdx.audio.newMusic(Gdx.files.internal("laser_explosion.wav"));
		mpExplosion.setLooping(false);
		mpExplosion.setVolume(0.1f);

		mpFire = Gdx.audio.newMusic(Gdx.files.internal("fire.mp3"));
		mpFire.setLooping(false);

		mpBomb = Gdx.audio.newMusic(Gdx.files.internal("bomb_sound.mp3"));
		mpBomb.setLooping(false);

		mpShot = Gdx.audio.newMusic(Gdx.files.internal("shot.wav"));
		mpShot.setLooping(false);

		mpTracks = new ArrayList<>();
		// Tracks load as loop1.mp3 to loopN.mp3 and are added in order, so list index i holds
		// track i+1 as long as every load succeeds. A failure is logged, the track is left out and
		// the strategy becomes "random", which only picks numbers from 1 to the loaded count.
		for(int i=1;i<=MAX_TRACKS;i++)
		{
			try {
				mpTracks.add(Gdx.audio.newMusic(Gdx.files.internal("loop" + i + ".mp3")));
				mpTracks.get(mpTracks.size() - 1).setLooping(false);
				mpTracks.get(mpTracks.size() - 1).setVolume(tracks_volume);
			} catch(Exception e){
				Gdx.app.log("myLog","can not load mp3 track "+i);
				Gdx.app.log("myLog",e.getMessage());
				tracks_change_strategy = "random";
			}
		}
		// With 9 tracks requested and one failing, this becomes 8.
		MAX_TRACKS = mpTracks.size();
		Gdx.app.log("myLog","fixing MAXTRACKS = "+MAX_TRACKS);



        game.init();
        start_screen.init();
        studio.init();

    }


	/**
	 * Maps D-pad keys to the direction names stored in game.future_move; any other key leaves it
	 * unchanged.
	 */
	public void setKey(int keyCode){
		if(keyCode == Input.Keys.DPAD_LEFT) game.future_move = "LEFT";
		else if(keyCode == Input.Keys.DPAD_RIGHT) game.future_move = "RIGHT";	
		else if(keyCode == Input.Keys.DPAD_UP) game.future_move = "TOP";	
		else if(keyCode == Input.Keys.DPAD_DOWN) game.future_move = "BOTTOM";
	}

    /**
     * Both bounds are inclusive: randInt(0, 6) calls nextInt(7) and returns 0 to 6. A new Random
     * is made on each call.
     */
    public static int randInt(int min, int max) {
        Random rand = new Random();
        return rand.nextInt((max - min) + 1) + min;
    }

    @Override
    public void pause() {
        Gdx.app.log("myLog","paused!!!");
		if(program_mode.equals("maze_editor")) studio.SaveUserMaze(studio.editor_maze_idx);
		else if(game.random_game_new || game.studio_game_new || program_mode.equals("studio") || program_mode.equals("maze_params")){
			touchX = 0;
		touchY = 0;
		}
		else {
        game.SaveLevel();
		touchX = 0;
		touchY = 0;
        Gdx.app.log("myLog","startscreen from paused");
        StartScreen();
        paused = true;
		}
    }

    @Override
    public void resume() {
        paused = false;
        Gdx.app.log("myLog","resumed!!!");
    }




	@Override
    public void render () {
		// If the batch is still inside begin, a second begin would throw, so this frame is
		// skipped.
		if(batch.isDrawing()) return;  // in some cases we can enter the loop twice
		float delta = Gdx.graphics.getDeltaTime();
		// Update, begin, draw and end each have their own try, so a failure in one step still lets
		// the others run; batch.end is still reached when drawing throws, so the next frame does
		// not see a batch still drawing.
		try{
			update(delta);
		}catch (Exception e){
			Gdx.app.log("myLog",e.getMessage());
		}
		try{
			ScreenUtils.clear(0, 0, 0, 1);
			batch.begin();

		}catch(Exception ignored){
		}
		try {
			draw_my(batch, delta);
		}catch(Exception ignored){

		}
		try{
			batch.end();
		}catch(Exception ignored){
		}

    }


	private void draw_my(SpriteBatch batch, float delta){
		// startsWith covers all three loading modes, so the loading picture stays up until the
		// start screen is reached.
		if(program_mode.startsWith("loading")) batch.draw(img_loading,0,0,width,height);
		else if(program_mode.equals("start_screen")) start_screen.draw_start_screen(batch,delta);
		else if(program_mode.equals("studio")) studio.draw_studio(batch,delta);
		else if(program_mode.equals("maze_editor")) studio.draw_editor(batch,delta);
        else if(program_mode.equals("maze_params")) studio.draw_maze_params(batch,delta);
        else if(program_mode.equals("settings")) start_screen.draw_settings(batch,delta);
        else if(program_mode.equals("game")) game.draw(batch,delta);
		else if(program_mode.equals("win")) game.draw_win(batch,delta);    }

    

    
    @Override
    public void dispose () {
        // batch, shapeRenderer, font and img_loading are created in create(). Everything else comes from
        // LoadResourcesFull and may still be null if the app closes during loading.
        batch.dispose();
		shapeRenderer.dispose();
		font.dispose();
        if (img_loading != null) img_loading.dispose();
        if (bkgr != null) bkgr.dispose();
        if (img_pac != null) img_pac.dispose();
        if (settings != null) settings.dispose();
        if (img_share != null) img_share.dispose();

		if (img_maze_studio != null) img_maze_studio.dispose();
		if (btn_create_maze != null) btn_create_maze.dispose();
		if (btn_edit_maze != null) btn_edit_maze.dispose();
		if (btn_play_maze != null) btn_play_maze.dispose();
		if (pic_star != null) pic_star.dispose();
		if (btn_plus != null) btn_plus.dispose();
		if (btn_minus != null) btn_minus.dispose();


		if (btn_upload != null) btn_upload.dispose();
		if (pic_ask_upload != null) pic_ask_upload.dispose();
		if (pic_ask_uploaded != null) pic_ask_uploaded.dispose();
		if (pic_ask_cloud_not_ready!= null) pic_ask_cloud_not_ready.dispose();
		if (tick_uploaded != null) tick_uploaded.dispose();
		if (btn_upload_not_ready!= null) btn_upload_not_ready.dispose();
		if (btn_cloud != null) btn_cloud.dispose();
		if (pic_ask_connect_cloud != null) pic_ask_connect_cloud.dispose();
		if (pic_ask_load_more!= null) pic_ask_load_more.dispose();
		if (pic_ask_connecting != null) pic_ask_connecting.dispose();
		if (btn_connected != null) btn_connected.dispose();

		if (btn_download != null) btn_download.dispose();
		if (pic_ask_download_maze!= null) pic_ask_download_maze.dispose();
		if (pic_press_on_cloud != null) pic_press_on_cloud.dispose();
		if (tick_downloaded!= null) tick_downloaded.dispose();
		if (pic_ask_downloaded != null) pic_ask_downloaded.dispose();
		if (pic_ask_maze_size != null) pic_ask_maze_size.dispose();

		if (pic_ask_exit != null) pic_ask_exit.dispose();
		if (pic_ask_restart!= null) pic_ask_restart.dispose();
		if (pic_ask_restart_done != null) pic_ask_restart_done.dispose();

		if (pic_galaxy_1 != null) pic_galaxy_1.dispose();
		if (pic_galaxy_2 != null) pic_galaxy_2.dispose();
		if (pic_galaxy_3 != null) pic_galaxy_3.dispose();
		if (pic_ask_galaxy != null) pic_ask_galaxy.dispose();


		if (instrument_hand!= null) instrument_hand.dispose();
		if (instrument_block != null) instrument_block.dispose();
		if (instrument_teleport != null) instrument_teleport.dispose();
		if (instrument_transit != null) instrument_transit.dispose();
		if (instrument_pac != null) instrument_pac.dispose();
		if (instrument_ghost != null) instrument_ghost.dispose();
		if (instrument_ghost2 != null) instrument_ghost2.dispose();
		if (instrument_pill != null) instrument_pill.dispose();
		if (instrument_eraser != null) instrument_eraser.dispose();
		if (instrument_size != null) instrument_size.dispose();
		if (instrument_zoom_in != null) instrument_zoom_in.dispose();
		if (instrument_zoom_out != null) instrument_zoom_out.dispose();

		if (bgrass != null) bgrass.dispose();
		if (bcannon != null) bcannon.dispose();
		if (instrument_cannon_left != null) instrument_cannon_left.dispose();
		if (instrument_cannon_right != null) instrument_cannon_right.dispose();


		if (pic_like != null) pic_like.dispose();
		if (pic_like_set != null) pic_like_set.dispose();

		if (btn_setup != null) btn_setup.dispose();
		if (btn_play != null) btn_play.dispose();
		if (btn_random != null) btn_random.dispose();
		if (btn_music_yes != null) btn_music_yes.dispose();
		if (btn_music_no != null) btn_music_no.dispose();
		if (mpNeo != null) mpNeo.dispose();
		if (mpClick != null) mpClick.dispose();
        if (mpCherry != null) mpCherry.dispose();
        if (mpWin != null) mpWin.dispose();
        if (mpFire != null) mpFire.dispose();
        if (mpEatMonster != null) mpEatMonster.dispose();
        if (mpFail != null) mpFail.dispose();
        if (mpTeleport != null) mpTeleport.dispose();
		if (mpDot != null) mpDot.dispose();
		if (mpLaser != null) mpLaser.dispose();
		if (mpLaserTouch != null) mpLaserTouch.dispose();
		if (mpExplosion != null) mpExplosion.dispose();
		if (mpBomb != null) mpBomb.dispose();
		if (mpShot != null) mpShot.dispose();

		if (bkgrset != null) bkgrset.dispose();
		if (btn_sound_yes != null) btn_sound_yes.dispose();
		if (btn_sound_no != null) btn_sound_no.dispose();
		if (btn_dot_sound_yes != null) btn_dot_sound_yes.dispose();
		if (btn_dot_sound_no != null) btn_dot_sound_no.dispose();
		if (btn_scene_yes != null) btn_scene_yes.dispose();
		if (btn_scene_no != null) btn_scene_no.dispose();
		if (btn_difficulty_novice != null) btn_difficulty_novice.dispose();
		if (btn_difficulty_medium != null) btn_difficulty_medium.dispose();
		if (btn_difficulty_expert != null) btn_difficulty_expert.dispose();
		if (btn_restart != null) btn_restart.dispose();
		if (game_setup != null) game_setup.dispose();
		if (bpacman != null) bpacman.dispose();
		if (bpacman_neo != null) bpacman_neo.dispose();
        if (bpacman_win != null) bpacman_win.dispose();
        if (bpacman_die != null) bpacman_die.dispose();

        if (bmonster != null) bmonster.dispose();
        if (bmonster_red != null) bmonster_red.dispose();
		if (bmonster_violet != null) bmonster_violet.dispose();
		if (bmonster_sand != null) bmonster_sand.dispose();
		if (bmonster_white != null) bmonster_white.dispose();
		if (bmonster_white2 != null) bmonster_white2.dispose();
		if (bmonster_white3 != null) bmonster_white3.dispose();
		if (bcherry != null) bcherry.dispose();
		if (bpill != null) bpill.dispose();
		if (bteleport != null) bteleport.dispose();

        if (bitmap_life != null) bitmap_life.dispose();
        if (bitmap_cherry1 != null) bitmap_cherry1.dispose();
		if (blasergun != null) blasergun.dispose();
		if (blaserguncool != null) blaserguncool.dispose();
		if (bmine_green != null) bmine_green.dispose();
		if (bmine_red3!= null) bmine_red3.dispose();
		if (bmine_red2!= null) bmine_red2.dispose();
		if (bmine_red1!= null) bmine_red1.dispose();
		if (bblock!= null) bblock.dispose();
		if (bspark!= null) bspark.dispose();
		if (bexplosion!= null) bexplosion.dispose();
		if (bfire!= null) bfire.dispose();

        if (ask_like_0 != null) ask_like_0.dispose();
        if (ask_like_1 != null) ask_like_1.dispose();
        if (ask_like_2 != null) ask_like_2.dispose();
        if (ask_like_3 != null) ask_like_3.dispose();
        if (ask_like_4 != null) ask_like_4.dispose();
        if (ask_like_5 != null) ask_like_5.dispose();

		if (btn_ok != null) btn_ok.dispose();
		if (btn_back != null) btn_back.dispose();
		if (btn_back2 != null) btn_back2.dispose();
		if (like_reply_1 != null) like_reply_1.dispose();
        if (like_reply_3 != null) like_reply_3.dispose();
        if (like_reply_4 != null) like_reply_4.dispose();
        if (like_reply_5 != null) like_reply_5.dispose();

        // Tracks and scenes are released from the last index down, with one log line for each
        // item.
        if (mpTracks != null)
            for(int i=mpTracks.size()-1;i>=0;i--){
                mpTracks.get(i).dispose();
                Gdx.app.log("myLog","track "+i+ " disposed");
         }
        if (scenes != null)
            for(int i=scenes.size()-1;i>=0;i--){
                scenes.get(i).dispose();
                Gdx.app.log("myLog","scene "+i+ " disposed");
            }

	}

    /**
     * Called after an ad, or in place of one. Each named after_ad_mode value is reset to "play"
     * before acting, so it cannot fire twice. "next_level" clears the saved game first.
     * "next_level_studio" starts the game only if studio.NextLevel did not raise the load-more
     * prompt. Any other value, including "play", resumes the current game.
     */
    public void NextLevel() {
		if(after_ad_mode.equals("next_level")){
    		after_ad_mode = "play";
			game.ResetSavedGame();
			game.StartGame();
		}
		else if(after_ad_mode.equals("next_level_random")){
    		after_ad_mode = "play";
    		game.StartGame();
		}
		else if(after_ad_mode.equals("go_studio")){
    		after_ad_mode = "play";
    		studio.show_studio();
		}
		else if(after_ad_mode.equals("same_level_studio")){
    		after_ad_mode = "play";
    		game.StartGame();
		}
		else if(after_ad_mode.equals("next_level_studio")){
    		after_ad_mode = "play";
			studio.NextLevel();
			if (!ask_load_more) game.StartGame();
		}
    	else game.PlayGame();
   }


    /**
     * Besides switching mode, this re-runs studio.init and resets old_cloud_maze_idx to 0.
     */
    public void StartScreen(){
    	Gdx.app.log("myLog","call to StartScreen");
    	program_mode = "start_screen";
    	studio.init();
        studio.old_cloud_maze_idx = 0;
    }


     /**
      * Called every frame from update. On menu screens it stops tracks and pauses the dot loop. In
      * studio and editor it also stops the win and fail sounds. In "game" mode it manages the
      * tracks and the dot loop as shown below.
      */
     private void music_control(){
    	if( program_mode.equals("start_screen")){  // отключение музыки
   		 for (Music mp : mpTracks) if (mp.isPlaying()) mp.stop();
   		 if (mpDot.isPlaying()) mpDot.pause();
       }
    	else if( program_mode.equals("settings")){  // отключение музыки
          		 for (Music mp : mpTracks) if (mp.isPlaying()) mp.stop();
          		 if (mpDot.isPlaying()) mpDot.pause();
               }
    	else if( program_mode.equals("studio") || program_mode.equals("maze_editor")){  // отключение всех звуков
    		 for (Music mp : mpTracks) if (mp.isPlaying()) mp.stop();
    		 if (mpWin.isPlaying()) mpWin.stop();
             if (mpFail.isPlaying()) mpFail.stop();
             if (mpDot.isPlaying()) mpDot.pause();
    		} else if(program_mode.equals("game")){  // включение музыки
            // Music is off when the "last_music" preference is "0" or when pacman has died or won;
            // every playing track is stopped.
            if(game.prefs.get("last_music").equals("0") || game.pacman.isDied() || game.pacman.isWin()) {  // отключение музыки
                for (Music mp : mpTracks) if (mp.isPlaying()) mp.stop();
            } else if(!game.pacman.isDied() && !game.pacman.isWin()){
                int count = 0;
				for (Music mp : mpTracks) if (mp.isPlaying()) count++;
				if(count==0) {    // музыка не играет, надо начать проигрывать что-нибудь
					if(time_no_music==0) {
						time_no_music = System.nanoTime();
						Gdx.app.log("myLog","time_no_music set: "+time_no_music);
					}
					else if ((System.nanoTime() - time_no_music) / 1000000000L > 3){  // прошло 3 секунды тишины
						int new_track;
						// The very first track is drawn from tracks_start only.
						if(last_track_played==-1)  // первый трек
                            new_track = tracks_start[randInt(0,tracks_start.length-1)];
                        else if(tracks_change_strategy.equals("random")){
							new_track = randInt(1,MAX_TRACKS);
							int debug_counter=0;
							// With two or fewer tracks there would be no choice that avoids both
							// recent tracks, so the retry loop is skipped; otherwise it redraws up
							// to 100 times.
							if(MAX_TRACKS>2)
							while ((new_track==last_track_played || new_track== last_track_played_2) && debug_counter<100){
								new_track = randInt(1,MAX_TRACKS);
								debug_counter++;
							}

                        }
                        else if(last_track_played>0){
							Gdx.app.log("myLog","last_track_played: " + last_track_played);
							Gdx.app.log("myLog","count of possible tracks: " + tracks_allowed[last_track_played - 1].length);
							// Adaptive choice: after track 3, row index 2 gives {2,6,7,8,9}, and
							// the draw is repeated (up to 100 times) while it hits one of the last
							// two tracks.
							new_track = tracks_allowed[last_track_played - 1][randInt(0,tracks_allowed[last_track_played - 1].length-1)];
							// чтобы не повторялись два последних трека
							int debug_counter=0;
							while ((new_track==last_track_played || new_track== last_track_played_2)&& debug_counter<100){
								new_track = tracks_allowed[last_track_played - 1][randInt(0,tracks_allowed[last_track_played - 1].length-1)];
								debug_counter++;
                            }
						}else new_track = randInt(1,MAX_TRACKS);
						Gdx.app.log("myLog","new_track: " + new_track);
						// Shifts the history before playing, so the next choice avoids both this
						// track and the one before it.
						last_track_played_2 = last_track_played;
						last_track_played = new_track;
						// Track numbers are 1-based, so track n plays from list index n-1.
						mpTracks.get(new_track-1).play();
                        time_no_music=0;
                    }
				}
				else if(count >1){  // музыка играет две штуки одновременно
					// Two or more tracks playing at once is ended by stopping all of them; the
					// silence logic then picks a single new one.
					for (Music mp : mpTracks) if (mp.isPlaying()) mp.stop();
				}
            }
			// Uses the "last_sound_dot" preference: "1" keeps the dot loop running and starts it
			// at volume 0 when it is not already playing; any other value pauses it.
			if(game.prefs.get("last_sound_dot").equals("1")){
				if(!mpDot.isPlaying())
				{
					mpDot.setVolume(0);
				mpDot.play();
				}
			}
			else if(mpDot.isPlaying()) mpDot.pause();
            }
    }
    
    /**
     * Plays only when the "last_sound" preference is "1"; rewinding to 0 first makes a click
     * replay from the start even if the previous one has not finished.
     */
    public void click_sound(){
    	 if(game.prefs.get("last_sound").equals("1"))
 		{
    	     try{
    	    	mpClick.setPosition(0);
 				mpClick.play();
    	     }catch(Exception ignored){
    	     }
 		}
    }
     
    /**
     * Marks the session as a new random game, not a studio game, before starting it.
     */
    public void start_random(){
        game.random_game_new = true;
        game.studio_game_new = false;
    	click_sound();
    	game.StartGame();
    }



	/**
	 * The order matters: paused stops everything, and a pending schedule action takes the whole
	 * frame, so music and mode updates wait until it is handled.
	 */
	private void update(float delta){
        if(paused) return;
		if(schedule.equals("StartGame")){
			game.StartGame();
			return;
		}
        if(schedule.equals("show_ad")){
        	show_ad(false);
        	return;
        }
        // Music failures are swallowed, so the mode update below still runs.
        try {
            music_control();
        }catch(Exception ignored){

		}

    	// The first frame only switches mode, so the loading picture is drawn once before the
    	// blocking LoadResourcesFull call in the next frame.
    	if(program_mode.equals("loading")) {
			program_mode = "loading_2";
		}
		else if(program_mode.equals("loading_2")){
			LoadResourcesFull();  // long load, showing img "loading" at this time
			program_mode = "loading_3";
		}
    	else if(program_mode.equals("loading_3")){
   			// 2*1000*1000*1000 is 2,000,000,000, which still fits in an int, so the product does
   			// not overflow before the comparison with the long difference.
   			if((System.nanoTime() - time_start)>2*1000*1000*1000) {   // ждем 2 секунды,только потом стартовый экран
				program_mode = "start_screen";
   				click_sound();
   				// Ads are set up only once loading is done and the start screen appears.
   				adsController.InitAD();
   			}
   	    }
    	else if(program_mode.equals("start_screen")){

    		start_screen.update_start_screen();
    	}
   	    else if(program_mode.equals("studio")){
    		studio.update_studio();
   	     }
        else if(program_mode.equals("maze_editor")){
            studio.update_editor();
        }
        else if(program_mode.equals("maze_params")){
            studio.update_maze_params();
        }
        else if(program_mode.equals("settings")){
            start_screen.update_settings();
        }
        else if(program_mode.equals("game")){
            game.update(delta);
        }
		else if(program_mode.equals("win")){
			game.update_win();
		}
    }



    /**
     * Every back press clears monster_was_shown and plays the click. Back from "loading" exits the
     * app. From the cloud view inside the studio it returns to the local maze view. From maze
     * params it applies size changes and returns to the editor. From the editor it saves the maze
     * and goes to the studio. From the start screen it saves the level and raises the exit prompt.
     * From a game or win it returns to the start screen, saving normal levels first; from a studio
     * game it goes back to the studio.
     */
    public void back_pressed(){
		game.monster_was_shown = false;
		if(program_mode.equals("loading")) Gdx.app.exit();
    	else if(program_mode.equals("studio")){
    		if(studio.studio_mode_cloud) {
    			studio.studio_mode_cloud = false;
    			studio.studio_maze_id = studio.old_maze_idx;
    			studio.show_studio();
    		}
    		else{
    			Gdx.app.log("myLog","return from Studio");
				StartScreen();
			}
    	}
        else if(program_mode.equals("maze_params")){
            studio.process_maze_size_changes();
            program_mode = "maze_editor";
        }
    	else if(program_mode.equals("maze_editor")){
			studio.SaveUserMaze(studio.editor_maze_idx);
    		studio.show_studio();
    	}
        else if(program_mode.equals("settings")){
            Gdx.app.log("myLog","startscreen from settings");
            StartScreen();
        }
        else if(program_mode.equals("start_screen")){
            game.SaveLevel();
        	ask_exit = true;
        }
		else if(program_mode.equals("win")){
			game.SaveLevel();
			Gdx.app.log("myLog","startscreen from win");
			StartScreen();
		}
        else if(program_mode.equals("game")){
        	if(game.studio_game_new) studio.show_studio();
        	else if(game.random_game_new) StartScreen();
			else{
				game.SaveLevel();
				Gdx.app.log("myLog","startscreen from game back");
            	StartScreen();
			}
        }
    	click_sound();
    }

    @Override
    public boolean keyUp(int keycode) {
        // Reacts on key release, so one long press triggers a single back action.
        if(keycode == Input.Keys.BACK){
            back_pressed();
        }
        return false;
    }

    @Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
    	// Records which screen was active when the press began, so later handling can tell a touch
    	// that began on another screen.
    	mode_touch_down = program_mode;
    	studio.process_touch_down(screenX, screenY, pointer, button);
        prevX = screenX;
        prevY = screenY;
	    return false;
	}
    
    @Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
	       // определяем нажатия
    	studio.process_touch_up(screenX, screenY, pointer, button);
		// Only the release point is stored here; pause resets it to 0, 0.
		touchX = screenX;
		touchY = screenY;
	    return false;
	}
    
    @Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
    	// Drags go to both Studio and Game; each handler receives every drag regardless of the
    	// current program_mode.
    	studio.process_touch_dragged(screenX, screenY, pointer);
    	game.process_touch_dragged(screenX, screenY, pointer);
	    return false;
	}    
    
    @Override
	public boolean keyDown(int keycode) {
	    // Only D-pad keys have any effect, through setKey; returning false lets other processors
	    // see the key as well.
	    setKey(keycode);
	    return false;
	}
    
 	@Override
	public boolean keyTyped(char character) {
	    return false;
	}
 	
    @Override
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        return false;
    }



	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}



	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}  



}
