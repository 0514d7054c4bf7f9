/*
 * Runs a two-field falling-pair match game on an i-appli Canvas. init fetches the data file over
 * HTTP once into the scratchpad, decodes sounds and images from it through the gif_addr offset
 * table, then starts a thread on run. Each tick of at least 50 ms, run calls execute (keys and the
 * screen state machine in execMain), then sound (applies the effect and music requests queued by
 * playSound and playBGM), then display (dispMain draws the screen in iData[12]). Screens change
 * only by writing iData[13], which execute copies into iData[12] at the start of the next tick, so
 * logic and drawing see the same screen within a tick. During a match, loopGame steps each side
 * through p_mode, with comPuyo and thinkPuyo steering computer sides one small step per tick.
 */
import com.nttdocomo.ui.AudioPresenter;
import com.nttdocomo.ui.Canvas;
import com.nttdocomo.ui.Font;
import com.nttdocomo.ui.Graphics;
import com.nttdocomo.ui.Image;
import com.nttdocomo.ui.MediaListener;
import com.nttdocomo.ui.MediaSound;
import java.util.Random;
import com.nttdocomo.io.HttpConnection;
import com.nttdocomo.ui.Display;
import com.nttdocomo.ui.IApplication;
import com.nttdocomo.ui.MediaManager;
import com.nttdocomo.ui.MediaPresenter;
import com.nttdocomo.ui.PhoneSystem;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.io.Connector;
import java.io.OutputStream;
import com.nttdocomo.ui.MediaImage;

/**
 * Is both the drawn Canvas and the game thread's body, and listens for the end of its own audio.
 * Almost all state is shared between the logic and drawing methods: the iData slots and the
 * two-element per-side arrays, where index 0 is the left or first side and 1 the right or second
 * side.
 */
class Player extends Canvas implements Runnable, MediaListener {




/**
 * The whole data file, 204800 bytes read from scratchpad position 0. Sounds and images are decoded
 * as slices of it bounded by gif_addr, so it must stay alive for as long as loadImage can be
 * called.
 */
private byte[]       buffer;


private Font         F;


/**
 * Shared by getRndInt for the colour table, the demo opponent, task choice and computer rotation
 * allowances.
 */
private static Random        rnd;
/**
 * Effect channel, presenter 1. mediaAction recognises it by reference, so it must not be replaced
 * after init.
 */
private static AudioPresenter    se;
/**
 * Music channel, presenter 0. mediaAction restarts it on completion, which is what makes tracks
 * loop.
 */
private static AudioPresenter    bgm;
/**
 * Decoded sounds, indexed by the same numbers passed to playSound and playBGM; both channels draw
 * from this one array.
 */
private static MediaSound[]      snd;
/**
 * Consumed by sound(), which calls bgm.play() and clears it. Set by playBGM, by mediaAction when a
 * track ends, and by execute after a resume.
 */
private static boolean bPlayBGM    =  false;
/**
 * Consumed by sound(); honoured even when sound is switched off so a pause can still silence
 * music.
 */
private static boolean bStopBGM    =  false;
private static boolean bPlayVoice  =  false;
private static boolean bStopVoice  =  false;
/**
 * Not consumed by sound(); effect requests travel through iData[2] instead.
 */
private static boolean bPlaySE     =  false;
private static boolean bStopSE     =  false;
/**
 * Landscape two-player layout: picks keyList row 1 and makes every drawing method use the rotated
 * img_LR images.
 */
private static boolean bYoko = false;
/**
 * Time of the last in-play tick; case 17 uses it to work out how long the pause lasted.
 */
private long  pre_time;
private long  counter;
private long  game_ct;
private long  anim_ct; // アニメーション用カウンター
public boolean bClear;
private int   cursor;
private int   cursor_menu;
private int   toko_level;
private int   score;
private int r_Ct;
private int count;
private int e_arle_x;
private int e_cong_y;
private int e_car_y;
private int e_satan_md;
/**
 * Field (background) bounds: checkField picks the first row whose bound is at least the number it
 * is given, reading column 0 in single mode with the level and column 1 in versus with the stage.
 * Example: single level 35 fails 29 and passes 59, so field 1; stage 5 fails 4 and passes 7, also
 * field 1.
 */
private static final int[][] fieldTbl={

{29,  4 },  // 29個で Lv4
{59,  7 },
{89,  9 },
{99, 10},

};
// COM思考パラメータ
private static final int[][] ThinkTbl={

{      1, 0,  0,   0,  24,  18,   1,   1   },

{      1,38, 40,  10,  48,  30,   0,   1   },

{      4,26, 22,  10,  30,  30,   1,   1   },

{      6,14, 20,   8,  54,  48,   1,   0   },
{      8,14, 10,   8,  36,  18,   1,   0   },
{     10,10,  8,   8,  36,  18,   1,   1   },
{     15, 4,  0,   8,  36,  24,   1,   1   },
{     20, 0,  0,   5,  24,  18,   1,   1   },
{     25, 4,  0,   5,  24,  18,   1,   1   },
{     30, 0,  0,   0,  24,  18,   1,   1   },
{     50, 0,  0,   0,  30,  24,   1,   1   },

};
/**
 * Chain bonus indexed by chain count; checkPuyo reads only column 0. The 25 rows cover chains up
 * to 24.
 */
private static final int[][] PChBonusTbl={

{0,0}, {4,4}, {20,20}, {24,24}, {32,32}, {48,48}, 
{96,96}, {160,160}, {240,240}, {320,320}, {480,480}, {600,600},
{700,700}, {800,800}, {900,900}, {999,999}, {999,999}, {999,999},
{999,999}, {999,999}, {999,999}, {999,999}, {999,999}, {999,999},
{999,999},

};
/**
 * Colour bonus indexed by how many distinct colours were erased in one step; checkPuyo can only
 * produce 1 to 5.
 */
private static final int[] PMtBonusTbl={0,0,2,4,8,16,16,16};


/**
 * Ticks per one-row drop, indexed by flevel (level minus 1, 0 to 99). A value of 0 lets the pair
 * drop on every tick.
 */
private static final int[] LvSpeedTbl={

20,20,19,19,18,18,14,14,11,11,
18,18,16,16,14,14,12,12,10,10,
11,11,10,10,8,8,7,7,6,6,
10,10,9,9,8,8,7,7,6,6,
9,9,7,7,6,6,5,5,5,5,
7,7,6,6,5,5,5,5,4,4,
6,6,5,5,5,5,5,5,3,3,
5,5,4,4,3,3,2,2,1,1,
5,5,3,3,2,2,1,1,0,0,
3,3,2,2,1,1,0,0,0,0,

};
/**
 * Numerator and denominator pairs that shrink the 120-point divisor converting chain points into
 * sent garbage once a versus match has run long; checkPuyo steps through one row per 8 seconds.
 */
private static final int[][] PuyoMarginTbl={

{24,32},{24,32},{16,32},{16,32},{12,32},{12,32},{8,32},{8,32},{6,32},{6,32},
{4,32},{4,32},{3,32},{2,32},{2,32},{2,32},{3,64},{1,32},{1,32},{1,32},{3,128},{3,128},{1,64},{1,64},
{3,256},{3,256},{1,128}

};
/**
 * Start offsets of the slices in buffer: entry i+1 is entry i plus the size of slice i. Sounds use
 * entries 2 to 39 and image n uses entries n+39 to n+40.
 */
public  static int[] gif_addr;
/**
 * Garbage units per preview icon, largest first; updateOjama greedily fills six icons from it, and
 * the trailing 0 ends the search.
 */
private static final int[] PYRate={720,360,180,30,6,1,0};








private final int sp_kbsize = 200;


	/*********************/
	/* 定数・変数群 */
	/***********************/
private int []iData = new int[44];


/**
 * Image cache indexed by image number; an entry is null until loadImage fills it and again after
 * releaseImage.
 */
private Image []img = new Image[197];
/**
 * Snapshot of each side's final field, made at the decision so paintResult can slide it without
 * touching p_buf.
 */
private Image []imgField = new Image[2];
/**
 * Rotated copies for the landscape layout: [0] turned right for side 0, [1] turned left for side
 * 1, indexed by the slot number the drawing code uses.
 */
private Image [][]img_LR = new Image[2][57];
private Image []imgField_LR = new Image[2];
/**
 * For each landscape slot, -1 means rotate img of the same number, and any other value names the
 * image to rotate into that slot.
 */
private int []img_LR_tbl = new int[]{
        -1,-1,-1,-1,-1,-1,6,7,-1,-1,
        -1,-1,-1,-1,-1,-1,-1,-1,-1,-1,
        -1,-1,-1,-1,-1,-1,-1,-1,-1,-1,
        -1,-1,-1,-1,-1,-1,-1,-1,-1,-1,
        -1,-1,-1,-1,-1,-1,86,97,168,47,
        48,49,51,52,53,54,79};
/**
 * Effect priority indexed by sound number; sound() replaces a playing effect only when the new
 * value is not larger. Example: 13 (207) while 12 (222) plays replaces it, but 13 while 20 (80)
 * plays is dropped.
 */
private int[] se_prio_tbl = new int[] {
	  0,0,0,0,0,0,0,0,0,70
	  ,220,221,222
	  ,207,206,205,204,203,202,201,80
	  ,260,251,250,220
	  ,81,107,106,105,104,103,102,101,83,82
	  ,111,112
};
/**
 * Images loaded once in init and never released; the progress bar counts them with the sounds.
 */
private int []basic_img_tbl = new int[]{
	0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,
	24,25,26,27,28,29,30,31,32,33,34,35,36,37,38,39,40,41,42,43,44,45,46,86,98,100,
	106,107,169,170,171,172,173,174,184};
/**
 * Shown only during init, released once loading ends.
 */
private int []first_img_tbl = new int[]{ 99,105 };
/**
 * Loaded by screen 0 and released when leaving the title for the menu or demo.
 */
private int []title_img_tbl = new int[]{ 102,101,103,104 };
/**
 * Loaded on entry to the menu and released when a menu item starts.
 */
private int []menu_img_tbl = new int[]{ 108,109,110,111,112,113,114,115,116,117 };
/**
 * Loaded for the single-field modes, released by leaveGame.
 */
private int []toko_img_tbl = new int[]{ 83,84,85,161,162,163,164,165 };
/**
 * Loaded for the story, demo and title demo matches, released by leaveGame.
 */
private int []hitori_img_tbl = new int[]{ 136,137,87,88,89,90,91,92,93,94,95,96 };
/**
 * Loaded in addition to toko_img_tbl when the task variant (iData[26]) starts.
 */
private int []task_img_tbl = new int[]{
	161,162,163,164,165,138,139,140,141,142,143,144,145,146,151,152,153,
	154,155,156,157,158,159,160,125};
/**
 * Loaded for the two-player mode, released by leaveGame.
 */
private int []futari_img_tbl = new int[]{ 97,166,167,168 };
/**
 * Loaded by screen 26 and released when screen 0 runs again.
 */
private int []ending_img_tbl = new int[]{ 185,186,187,188,189,190,191,192,193,194,195,196 };
/**
 * One image set per field number; checkField swaps rows as the field changes, and leaveGame
 * releases the current row.
 */
private int [][]bg_img_tbl = new int[][]{
	{ 47,48,49,50,51,52,53,54,147,79 }
	,{ 55,56,57,58,59,60,61,62,148,80 }
	,{ 63,64,65,66,67,68,69,70,149,81 }
	,{ 71,72,73,74,75,76,77,78,150,82 }};
/**
 * Loaded on entering the option screen, released when the menu or a mode starts.
 */
private int []opt_img_tbl = new int[]{ 175,176,177,178,179,180,181,182,183 };
/**
 * Loaded when ranking is chosen in the options.
 */
private int []ranking_img_tbl = new int[]{
	118,119,120,121,122,123,124,126,127,128,129,130,131,125,132,133,134,135};
/**
 * True only while saveHiScore is writing.
 */
public boolean bSave = false;
/**
 * Asks paintGame to redraw the task panel once; set when a task is chosen or met and at match
 * start.
 */
public boolean bTask = false;


/**
 * 0 means one field (single and task), 1 means two fields (story, demo and two-player).
 */
private int g_mode = 1;
/**
 * Per-side stage in loopGame: 0 steering, 1 falling, 2 settle pause, 3 erase check, 4 lost.
 */
private int []p_mode = new int[2];
/**
 * [table][rank] with tables 0 single, 1 story, 2 task, ranks sorted by score, highest first;
 * stored in the scratchpad by saveHiScore.
 */
private int [][]hi_score = new int[3][5];
private int [][]hi_chain = new int[3][5];
private int [][]hi_st_lv = new int[3][5];
/**
 * Ticks per drop, taken from LvSpeedTbl at flevel.
 */
private int []speed = new int[2];
/**
 * Ticks since the last drop; loopGame holds it at speed while the pair is blocked, which is what
 * lets checkLand run the lock delay.
 */
private int []ftime = new int[]{0,0};
/**
 * Rotation key latch: 1 while a rotate key is still held, so one press rotates once.
 */
private int []krt=new int[2];
/**
 * Horizontal auto-repeat counter; ctlPuyo moves at 0 and 6.
 */
private int []kct = new int[2];
private int []chain = new int[2];
private int []level=level = new int[2];
/**
 * Index into LvSpeedTbl, kept between 0 and 99.
 */
private int []flevel = new int[2];
/**
 * Cells left to erase before the next level in single mode; starts at 30 and erasePuyo counts it
 * down.
 */
private int []lv_cnt=lv_cnt = new int[2];
/**
 * Total cells erased by the side, shown on the single-mode panel.
 */
private int []puyo_ct=puyo_ct = new int[2];
/**
 * Wins per side in the two-player mode; paintScore shows them as stars.
 */
private int []hoshi = new int[2];
private int []star1 = new int[2];
private int []star5 = new int[2];


/**
 * Field per side, [column 0-5][row 0-16]. Rows 0 to 4 are above the screen and rows 5 to 16 are
 * shown. Values: 0 empty, 1-5 colours, 6 garbage, 7 marked for erasing, 8 about to vanish.
 */
private byte [][][]p_buf=p_buf = new byte[2][6][17];
/**
 * Work marks: 1 flags cells that landed or moved and must be checked, 2 flags cells already
 * visited by a flood fill.
 */
private byte [][][]c_buf=c_buf = new byte[2][6][17];
/**
 * What is on screen for the 12 shown rows; drawing redraws a cell only when it differs from p_buf,
 * and -1 or 0 force a redraw.
 */
private byte [][][]d_buf = new byte[2][6][12];
/**
 * Original value of cells marked 7 or 8, so the flashing and vanishing images can show the right
 * colour.
 */
private byte [][][]l_buf = new byte[2][6][17];
/**
 * Join marks: the colour of a same-colour link to the right (jx) or below (jy) of a cell, drawn as
 * connectors.
 */
private byte [][][]jx_buf=jx_buf = new byte[2][6][17],jy_buf = new byte[2][6][17];
/**
 * True once thinkPuyo has finished and the computer side is moving the pair towards to_x and to_r.
 */
private boolean []decide=decide = new boolean[2];
/**
 * Set by comPuyo once rotation and column match; from then on the pair is pushed down one row per
 * tick.
 */
private boolean []bDown = new boolean[2];
/**
 * Landing row per column for the computer: the row above the highest filled shown cell, or 16 for
 * an empty column.
 */
private int [][]land_y=land_y = new int[2][6];
/**
 * Target column for the axis cell.
 */
private int []to_x=to_x = new int[2];
private int []to_r=to_r = new int[2];
private int []thinkNo=thinkNo = new int[2];
	// 0 … 初期化
	// 1～6 … 各列の評価
	// 7 … 回転位置・左右位置の決定
	// 8 … 待ち時間
	// 9 … 行動決定
private int []thinkMd=thinkMd = new int[2];
/**
 * Delay ticks before the next computer step, from ThinkTbl columns 1 to 3, times 2/3.
 */
private int []thinkTime=thinkTime = new int[2];
/**
 * Best score found so far in thinkPuyo steps 1 to 6, with its column gdX, row offset gdY and
 * chosen cell gdPuyo.
 */
private int []gdPt = new int[2];
private int []gdX=gdX = new int[2];
private int []gdY=gdY = new int[2];
private int []gdPuyo=gdPuyo = new int[2];
/**
 * Lock delay: 0 while airborne, 6 on touching down, and the pair locks once it falls to 1.
 */
private int []land_ct=land_ct = new int[2];
/**
 * Rotations the computer may still make for this pair, 3 to 6 drawn at each planning start.
 */
private int []com_rot_allow=com_rot_allow = new int[2];
/**
 * Whether the last checkPuyo erased anything; chooses between another fall and ending the turn.
 */
private boolean []checked=checked = new boolean[2];
/**
 * Repaint flags read and cleared by paintGame: next pieces, garbage preview, all-clear shown and
 * all-clear image drawn.
 */
private boolean []bNext=bNext = new boolean[2];
private boolean []bOjama=bOjama = new boolean[2];
private boolean []bAllcl=bAllcl = new boolean[2];
private boolean []bAlldr=bAlldr = new boolean[2];
/**
 * Settle and erase delay counter; -1 means the delay has not started yet.
 */
private int []wait=wait = new int[2];
	//------------------------------------------------------------------
	// 各プレイヤー別
	//------------------------------------------------------------------
private int []pb_x=pb_x = new int[2];
/**
 * Axis cell row; a new pair starts at 4, just above the shown rows.
 */
private int []pb_y=pb_y = new int[2];


/**
 * Rotation of the child cell around the axis: 0 above, 1 right, 2 below, 3 left.
 */
private int []pb_r=pb_r = new int[2];
/**
 * Set by adjustRot when walls block both sides, so a second press flips the pair by two steps.
 */
private int []pb_rb=pb_rb = new int[2];
// x/y offset of the second piece for each rotation state (up, right, down, left)
private int []p_rx={0,1,0,-1};
/**
 * Together with p_rx, gives the child offset for each pb_r value; loopGame and setPuyo compute p2
 * from them.
 */
private int []p_ry={-1,0,1,0};
/**
 * Child cell position, always pb plus the p_rx/p_ry offset after loopGame updates it.
 */
private int []p2_x=p2_x = new int[2];
private int []p2_y=p2_y = new int[2];
/**
 * Positions last drawn by paintGame. ctlPuyo and comPuyo move only when these match the logical
 * ones, so the pair never moves faster than it is drawn.
 */
private int []pb_drx=pb_drx = new int[2];
private int []pb_dry=pb_dry = new int[2];
private int []p2_drx=p2_drx = new int[2];
private int []p2_dry=p2_dry = new int[2];


/**
 * Colours of the falling pair: [0] axis, [1] child.
 */
private int [][]p_kind=p_kind = new int[2][2];
/**
 * Next pair and the one after it; setPuyo shifts them forward.
 */
private int [][]p_next=p_next = new int[2][2];
private int [][]p_wnext=p_wnext = new int[2][2];
/**
 * Read position in nextTbl, wraps at 64.
 */
private int []p_adr=p_adr = new int[2];
/**
 * Fallback colour cycling from 1 to pcl_num, used when a table colour is above pcl_num.
 */
private int []p_cnt=p_cnt = new int[2];
/**
 * Touchdowns of the current pair; the fifth one locks it at once.
 */
private int []pf_cnt=pf_cnt = new int[2];
/**
 * Side identities: 0 the player, and for the second side the stage or opponent number used as the
 * ThinkTbl row and talk index.
 */
private int []pl_id=pl_id = new int[]{ 0,1 };
/**
 * 64 random pairs with colours 1-5, made once per match. Both sides read it through their own
 * p_adr, so they get the same sequence.
 */
private int [][]nextTbl=nextTbl = new int[64][2];



/**
 * True once garbage has dropped this turn, so the re-check after it does not drop more; cleared
 * when a new pair spawns.
 */
private boolean []oj_done=oj_done = new boolean[2];
/**
 * Chain points not yet converted into garbage; checkPuyo keeps the remainder.
 */
private int []oj_score=oj_score = new int[2];
/**
 * Position in oj_pri where the next garbage cell goes.
 */
private int []oj_x=oj_x = new int[2];
/**
 * Column order for dropping garbage, spreading it before stacking.
 */
private int []oj_pri=oj_pri = new int[]{ 0,3,2,5,1,4 };
/**
 * Garbage waiting to fall on this side; chains first cancel it, then send the rest to the other
 * side.
 */
private int []oj_stock=oj_stock = new int[2];
/**
 * Icon level (0 none, 1-6) for each of the six preview slots, from updateOjama.
 */
private int [][]oj_drbuf=oj_drbuf = new int[2][6];
private int voice_no = 26;
/**
 * Key masks used by ctlPuyo: [0] rotates clockwise, [1] rotates back, [2] drops, [3] moves left,
 * [4] moves right. For layout 0, side 0 these are select, up, down, left and right.
 */
private int [][]kMap=kMap = new int[2][5];
private int [][]item_ranking = new int[][]{{ 111,129,128,124,127 },{ 112,123,128,124,127 },{ 114,123,128,130,125 }};
/**
 * Maps the ranking mode shown in options to a high-score table: 0 to story, 1 to single, 2 to
 * task.
 */
private int []rmode = new int[]{ 1,0,2 };
// key codes for left, right, down, up and rotate in each control layout
private int [][][] keyList = new int[][][]{
	{
			{ 1048576, 131072, 524288, 65536, 262144 }
			, { 32, 4, 256, 16, 64 }
	},
	{
			{ 16, 1, 1024, 2, 128 }
			, { 64, 4, 2048, 512, 8 }
	}
};


/**
 * Talk lines per stage, indexed by pl_id[1]-1. The first character says who speaks ('0' left, '1'
 * right, 'C' a centred caption), the text starts at index 2 and '/' splits it into two lines.
 */
private final String [][]stSerifCom = new String[][]{
        {"C:STAGE 1","1:ふー。お茶がうまい/のう････","0:あーっ！ キミは････/","1:ほう。わしのことを/知っているとは",
    	"1:若いのになかなか/感心な奴よ。","0:いつも最初に出てくる/ザコ敵の人だー。","1:ぐっ。こざかしいわ！/ぷよぷよで勝負だ！"}
        ,{"C:STAGE 2","0:あっ、ドラコだー。/やっほー。","1:アルル。ついに決着を/つける時が来たようね",
    	"0:何の？/美少女コンテスト？","1:それもあるけど････/","1:とりあえずぷよぷよ/勝負よ！"}
        ,{"C:STAGE 3","1:らら〜♪/おひさしぶり〜♪","0:うっ。/またこいつか････","1:わたしのうたを/きいていくか〜♪","1:それともぷよぷよの/どちらかですわ〜♪",
    	"0:････ぷよぷよにする･･/"}
        ,{"C:STAGE 4","0:すけとうだら････/こんなのもいたなあ","1:こんなのとはなんだ！/ＭＪばりのオレさまに","0:これで意外と人気ある/からわからないよね","1:おどってくか？/それともぷよぷよか？",
    	"0:･･････ぷよぷよ･･。/こんなんばっかり････"}
        ,{"C:STAGE 5","1:おいっす！/","0:？/････おいっす。","1:元気ないなぁ〜/おいっす！","0:おいっす！/","1:さあ今日も元気に/いってみよ〜！"}
        ,{"C:STAGE 6","1:ここは通さんゾウ！/","1:通りたかったら/ぷよぷよ勝負だゾウ！","0:別にそんな通りたか/ないんだけど････","1:む。なら帰る前にひと/勝負するんだゾウ！",
    	"0:しょうがないなあ････/勝負してあげるゾウ。","0:あ。/伝染っちゃった････"}
        ,{"C:STAGE 7","0:来たなー。/ヘンタイ魔導師","1:ヘンタイとはなんだ！/","1:オレは単にお前の魔力/が欲しいだけだ！","0:それがなんか/気持ち悪いんだよねー",
    	"1:えーい。こうなったら/力ずくでオレの物だ！","0:やっぱヘンタイだ/こいつ････"}
        ,{"C:STAGE 8","1:ウモーッ！/","0:わ。/びっくりした。","1:ルルーさまの邪魔する/奴は許さんっ！","0:邪魔なんてしたこと/ないんだけどなあ････",
    	"1:問答無用！　ここで/お前を倒してやるっ！"}
        ,{"C:STAGE 9","1:やっときたわね。でも/この先は通さないわよ","0:あいかわらず高飛車な/奴だなあ････","1:ここで帰れば見逃して/あげない事もないわ。","0:そう言われると通りた/くなるんだよね。",
    	"1:そう。なら････実力で/納得させるまでよ！"}
        ,{"C:FINAL STAGE","1:ふははははは！/よくきたなアルル！","0:やっぱりキミか････/こりないねえ････","1:ここまでたどりついた/実力。ほめてやろう！","0:ほめられてもなあ････/もうここも飽きたし",
    	"0:はやいとこ勝負して/うちに帰ろうっと。","1:相変わらずつれないな/アルルよ！いざ勝負！"}
};
/**
 * Maps a task target number to a digit image offset; only the values used in task_list have
 * meaningful entries.
 */
private int []img_tnum = new int[]{ 0,0,0,1,2,3,4,5,6,0,7,0,8 };
/**
 * Tasks as {kind, target}: kind 0 asks for a chain of at least target, kind 1 at least target
 * cells in one step, kind 2 at least target colours in one step.
 */
private int [][]task_list = new int[][]{{ 0,2 },{ 0,3 },{ 0,4 },{ 0,5 },{ 0,6 },{ 0,7 },{ 1,5 },{ 1,6 },{
1,7 },{ 1,8 },{ 1,10 },{ 1,12 },{ 2,2 },{ 2,3 }};
/**
 * Seconds of time added when a task is met, [task][level-1 capped at 15]. A 0 means the task is
 * never offered at that level.
 */
private int [][]TaskBonusTbl = new int[][]{
	{ 30,30,28,26,24,24,22,22,20,18,16,14,12,10,0,0 }
	,{ 0,0,36,32,30,28,26,25,24,23,22,21,20,18,16,15 }
	,{ 0,0,0,0,0,48,44,42,40,38,36,33,30,28,26,24 }
	,{ 0,0,0,0,0,0,0,0,54,50,46,42,38,35,32,30 }
	,{ 0,0,0,0,0,0,0,0,0,0,0,64,60,54,48,38 }
	,{ 0,0,0,0,0,0,0,0,0,0,0,0,0,72,62,48 }
	,{ 25,25,20,20,18,18,16,14,12,10,0,0,0,0,0,0 }
	,{ 30,30,28,26,24,22,20,19,18,17,16,15,15,0,0,0 }
	,{ 0,0,0,36,34,32,30,28,26,24,22,20,19,18,17,15 }
	,{ 0,0,0,0,0,0,36,34,32,30,28,26,24,22,20,18 }
	,{ 0,0,0,0,0,0,0,0,40,36,34,32,30,28,25,22 }
	,{ 0,0,0,0,0,0,0,0,0,0,0,48,42,36,32,28 }
	,{ 0,0,0,50,48,45,42,40,38,35,32,30,28,25,22,20 }
	,{ 0,0,0,0,0,0,0,64,60,57,54,50,47,43,40,35 }};
/**
 * G is the Canvas's own Graphics; every drawing call goes through it between lock and unlock.
 */
Player(){
	G = getGraphics();
	rnd = new Random();
}




	
	
	
	
	/**
	 * When a music track ends it is flagged to play again, so tracks loop, except track 21. When
	 * an effect ends, iData[3] becomes -1 so any priority may play next.
	 */
	public void mediaAction(MediaPresenter presenter, int type, int param) {
		if(presenter == bgm){
			if(type == AudioPresenter.AUDIO_COMPLETE && iData[7] != 21) bPlayBGM = true;
		}else if(presenter == se){
			if(type == AudioPresenter.AUDIO_COMPLETE) iData[3] = -1;
		}
	}
	/**
	 * Minimum tick length in milliseconds; the whole game's timing, such as 200 ticks on the
	 * title, counts in these ticks.
	 */
	private static int loop_time = 50;	//1 loop/50ms\u66f4\u65b0
	/**
	 * Polls the clock continuously and runs one tick once 50 ms have passed since the last; the
	 * order logic, sound, drawing lets a screen change made in execMain be drawn in the same tick.
	 */
	public void run() {
		
		long time1 = System.currentTimeMillis();
		long time2;
		while(true){
			time2 = System.currentTimeMillis();
			
			if(time2 - time1 >= loop_time){
				time1 = time2;
				execute();
				sound();
				display();
			}
		}
	}
	
	/**
	 * Input is read once per tick: iData[10] keeps last tick's keys so iData[9] holds only keys
	 * pressed this tick. Example: 0x20000 held, then 0x20000|0x100000 gives iData[9] = 0x100000.
	 */
	public void execute() {
		//\u30de\u30eb\u30c1\u30ad\u30fc\u5165\u529b
		iData[8] = this.getKeypadState();
		iData[9] = (~iData[10]) & iData[8];
		iData[10] = iData[8];

		//\u5fa9\u5e30\u6642\u306e\u51e6\u7406
		if(iData[42] > 0){
			// After resume() the display attribute is restored and the next full paint forced. In
			// play, pause or the waiting screen the music stops and screen 21 waits for a key;
			// elsewhere, except the result screens, the music restarts.
			PhoneSystem.setAttribute(0, 1);
			bFirst = true;
			if(iData[12] == 15 || iData[12] == 22 || iData[12] == 21){
				bStopBGM = true;
				iData[13] = 21;
			}else if(iData[1] > 0){
				if(iData[12] != 19 && iData[12] != 18) bPlayBGM = true;
			}
			iData[3] = -1;
			iData[42] = 0;
		}
		
		// The only place the current screen changes; every other method writes iData[13] and the
		// change takes effect next tick.
		if(iData[12] != iData[13]){
			iData[12] = iData[13];
		}
		
		execMain();
	}

	// Keys as getKeypadState() bits: UP 0x20000, DOWN 0x80000, LEFT 0x10000, RIGHT 0x40000,
	// SELECT 0x100000, SOFT1 0x200000, SOFT2 0x400000.
	// Music picked from the numbers left: 1 menu, 2 talk, 7 ending. Effects: 24 cursor, 23 decide.
	public void execMain() {
		// Each case handles one screen number in iData[12]; cases that end by setting iData[13] to
		// themselves or a following number are one-tick setup steps.
		int key = iData[9];
		switch(iData[12]){
		// Screens 0, 1, 2, 5 and 26 are not drawn: they release what the screen before drew.
		case 0:	// 起動・タイトルへ
			// Releases whatever a previous match or the ending left loaded before building the
			// title.
			leaveGame();
			releaseImagebyTable(ending_img_tbl);
			// All three high-score tables are re-read from the scratchpad on each return to the
			// title.
			for(int i = 0; i < 3; i++) loadHiScore(i);
			loadImagebyTable(title_img_tbl);
			playBGM(0);
			count = 0;
			iData[13] = 3;
			break;
		case 3:	// タイトル
			// 200 ticks of 50 ms, about 10 seconds, without a key start the demo.
			count++;
			if(key != 0){ playSound(23); iData[13] = 5; }
			else if(count > 200) iData[13] = 1;
			break;
		case 1:	// デモ開始
			releaseImagebyTable(title_img_tbl);
			loadImagebyTable(hitori_img_tbl);
			bDemo = true;
			g_mode = 1; iData[25] = 0; iData[26] = 0;
			// The demo picks a random opponent from 1 to 10, which also selects its ThinkTbl row
			// and field.
			pl_id[0] = 0; pl_id[1] = 1 + getRndInt(10);
			initGame();
			iData[13] = 13;
			break;
		case 2:	// メニュー項目 iData[14] の開始
			releaseImagebyTable(menu_img_tbl);
			releaseImagebyTable(opt_img_tbl);
			releaseImagebyTable(ranking_img_tbl);
			score = 0; max_chain = 0; puyo_ct[0] = 0;
			// Menu item 3 is the task variant of the single mode; iData[26] switches on its timer
			// and tasks.
			iData[26] = iData[14] == 3 ? 1 : 0;
			if(iData[14] == 0){	// ストーリー
				loadImagebyTable(hitori_img_tbl);
				g_mode = 1; iData[25] = 0; pl_id[1] = 1;
				toStage();
			}else if(iData[14] == 2){	// ２人用
				loadImagebyTable(futari_img_tbl);
				bYoko = iData[17] == 1;
				g_mode = 1; iData[25] = 1;
				hoshi[0] = hoshi[1] = 0;
				initGame();
				if(bYoko) makeImageLR();
				iData[13] = 13;
			}else{	// とことん・タスク
				loadImagebyTable(toko_img_tbl);
				g_mode = 0; level[0] = 1;
				initGame();
				if(iData[26] > 0){ loadImagebyTable(task_img_tbl); iData[13] = 13; }
				else iData[13] = 9;
			}
			break;
		case 5:	// メニューへ
			releaseImagebyTable(title_img_tbl);
			releaseImagebyTable(opt_img_tbl);
			releaseImagebyTable(ranking_img_tbl);
			leaveGame();
			loadImagebyTable(menu_img_tbl);
			playBGM(1);
			iData[13] = 6;
			break;
		case 6:	// メニュー
			// Scroll offset for the 64-pixel menu tile, wrapping from 63 to 0.
			iData[34] = (iData[34] + 1) & 63;
			// Adding 4 modulo 5 moves up with wrap-around: item 0 goes to 4.
			if((key & 0x20000) != 0){ iData[14] = (iData[14] + 4) % 5; playSound(24); }
			else if((key & 0x80000) != 0){ iData[14] = (iData[14] + 1) % 5; playSound(24); }
			else if((key & 0x100000) != 0){
				playSound(23);
				// Item 2 first asks for the layout, item 4 opens options; the rest start at once
				// through screen 2.
				if(iData[14] == 2){ iData[17] = 0; iData[13] = 11; }
				else if(iData[14] == 4){ loadImagebyTable(opt_img_tbl); iData[18] = 0; iData[13] = 24; }
				else iData[13] = 2;
			}
			break;
		case 7:	// 会話
			iData[13] = 8;
			/*FALLTHROUGH*/
		case 8:
		{
			// serifCt reveals one more character per tick; it starts at 2 because the first two
			// characters are the speaker prefix.
			String ss = stSerifCom[pl_id[1]-1][serifNo];
			if(serifCt < ss.length()) serifCt++;
			// Select first completes the current line, then moves to the next line, and after the
			// last line starts the match.
			if((key & 0x100000) != 0){
				if(serifCt < ss.length()) serifCt = ss.length();
				else if(serifNo + 1 < stSerifCom[pl_id[1]-1].length){ serifNo++; serifCt = 2; }
				else iData[13] = 13;
			}
			break;
		}
		case 9:	// とことんレベル選択
			iData[13] = 10;
			/*FALLTHROUGH*/
		case 10:
			if((key & 0x20000) != 0){ iData[16] = (iData[16] + 2) % 3; playSound(24); }
			else if((key & 0x80000) != 0){ iData[16] = (iData[16] + 1) % 3; playSound(24); }
			else if((key & 0x100000) != 0){
				playSound(23);
				toko_level = iData[16];
				// The three choices map to starting levels 1, 5 and 10.
				level[0] = toko_level == 0 ? 1 : toko_level * 5;
				initGame();
				iData[13] = 13;
			}else if((key & 0x400000) != 0) iData[13] = 5;
			break;
		case 11:	// ２人用選択
			iData[13] = 12;
			/*FALLTHROUGH*/
		case 12:
			// 0xa0000 is up or down, toggling between the portrait and landscape layouts.
			if((key & 0xa0000) != 0){ iData[17] = 1 - iData[17]; playSound(24); }
			else if((key & 0x100000) != 0){ playSound(23); iData[13] = 2; }
			else if((key & 0x400000) != 0) iData[13] = 5;
			break;
		case 13:	// 対戦開始
			playBGM(iData[39]);
			// Base time for the task timer; loopGame derives the remaining time from it.
			limit_now = System.currentTimeMillis();
			iData[13] = bDemo ? 16 : 15;
			break;
		case 15:	// ゲーム中
			pre_time = System.currentTimeMillis();
			// Soft key 1 pauses before this tick's game step runs.
			if((key & 0x200000) != 0){ stopBGM(); iData[13] = 22; break; }
			loopGame(0);
			// game_ct counts versus ticks; checkPuyo turns it into seconds to shrink the garbage
			// divisor.
			if(g_mode == 1){ loopGame(1); game_ct++; }
			break;
		case 16:	// デモ
			loopGame(0); loopGame(1); game_ct++;
			// Any key ends the demo, and so does a decision, which loopGame signals by setting
			// iData[13] to 18.
			if(key != 0 || iData[13] == 18){ bDemo = false; iData[13] = 0; }
			break;
		case 17:	// 再開
			// Moving the base forward by the paused time keeps the task timer from running during
			// a pause.
			limit_now += System.currentTimeMillis() - pre_time;
			// Clearing the drawn state makes the next paint redraw both fields, next pieces and
			// garbage previews in full.
			for(int p = 0; p < 2; p++){ clearDrawbuf(p); bNext[p] = true; bOjama[p] = true; }
			playBGM(iData[39]);
			iData[13] = 15;
			break;
		case 18:	// 決着
			playBGM(21);
			// missF is the side that lost, so 1-missF gets the win.
			if(g_mode == 1 && iData[25] > 0) hoshi[1-missF]++;
			for(int p = 0; p < 1 + g_mode; p++) makeFieldImage(p);
			// r_Ct counts the 12 shown rows for the sinking animation of the losing field.
			r_Ct = 12; count = 0; bFirst = true;
			iData[13] = 19;
			break;
		case 19:	// 結果
			count = (count + 1) % 20;
			// Keys are ignored for 13 ticks while the animation runs down to -1.
			if(r_Ct >= 0){ r_Ct--; break; }
			if(g_mode == 1 && iData[25] > 0){
				if((key & 0x100000) != 0){ initGame(); iData[13] = 13; }
				else if((key & 0x400000) != 0) iData[13] = 5;
			}else if((key & 0x100000) != 0){
				// Single saves to table 0 and task to table 2; the story table is written only
				// when the player lost (missF 0).
				if(g_mode == 0) updateHiScore(iData[26] > 0 ? 2 : 0);
				else if(missF == 0) updateHiScore(1);
				// A story win advances to the next stage, and winning stage 10 leads to the
				// ending.
				if(g_mode == 1 && missF == 1){
					if(pl_id[1] < 10){ pl_id[1]++; toStage(); }
					else iData[13] = 26;
				}else iData[13] = 5;
			}
			break;
		case 21:	// 中断からの復帰
			if(key != 0) iData[13] = 17;
			break;
		case 22:	// ポーズ
			// 0x300000 is select or soft key 1.
			if((key & 0x300000) != 0) iData[13] = 17;
			break;
		case 24:	// オプション
			if((key & 0x20000) != 0){ iData[18] = (iData[18] + 2) % 3; playSound(24); }
			else if((key & 0x80000) != 0){ iData[18] = (iData[18] + 1) % 3; playSound(24); }
			else if((key & 0x50000) != 0 && iData[18] == 1){
				if((key & 0x10000) != 0) stopBGM();
				iData[1] = (key & 0x10000) != 0 ? 0 : 1;
				try{
					OutputStream out = Connector.openOutputStream("scratchpad:///0;pos=1");
					out.write(iData[1]);
					out.close();
				}catch(Exception e){}
				playBGM(1);
			}else if((key & 0x50000) != 0 && iData[18] == 2){
				// Cycles the ranking mode 0-2; left steps back by adding 2 modulo 3.
				iData[36] = (iData[36] + ((key & 0x10000) != 0 ? 2 : 1)) % 3;
			}else if((key & 0x100000) != 0 && iData[18] == 2){
				playSound(23);
				loadImagebyTable(ranking_img_tbl);
				iData[38] = 0;
				iData[13] = 30;
			}else if(((key & 0x100000) != 0 && iData[18] == 0) || (key & 0x400000) != 0){
				iData[13] = 6;
			}
			break;
		case 26:	// エンディングへ
			leaveGame();
			loadImagebyTable(ending_img_tbl);
			// Start positions for the ending: the vehicle above the screen, a figure off the right
			// edge and the caption above the top.
			e_satan_md = 0; e_car_y = -40; e_arle_x = 240; e_cong_y = -30; count = 0;
			playBGM(7);
			iData[13] = 27;
			break;
		case 27:	// エンディング
			count++;
			// The stages run in order: the vehicle falls until y 113, four 30-tick steps of
			// e_satan_md, then the caption slides in; only then does select save and return.
			if(e_arle_x > 150) e_arle_x -= 2;
			if(e_satan_md == 0){
				e_car_y += 4;
				if(e_car_y >= 113){ e_car_y = 113; e_satan_md = 1; count = 0; }
			}else if(e_satan_md < 5){
				if(count >= 30){ e_satan_md++; count = 0; }
			}else if(e_cong_y < 20){
				e_cong_y += 2;
			}else if((key & 0x100000) != 0){
				updateHiScore(1);
				iData[13] = 0;
			}
			break;
		case 30:	// ランキング
			// iData[38] is 0 idle, 1 upload requested, 2 done. The upload runs inside this tick,
			// so the game stalls until the connection ends.
			if(iData[38] == 1) uploadHiScore(iData[36]);
			else if((key & 0x100000) != 0 && iData[38] == 0) iData[38] = 1;
			else if((key & 0x400000) != 0) iData[13] = 24;
			break;
		default:
			break;
		}
	}

	// Releases a match's images and field.
	private void leaveGame(){
		// Every per-mode image table is released whether or not it was loaded; releaseImage skips
		// null entries.
		releaseImagebyTable(toko_img_tbl);
		releaseImagebyTable(task_img_tbl);
		releaseImagebyTable(hitori_img_tbl);
		releaseImagebyTable(futari_img_tbl);
		// field_no -1 marks no field loaded, so the next checkField always loads one.
		if(field_no > -1) releaseImagebyTable(bg_img_tbl[field_no]);
		field_no = -1;
		bYoko = false;
	}

	// The story stage pl_id[1]: its match set up, then its talk.
	private void toStage(){
		// initGame must run first, since it decides the field and background music used by the
		// talk screen.
		initGame();
		serifNo = 0; serifCt = 2;
		playBGM(2);
		iData[13] = 7;
	}

	// Sets up a match for g_mode, level[0] (one field), pl_id (COM sides) and bYoko.
	private void initGame(){
		// Starting level: single uses level[0], the two-player mode always 1, and a computer stage
		// reads column 0 of its ThinkTbl row. Example: a ThinkTbl row starting with 6 gives 4
		// colours and speed LvSpeedTbl[5], 18 ticks per row.
		int lv = g_mode == 0 ? level[0] : iData[25] > 0 ? 1 : ThinkTbl[pl_id[1]][0];
		// Filled before any side calls getPColor, so both sides' first pieces come from this
		// match's table.
		for(int i = 0; i < 64; i++){
			nextTbl[i][0] = 1 + getRndInt(5);
			nextTbl[i][1] = 1 + getRndInt(5);
		}
		// Number of colours in play: 3 up to level 4, 4 from 5 to 9, 5 from 10. getPColor maps
		// higher table colours into this range.
		pcl_num = lv > 9 ? 5 : lv > 4 ? 4 : 3;
		for(int p = 0; p < 2; p++){
			for(int x = 0; x < 6; x++){
				for(int y = 0; y < 17; y++) p_buf[p][x][y] = c_buf[p][x][y] = l_buf[p][x][y] = jx_buf[p][x][y] = jy_buf[p][x][y] = 0;
				land_y[p][x] = 16;
			}
			clearDrawbuf(p);
			chain[p] = 0; p_mode[p] = 0; wait[p] = -1; thinkNo[p] = 0; thinkMd[p] = 0;
			decide[p] = bDown[p] = false;
			oj_stock[p] = oj_score[p] = oj_x[p] = 0; oj_done[p] = false;
			kct[p] = krt[p] = land_ct[p] = pf_cnt[p] = 0;
			bAllcl[p] = bAlldr[p] = false; bNext[p] = true;
			updateOjama(p);
			p_adr[p] = 0; p_cnt[p] = 1;
			// kMap depends on bYoko, so bYoko must be set before initGame.
			kMap[p] = keyList[bYoko ? 1 : 0][p];
			// flevel is one below level so level 1 reads LvSpeedTbl[0]; lv_cnt starts at 30 cells.
			level[p] = lv; flevel[p] = lv - 1; speed[p] = LvSpeedTbl[flevel[p]]; lv_cnt[p] = 30;
			p_next[p] = getPColor(p);
			p_wnext[p] = getPColor(p);
			setPuyo(p);
			// Computer weights are loaded for side 1 when the second side is not human, and for
			// side 0 in the demo.
			if(g_mode == 1 && (p == 1 ? iData[25] == 0 : bDemo)) loadComData(p, pl_id[p]);
		}
		// Loads the background for the starting level or stage; a two-player match always uses the
		// first field.
		checkField(g_mode, g_mode == 0 ? lv : iData[25] > 0 ? 1 : pl_id[1]);
		// No current task (27), no previous task (28), no tasks met (29), and a full remaining
		// time (35).
		iData[27] = iData[28] = -1; iData[29] = 0; iData[35] = 9999;
		game_ct = 0;
		bScore = true; bTask = true; bResume = false;
	}

	// img_LR[0] turned right and img_LR[1] turned left, from img or img_LR_tbl.
	private void makeImageLR(){
		// Only slots with an image loaded are rotated; the others stay null.
		for(int s = 0; s < img_LR_tbl.length; s++){
			// A -1 entry rotates the image with the slot's own number, otherwise the named image
			// is used.
			Image src = img[img_LR_tbl[s] < 0 ? s : img_LR_tbl[s]];
			if(src == null) continue;
			for(int j = 0; j < 2; j++){
				// Width and height are swapped because the image turns by 90 degrees.
				img_LR[j][s] = Image.createImage(src.getHeight(), src.getWidth());
				Graphics g = img_LR[j][s].getGraphics();
				g.setFlipMode(j == 0 ? Graphics.FLIP_ROTATE_RIGHT : Graphics.FLIP_ROTATE_LEFT);
				g.drawImage(src, 0, 0);
			}
		}
	}

	// imgField[p]: 90 x 195 picture of side p's field, its first shown row at y = 15.
	private void makeFieldImage(int p){
		// 6 columns by 12 rows of 15-pixel cells, 90 by 180, plus 15 pixels above.
		imgField[p] = Image.createImage(90, 195);
		Graphics g = imgField[p].getGraphics();
		// Shifting the origin down 15 leaves a blank first row, which the sinking animation in
		// paintResult draws from y 15.
		g.setOrigin(0, 15);
		for(int x = 0; x < 6; x++){
			for(int y = 0; y < 12; y++){
				drawBGblock(g, x, y);
				int c = p_buf[p][x][y+5];
				if(c > 0 && c < 7) g.drawImage(img[c-1], x*15, y*15);
			}
		}
		// In landscape the snapshot is also turned right for side 0 and left for side 1 to match
		// img_LR.
		if(bYoko){
			imgField_LR[p] = Image.createImage(195, 90);
			g = imgField_LR[p].getGraphics();
			g.setFlipMode(p == 0 ? Graphics.FLIP_ROTATE_RIGHT : Graphics.FLIP_ROTATE_LEFT);
			g.drawImage(imgField[p], 0, 0);
		}
	}
	/**
	 * Nothing is played while sound is switched off, but a stop request for music is still
	 * honoured.
	 */
	public void sound() {
		if(iData[1] > 0){
			try{
				if(iData[2] > -1){
					// A queued effect plays when none is sounding or its priority value is not
					// larger than the playing one's.
					if(iData[3] < 0 || se_prio_tbl[iData[2]] <= se_prio_tbl[iData[3]]){
						se.stop();
						se.setSound(snd[iData[2]]);
						se.play();
						iData[3] = iData[2];
					}
					iData[2] = -1;
				}
			}catch(Exception ex){
				// A failure drops both the request and the record of what is playing, so the next
				// effect plays unconditionally.
				iData[2] = -1;
				iData[3] = -1;
			}
			if(bStopSE) {se.stop(); bStopSE = false;}
		
			try{
				if(iData[6] != -1){
					bgm.stop();
					// The sound is reloaded only for a different track; asking for the same track
					// restarts it from the start.
					if(iData[6] != iData[7]) bgm.setSound(snd[iData[6]]);
					bPlayBGM = true;
					iData[7] = iData[6];
					iData[6] = -1;
				}
			}catch(Exception ex){
System.out.println("bgm ex:" + ex);
				iData[7] = iData[6] = -1;
			}
			// Runs after any queued track change, so a new track and a loop restart both play
			// here.
			if(bPlayBGM) {
				bgm.play(); bPlayBGM = false;
			}
			if(bStopBGM) {bgm.stop(); bStopBGM = false;}
		}else{
			if(bStopBGM) {bgm.stop(); bStopBGM = false;}
		}
	}
	/**
	 * Drawing between lock and unlock(true) appears on screen at once, so a partial frame is never
	 * shown.
	 */
	public void display() {
		G.lock();
		dispMain();
		G.unlock(true);
	}
	public void paint(Graphics g) {}
	/**
	 * Only records the resume; execute handles it on the thread's next tick.
	 */
	public void resume(){
		iData[42] = 1;
	}
	/**
	 * Runs once before the game thread exists, so the loading screens are drawn directly here.
	 */
	public void init(){
		PhoneSystem.setAttribute(0, 1);
		F = Font.getFont(Font.SIZE_SMALL);
		G.setFont(F);

		iData[30] = Graphics.getColorOfRGB(0,0,0);
		iData[31] = Graphics.getColorOfRGB(255,255,255);
		iData[32] = Graphics.getColorOfRGB(255,0,0);
		iData[33] = Graphics.getColorOfRGB(0,0,255);
		
		setBackground(iData[30]);
		Display.setCurrent(this);

		G.setOrigin(0,0);
		
		final int MAXSIZE = 10; // DAT\u30d5\u30a1\u30a4\u30eb\u306e\u5206\u5272\u6570

		// \u4fdd\u5b58\u6e08\u307f\u30c7\u30fc\u30bf\u306e\u672b\u5c3e\u3092\u78ba\u8a8d
		try {
			// The last byte of the 204800-byte data area works as a marker; when it reads 0x88 the
			// data is already stored and the download is skipped.
			DataInputStream in = Connector.openDataInputStream("scratchpad:///0;pos=" + ((1024 * 10) * 2 * MAXSIZE - 1));
			bFirst = in.read() == 0x88;
			in.close();
		}catch(IOException e){
		}

		if(!bFirst){
			// Ten chunks of 20480 bytes; the divisor inside the first dimension is 1.
			byte[][] tmpall = new byte[MAXSIZE / ((1024 * 10) / (1024 * 10))][1024 * 10 * 2];
			byte[] tmp = new byte[1024*10];

			IApplication.getCurrentApp();
			String url_org;
			url_org = "http://download.example/data/app/appP900i.dat";
		
			String url;
			String url0;
			// Chunk names are made by inserting the chunk index 0 to 9 before the extension.
			int point = url_org.indexOf(".dat");
			url0 = url_org.substring(0, point);
			url = url_org.substring(point);
		
			int counter;
			HttpConnection con = null;
			InputStream in = null;

			G.lock(); G.clearRect(0, 0, 240, 240); G.setColor(iData[31]); 
			G.setFont(Font.getFont(Font.SIZE_LARGE));
			G.drawString("\u30c0\u30a6\u30f3\u30ed\u30fc\u30c9\u4e2d", 78, 104);
			G.setColor(Graphics.getColorOfRGB(128, 0, 0));
			G.fillRect(40, 120, 160, 10);
			G.setColor(Graphics.getColorOfRGB(192, 192, 192));
			G.drawRect(40, 120, 160, 10);
			G.unlock(true);

			try {
				for(counter = 0; counter < MAXSIZE; counter++){
					// Each chunk must supply exactly 20480 bytes; readFully throws on a short
					// reply and the whole download counts as failed.
					con = (HttpConnection)Connector.open(url0 + counter + url, Connector.READ, true);
					con.setRequestMethod(HttpConnection.GET);
					con.connect();
					in = con.openInputStream();
					new DataInputStream(in).readFully(tmpall[counter]);
					in.close();
					con.close();

					G.lock();
					G.setColor(Graphics.getColorOfRGB(128, 0, 0));
					G.fillRect(40, 120, 160, 10);			//1\u5206\u30b2\u30fc\u30b8\u7528\u306b\u5168\u6d88\u3057
					G.setColor(iData[32]);
					// The bar grows by a tenth of 160 pixels per chunk: after the third chunk
					// (counter 2) it is 48 pixels wide.
					G.fillRect(40, 120, 160 * (counter + 1) / MAXSIZE, 10);
					G.setColor(Graphics.getColorOfRGB(192, 192, 192));
					G.drawRect(40, 120, 160, 10);
					G.unlock(true);
				}
				G.lock();
				G.setColor(iData[32]); G.fillRect(40, 120, 160, 10);
				G.setColor(Graphics.getColorOfRGB(192, 192, 192));
				G.drawRect(40, 120, 160, 10);
				G.unlock(true);
				{
					// Chunks are written back to back from position 0, so the marker ends up as
					// the file's last byte.
					DataOutputStream out = Connector.openDataOutputStream("scratchpad:///0;pos=0");
					for(int p = 0; p < MAXSIZE; p++) out.write(tmpall[p]);
					out.close();
				}
				bFirst = true;
			}catch(Exception e){
				bFirst = false;
				try { if(in != null) in.close(); if(con != null) con.close(); }catch(IOException e2){}
			}
		}
		
		// Without data the app shows a message, waits for soft key 2 and terminates.
		if(!bFirst){
			G.lock(); F = Font.getFont(Font.SIZE_MEDIUM); G.setFont(F);
			G.clearRect(0, 0, getWidth(), getHeight());
			G.setColor(iData[31]); 
			G.setFont(Font.getFont(Font.SIZE_LARGE));
			G.drawString("NO DATA", 99, 104);
			G.unlock(true);
			setSoftLabel(1, "\u7d42\u4e86");
			while((getKeypadState() & 0x400000) == 0);
			IApplication.getCurrentApp().terminate();
		}
		System.gc();
		
		try {
		DataInputStream in = Connector.openDataInputStream("scratchpad:///0;pos=0");
		// 204800 bytes, the same as ten chunks; a failed read leaves the buffer zeroed.
		buffer = new byte[204800];
		in.read(buffer);
		in.close();
		}catch(Exception e){}
		
		// Byte 1 is the sound setting written by the option screen; any nonzero value means on.
		iData[1] = buffer[1] & 0xff;

		//GIF\u306e\u30a2\u30c9\u30ec\u30b9\u8a2d\u5b9a
		gif_addr = new int[313];
		gif_addr[0] = 0;
		// 312 two-byte big-endian sizes start at byte 128 and are summed into offsets. Example:
		// sizes 100 and 50 give offsets 0, 100 and 150.
		for(int i = 0; i < 312; i++) gif_addr[i+1] = gif_addr[i] + (((buffer[128+i*2] & 0xff) << 8) | (buffer[128+i*2+1] & 0xff));
		
		loadImagebyTable(first_img_tbl);
		
		G.lock(); G.setColor(iData[31]);
		G.fillRect(0, 0, 240, 240);
		G.drawImage(img[105], (240 - img[105].getWidth())/2, (240 - img[105].getHeight())/2);
		G.unlock(true);
		
		G.setColor(iData[32]);
		
		// 37 sounds, slices 2 to 38, stopping where the images start at slice 39.
		snd = new MediaSound[38 - 1];
		
		int total = snd.length + basic_img_tbl.length;
		for(int i = 0; i < snd.length; i++){
			try{
				ByteArrayInputStream bs = new ByteArrayInputStream(buffer, gif_addr[2+i], gif_addr[2+i+1] - gif_addr[2+i]);
				snd[i] = MediaManager.getSound(bs);
				snd[i].use();
			}catch(Exception e){}
			// The loading bar grows in 17-pixel steps, one step per tenth of the sounds and basic
			// images together.
			G.lock(); G.fillRect(42, 190, 17 + 17*(10*i/total), 38);	G.drawImage(img[99], 31, 190); G.unlock(true);
		}
		
		for(int i = 0; i < basic_img_tbl.length; i++){
			loadImage(basic_img_tbl[i]);
			G.lock(); G.fillRect(42, 190, 17 + 17*(10*(snd.length+i)/total), 38);	G.drawImage(img[99], 31, 190); G.unlock(true);
		}
		
		System.gc();

		releaseImagebyTable(first_img_tbl);
		// Music and effects use separate presenters, so an effect never cuts the music.
		bgm = AudioPresenter.getAudioPresenter(0);
		se = AudioPresenter.getAudioPresenter(1);
		bgm.setMediaListener(this);
		bgm.setSound(snd[0]);
		se.setMediaListener(this);
		se.setSound(snd[23]);
		// iData[2] is the queued effect (-1 none), iData[3] the one playing; iData[6] and iData[7]
		// are the same pair for music.
		iData[2] = -1; iData[3] = 23;
		iData[6] = -1; iData[7] = 0;
		bPlayBGM = false;
		
		System.gc();
		
		G.setFont(Font.getFont(Font.SIZE_SMALL));

		// Screen 0 builds the title on the first tick.
		iData[12] = iData[13] = 0;
		
		//\u30b2\u30fc\u30e0\u30b9\u30ec\u30c3\u30c9\u8d77\u52d5
		Thread gThread = new Thread(this);
		gThread.start();
	}
	
	/**
	 * Within a tick only the highest-numbered request survives: asking for 11 then 12 queues 12; a
	 * negative number cancels the queue.
	 */
	public void playSound(int i){
		if(iData[1] > 0){
			if(i < 0){
				iData[2] = -1;
			}else if(iData[2] < i){
				// Priority between effects is only settled later in sound(), using se_prio_tbl.
				iData[2] = i;
			}
		}
	}
	
	public void stopSound(){
		if(iData[1] > 0) bStopSE = true;
	}
	
	/**
	 * Same queue as playSound, but silent when the second side is human.
	 */
	public void playVoice(int i){
		if(iData[25] > 0) return;
		if(iData[1] > 0){
			if(i < 0){
				iData[2] = -1;
			}else if(iData[2] < i){
				iData[2] = i;
			}
		}
	}
	
	/**
	 * Always sets bPlayBGM, so even asking for the current track makes sound() stop and restart
	 * it.
	 */
	public void playBGM(int i){
		if(iData[1] > 0){
			if(i < 0){
				iData[6] = -1;
			}else if(iData[6] != i){
				iData[6] = i;
			}
			bPlayBGM = true;
		}
	}
	
	public void stopBGM(){
		if(iData[1] > 0) bStopBGM = true;
	}
//================================================================
//プレイヤーオブジェクトクラス *
//================================================================


	private long          limit_now;     // 基準時刻
	private long          limit_delta;   // 基準時刻との差
	private int           max_chain;     // 連鎖最高段数
	private int           missF;         // 決着時のプレイヤー番号
	private int           pcl_num;       // 消去最低個数
	private boolean       bScore;        // スコア描画用
	private boolean       bDemo;         // デモ
	/**
	 * Computer placement weights per side, [row-3][column], 14 by 6, from loadComData.
	 */
	private static int[][][] TFieldTbl = new int[2][14][6]; // シミュ盤用

	//================================================================
	//処理ルーチン *
	//================================================================

	//--------------------------------------------------------------
	//メイン
	//--------------------------------------------------------------
	private void loopGame(int pl) {

		// Each side runs its own stage, one step per tick; the two sides interact only through
		// garbage and the loss checks.
		switch(p_mode[pl]) {
		case 0:// ぷよ操作
			// プレイヤーもCPUもここはほとんど同じだが分けておきたい
			if(pl == 0) { // 0:player
				// In the demo the first side is steered by the computer as well.
				if(bDemo) {
					// タイトル、デモ
					comPuyo(pl);
				} else {
					// 通常
					ctlPuyo(pl);
				}
			} else {
				if(iData[25] > 0) { // 相手を操作する時
					ctlPuyo(pl);
				} else { // 相手が脳内シミュの時
					comPuyo(pl);
				}
			}

			// 子ぷよ座標作成
			p2_x[pl] = pb_x[pl] + p_rx[pb_r[pl]];
			p2_y[pl] = pb_y[pl] + p_ry[pb_r[pl]];

			// 着地チェックおよびオートフォール
			if(checkLand(pl) == true) {
				// バッファへ設定
				for(int x=0; x < 6; x++) 
					for(int y=0; y < 17 ; y++) c_buf[pl][x][y] = 0;

				// バッファに２制御体を書き込むのと同時に、消去判定用バッファにも書き込み
				p_buf[pl][pb_x[pl]][pb_y[pl]] = (byte)p_kind[pl][0];
				// The locked pair is written into the field and only its two cells are marked, so
				// checkPuyo starts its search from them.
				p_buf[pl][p2_x[pl]][p2_y[pl]] = (byte)p_kind[pl][1];

				c_buf[pl][pb_x[pl]][pb_y[pl]] = 1;
				c_buf[pl][p2_x[pl]][p2_y[pl]] = 1;
				bScore = true;
				p_mode[pl] = 1;
				wait[pl] = -1;
			} else if(ftime[pl]++ >= speed[pl]) { // フレーム制御（フレーム速度カウントアップ）
				ftime[pl] = speed[pl];
				// 床 or 文字通り下（回転位置による） ぎりぎりでなく、下にブロックがない時
				if(pb_y[pl] < 16 && p2_y[pl] < 16 && pb_y[pl] < (pb_r[pl] == 2 ? 15 : 16)
						&& p_buf[pl][pb_x[pl]][pb_y[pl]+1] == 0
						&& p_buf[pl][p2_x[pl]][p2_y[pl]+1] == 0) {
					// The axis may reach row 16 only when the child is not below it; with the
					// child below (rotation 2) it stops at 15.
					pb_y[pl]++;
					p2_y[pl] = pb_y[pl] + p_ry[pb_r[pl]];
					ftime[pl] = 0;
				}
			}
			// 残り時間が０になった
			if(iData[26] > 0 && iData[35] == 0) { p_mode[pl] = 4; }
			break;
		// Called once per tick until nothing is left in the air; each call moves every floating
		// cell one row.
		case 1:// 自由落下
			// 空中のぷよたちを積み上げ、積み上げたら着地成功状態にする
			if(fallPuyo(pl) == false) break;

			// 消去チェックの前に少し待つ
			p_mode[pl] = 2;

			// 接地音
			playSound(12);
			break;
		case 2:// 着地後の待ち
			// The pause spans five ticks: one to start at 3, three to count down, one to leave.
			if(wait[pl] < 0) { wait[pl] = 3; break; }
			if(wait[pl] > 0) { wait[pl]--; break; }
			wait[pl] = -1;
			p_mode[pl] = 3;
			break;
		case 3:// 着地チェック

			// 着地済み処理
			if(wait[pl] < 0) {
				// checkPuyo marks erasable cells as 7; the nine-tick count that follows lets the
				// drawing flash them.
				checked[pl] = checkPuyo(pl);
				wait[pl] = 9;break;
			}
			if(wait[pl] > 0) {
				wait[pl]--; 
				// At 0 the cells become empty and their joins are dropped, ready for the next
				// fall.
				if(wait[pl] == 0) {
					// 消去中のぷよを取り除く
					for(int x=0; x < 6; x++) {
						for(int y=0; y < 17; y++) {
							if(p_buf[pl][x][y] == 8) {
								jx_buf[pl][x][y] = 0;
								jy_buf[pl][x][y] = 0;
								p_buf[pl][x][y] = 0;
							}
						}
					}
				} else if(wait[pl] == 2) {
					// At 2 the marked cells switch to 8, which the drawing shows as the vanishing
					// image.
					for(int x=0; x < 6; x++) {
						for(int y=0; y < 17; y++) {
							if(p_buf[pl][x][y] == 7) p_buf[pl][x][y] = 8;
						}
					}
				}
				break;
			}
			// 発声
			if(checked[pl] == true) {// ぷよを消した後なら、さらになにか
				if(pl == 0) {
					// Chain voice 26 plus chain minus 1, capped at 32: a chain of 3 gives 28.
					int no = 26 + (chain[pl] - 1);
					// ９台詞以上は同じ
					if(no > 32) no=32;
					playVoice(no);
				}
				// もう一度チェック
				wait[pl] = -1; 
				// After an erase the side falls and checks again, which is how chains continue.
				p_mode[pl] = 1;break;
			}
			// 全消し解除
			bAllcl[pl] = false;
			// Garbage drops once per turn, after the chain ends; up to 30 cells at a time, the
			// rest staying in stock.
			if(oj_done[pl] == false && oj_stock[pl] > 0) {
				// おじゃま生成
				int cy=0;
				for(cy=0; oj_stock[pl] > 0 && cy < 30; cy++) {
					// Six cells per row starting in hidden row 4, then rows 3, 2, 1, 0; fallPuyo
					// then drops them. Columns follow oj_pri.
					p_buf[pl][oj_pri[oj_x[pl]]][4 - cy/6] = 6;
					oj_stock[pl]--;
					oj_x[pl] = ++oj_x[pl] % 6;
				}
				// 発声
				if(pl == 0 && cy >= 6) {
					// 画面半分以上？
					if(p_buf[0][2][7 + cy/6] > 0) {
						playVoice(34);
					} else {
						playVoice(33);
					}
				}

				// 重複生成回避判定
				oj_done[pl] = true;
				// おじゃま置き終わったのでおじゃまエリア再描画
				updateOjama(pl);
				// もう一度チェック
				wait[pl] = -1; 
				// The drop goes through the fall and check stages again before the next pair
				// spawns.
				p_mode[pl] = 1;break;}

			// The best chain is tracked only for the first side.
			if(pl == 0 && chain[pl] > max_chain) {
				// 連鎖数自己記録更新
				max_chain = chain[pl];
				bScore = true;
			}

			// 脳内シミュ用盤更新
			if(g_mode != 0) { // シングル以外の時
				// 列ごとの着地位置の更新
				thinkNo[pl] = 0;
				// Recomputed only here, after everything has settled, because thinkPuyo assumes a
				// still field.
				for(int x=0; x < 6; x++) {
					land_y[pl][x] = 16;
					for(int y=5; y < 17; y++) {
						if(p_buf[pl][x][y] > 0) {
							// Example: a column whose highest cell is at row 12 gets 11, the row
							// where a dropped cell would rest.
							land_y[pl][x]=y-1; // ひとつ上のy値となる
							break;
						}
					}
				}

				// 思考リセット
				decide[pl] = false;
				bDown[pl] = false;
			} else {// シングル
				// A level lasts 30 erased cells; levels cap at 99.
				if(lv_cnt[pl] <= 0) {
					level[pl]++;
					// レベル変更
					if(level[pl] > 99) level[pl] = 99;
					flevel[pl]++;
					// Caps flevel within LvSpeedTbl's 100 entries by dropping back to 90.
					if(flevel[pl] > 99) flevel[pl] = 90;
					// Colours used by getPColor grow with the level, like in initGame.
					pcl_num = level[pl] > 9 ? 5 : level[pl] > 4 ? 4 : 3; // レベルにより個数が上がる
					speed[pl] = LvSpeedTbl[flevel[pl]]; // スピード変更
					// 次レベルまでの個数
					lv_cnt[pl] = 30;
					bScore = true;
					// レベル変更でシーンが変わる場合
					if(checkField(g_mode, level[pl]) == true) {
						// BGM切り替え
						playBGM(iData[39]);
						// A field change repaints everything next tick through paintGameResume.
						bResume = true;
						// 背景＆フィールド更新
						bNext[0] = true; bOjama[0] = true;
						clearDrawbuf(0);
					}
				}
			}

			// 出現位置が埋まっていたら
			if(p_buf[pl][2][5] != 0) {
				// Column 2 row 5 is just below the spawn point; a filled cell there means the next
				// pair cannot enter.
				if(g_mode == 1 && p_mode[1 - pl] == 4) { // 対戦で、相手も負けていたら
					// 相打ち
					this.missF = 1 - pl;
					// If the other side had already lost, it counts as the loser (missF is the
					// side that went first).
					iData[13] = 18;
					break;
				}
				// Stage 4 waits there until the other side is back in steering, so a running chain
				// can finish first.
				p_mode[pl] = 4;
				break;
			}

			// 残り時間が０になった
			if(iData[26] > 0 && iData[35] == 0) { p_mode[pl] = 4; break; }

			// The turn ends: a new pair, garbage allowed again, chain count reset.
			p_mode[pl] = 0; // 通常状態へ復帰
			// 新規ぷよ作成
			setPuyo(pl);
			oj_done[pl] = false;
			chain[pl] = 0; //チェインの１つ目
			wait[pl] = -1;

			// 新しいタスクボーナス選択
			if(iData[26] > 0 && iData[27] < 0) {
				// A task is drawn at random until it is offered at this level and differs from the
				// previous one; the garbage collector runs every 16 tries.
				int cnt=0; 
				boolean bTaskByon=false;
				while(bTaskByon == false || iData[27] == iData[28]) {
					iData[27] = getRndInt(14);
					// Level 1 reads column 0: task 0 has 30 seconds and passes, task 1 has 0 and
					// is rejected.
					bTaskByon = (TaskBonusTbl[iData[27]][level[pl] > 15 ? 15 : level[pl] - 1] == 0 ? false : true);
					cnt++; if(cnt == 16) { cnt=0; System.gc(); }
				}
				playSound(25);
				iData[29]++;
				if(iData[29] > 9999999) { iData[29] = 9999999; }
				bScore = true;
				bTask = true;
			}

			break;
		// Single mode ends at once; versus waits in case 4 until the other side is steering.
		case 4:// 負け状態
			// シングル
			if(g_mode == 0) { this.missF=0; iData[13] = 18; break; }

			// While the other side is mid-chain or falling, the decision is delayed.
			if(p_mode[1 - pl] == 0) {
				this.missF = pl; iData[13] = 18;
			}
			break;
		default:
			break;
		}

		// 残り時間（10ms単位）の更新
		limit_delta = System.currentTimeMillis() - limit_now;
		iData[35] = (int)((99999L - limit_delta) / 10L) ;
		if(iData[35] < 0) { iData[35] = 0; }
	}
	// 〔COMぷよ操作〕
	private void comPuyo(int pl) {
		// Once a plan exists, the computer makes one step per delay: rotate, then move, then drop.
		if(decide[pl] == true) { // 操作状態
			// 思考時間ぶん待ちながら移動する
			if(bDown[pl] == true) {
				// The drop waits for the drawn position to catch up and stops when the floor or a
				// cell is below; gravity and checkLand do the rest.
				if(pb_y[pl] >= 16) {
				} else if(p2_y[pl] >= 16) {
				} else if(pb_y[pl] >= (pb_r[pl] == 2 ? 15 : 16)) {
					// 床 or 文字通り下（回転位置による） ぎりぎりの時
				} else {
					// ブロック・床検出
					if(p_buf[pl][pb_x[pl]][pb_y[pl]+1] != 0) {
					} else if(p_buf[pl][p2_x[pl]][p2_y[pl]+1] != 0) {
					} else if(pb_y[pl] != pb_dry[pl]) {
					} else if(p2_y[pl] != p2_dry[pl]) {
					} else {
						pb_y[pl]++;
					}
				}
			} else
				if(thinkTime[pl] > 0) {
					// The delay keeps the computer from acting on every tick.
					thinkTime[pl]--;
				} else {
					if(pb_r[pl] != to_r[pl]) {// 回転不一致
						// Rotations stop when the allowance is used up, and the delay repeats each
						// time.
						if(com_rot_allow[pl] > 0) {
							adjustRot(pl, 1);
							com_rot_allow[pl]--;
						}
						// Movement delay uses ThinkTbl column 3 times 2/3.
						thinkTime[pl] = ThinkTbl[pl_id[pl]][3] * 2 / 3;
					} else if(to_x[pl] == pb_x[pl]) {// 左右移動完了
						bDown[pl] = true;
						thinkTime[pl] = ThinkTbl[pl_id[pl]][3] * 2 / 3;
					} else if(to_x[pl] > pb_x[pl]) {// 右へ調整
						// The right wall is column 5, or 4 when the child sits to the right of the
						// axis.
						if(pb_x[pl] >= (pb_r[pl] == 1 ? 4 : 5)) {
							// 壁際
						} else if(p_buf[pl][pb_x[pl]+1][pb_y[pl]] != 0) {
							// ブロック・壁検出
						} else if(p_buf[pl][p2_x[pl]+1][p2_y[pl]] != 0) {
						} else if(pb_x[pl] != pb_drx[pl]) {
							// 描画位置が追いついていない
						} else if(p2_x[pl] != p2_drx[pl]) {
						} else {
							// 調整しok
							pb_x[pl]++;
						}
						thinkTime[pl] = ThinkTbl[pl_id[pl]][3] * 2 / 3;
					} else {// 左へ調整
						if(pb_x[pl] <= (pb_r[pl] == 3 ? 1 : 0)) {
							// 壁際
						} else if(p_buf[pl][pb_x[pl]-1][pb_y[pl]] != 0) {
							// ブロック・壁検出
						} else if(p_buf[pl][p2_x[pl]-1][p2_y[pl]] != 0) {
						} else if(pb_x[pl] != pb_drx[pl]) {
							// 描画位置が追いついていない
						} else if(p2_x[pl] != p2_drx[pl]) {
						} else {
							// 調整しok
							pb_x[pl]--;
						}
						thinkTime[pl] = ThinkTbl[pl_id[pl]][3] * 2 / 3;
					}
				}
		} else { // 脳内シミュ中
			// とりあえずブロック設置箇所のみ求める
			decide[pl] = thinkPuyo(pl);
		}
	}
	// 脳内シミュルーチン
	// （１フレームに１段階ずつ進める）
	private boolean thinkPuyo(int pl) {

		// Planning is spread over ten ticks, one stage per tick, so the search never stalls a
		// frame.
		switch(thinkNo[pl]) {
		case 0:
			// 初期化・場面判定
			gdPt[pl] = 0; 
			gdX[pl]=0; gdY[pl]=0; gdPuyo[pl]=0;
			to_x[pl]=0; to_r[pl]=0; // お試しデータ
			// A fresh rotation allowance of 3 to 6 for this pair.
			com_rot_allow[pl] = 3 + getRndInt(4);

			// ブロック総数カウント
			int num=0;
			// Counts filled cells in the shown rows 5 to 16.
			for(int y=16; y > 4; y--) {
				for(int x=0; x < 6; x++) {
					if(p_buf[pl][x][y] > 0) num++;
				}
			}

			// 競るか組むかを判定
			if(thinkMd[pl] == 0) { // 組む
				// Switching has hysteresis: build until the count reaches column 4, compete until
				// it falls below column 5.
				if(num >= ThinkTbl[pl_id[pl]][4]) { // 以上で競る
					thinkMd[pl] = 1;
				}
			} else {// 競る
				if(num < ThinkTbl[pl_id[pl]][5]) { // 未満で組む
					thinkMd[pl] = 0;
				}
			}
			// 次ステップへ
			thinkNo[pl]++;
			break;
		// Stage n tests column n-1, so all six columns take six ticks.
		case 1:case 2:case 3:case 4:case 5:case 6:
		{
			// 状況を元に落下点を求める
			int x = (thinkNo[pl] - 1);
			// ry 0 is the landing row and ry 1 the row above; pz chooses the axis or child colour.
			// Simple thinkers (column 6 is 0) test only the axis at the landing row.
			for(int ry=0; ry < 2; ry++) {
				for(int pz=0; pz < 2; pz++) {
					if(ThinkTbl[pl_id[pl]][6] == 0) { // 簡易思考
						// 軸ぷよの標準位置のみ見る
						if(pz != 0 || ry != 0) { continue; }
					}
					// タイプ別判定
					int np = calcPoint(pl, x, land_y[pl][x] - ry, p_kind[pl][pz]);
					// calcPoint returns how many same-colour cells touch the tested spot.
					if(thinkMd[pl] == 0) { // 組む
						if(ThinkTbl[pl_id[pl]][7] == 1) {
							// Building adds four times the connections to the weight; if column 7
							// is not 1, only half the weight counts. Example: weight 20 and 3
							// connections give 32.
							np = TFieldTbl[pl][(land_y[pl][x] - ry)-3][x] + (np * 4);
						} else {
							np = TFieldTbl[pl][(land_y[pl][x] - ry)-3][x] >> 1;
						}
					} else {// 競る
						// Competing weighs connections by 10: weight 20 and 3 connections give 50.
						np = TFieldTbl[pl][(land_y[pl][x] - ry)-3][x] + (np * 10);
					}
					// A strictly larger score is needed, so the first best column wins ties; if
					// nothing beats 0, column 0 with rotation 0 stays.
					if(np > gdPt[pl]) {
						// ベスト更新
						gdPt[pl] = np;
						gdX[pl] = x;
						gdY[pl] = ry; // 操作ぷよの標準着地位置からの距離
						gdPuyo[pl] = pz;
					}
				}
			}
			// 次ステップへ
			thinkNo[pl]++;
			break;
		}
		// Turns the best spot into a target rotation and column for comPuyo.
		case 7:
			// 判定値データを元に回転位置、左右位置を調整
			if(ThinkTbl[pl_id[pl]][6] == 0) {
				// 回転なし
				to_r[pl]=0;
				to_x[pl]=gdX[pl];
			} else if(gdPuyo[pl] == 0) { // 軸ぷよ
				to_x[pl]=gdX[pl];

				// gdY 1 means the axis rests one row above its landing row, so the child goes
				// below it.
				if(gdY[pl] == 1) {
					// 下向き
					to_r[pl]=2; 
				} else {
					// 子ぷよの置き場所を上・右・左から選ぶ
					int maxpt=0;
					int maxrot=0;
					// The child can go above, right or left of the axis, giving rotations 0, 1 and
					// 3.
					int[] dx = {0, 1, -1};
					int[] dy = {-1, 0, 0};
					int[] rot = {0, 1, 3};

					for(int xx=0; xx < 3; xx++) {
						int x = gdX[pl] + dx[xx];
						if(x < 0 || x > 5) { continue; }
						int y = land_y[pl][x] + dy[xx];
						if(y < 3 || y > 16) { continue; }

						int np = calcPoint(pl, x, y, p_kind[pl][1]);

						// Multiplying by thinkMd counts connections only when competing; while
						// building, only the weights decide.
						np = TFieldTbl[pl][y-3][x] + (np * thinkMd[pl]);

						if(np > maxpt) {
							maxpt = np;
							maxrot = rot[xx]; 
						}
					}
					// べすと回転
					to_r[pl]=maxrot;
				}
			} else {// 子ぷよ
				// The child got the best spot, so the axis goes above, left of or right of it, and
				// the column target is the axis's.
				if(gdY[pl] != 1) {
					// 軸ぷよの置き場所を下・右・左から選ぶ
					int maxpt=0;
					int maxx=0;
					int maxrot=0;
					int[] dx = {0, 1, -1};
					int[] dy = {-1, 0, 0};
					// Axis above the child is rotation 2; axis right of the child is rotation 3,
					// left is rotation 1.
					int[] rot = {2, 3, 1};
					for(int cnd=0; cnd < 3; cnd++) {
						int x = gdX[pl] + dx[cnd];
						if(x < 0 || x > 5) { continue; }
						int y = land_y[pl][x] + dy[cnd];
						if(y < 3 || y > 16) { continue; }

						int np = calcPoint(pl, x, y, p_kind[pl][0]);

						np = TFieldTbl[pl][y-3][x] + (np * thinkMd[pl]);

						if(np > maxpt) {
							maxpt = np;
							maxx = x;
							maxrot = rot[cnd]; 
						}
					}
					to_r[pl]=maxrot;
					to_x[pl]=maxx;
				} else { 
					to_r[pl]=0;
					to_x[pl]=gdX[pl];
				}
			}

			// The thinking delay reads column 1 while building and column 2 while competing, times
			// 2/3: 38 becomes 25 ticks.
			thinkNo[pl]++;
			// 思考時間を想定して待ち時間つくる
			thinkTime[pl] = ThinkTbl[pl_id[pl]][1 + thinkMd[pl]] * 2 / 3;
			break;
		case 8:
			// 待ち時間消化
			if(thinkTime[pl] > 0) { thinkTime[pl]--; break; }
			thinkNo[pl]++;
			break;
		// Stage 9 keeps returning true until loopGame resets thinkNo after the pair locks.
		case 9:
			return(true);
		}

		return(false);
	}


    private void ctlPuyo(int pl) {
		// The raw key state is read here, not the per-tick edges, so held keys keep acting.
		int pd = getKeypadState();
		// Holding down drops one row per tick when free and drawn, adds 1 to the first side's
		// score and shortens the lock delay to a single tick.
		if ((pd & kMap[pl][2]) != 0) {
			if (pb_y[pl] < (pb_r[pl] == 2 ? 15 : 16)
					&& p_buf[pl][pb_x[pl]][pb_y[pl] + 1] == 0
					&& p_buf[pl][p2_x[pl]][p2_y[pl] + 1] == 0
					&& pb_y[pl] == pb_dry[pl]
					&& p2_y[pl] == p2_dry[pl]) {
				pb_y[pl]++;
				if (pl == 0) {
					score++;
					if (score > 999999999) {
						score = 999999999;
					}
				}
			}
			if (land_ct[pl] > 1) {
				land_ct[pl] = 1;
			}
		}
		// Auto-repeat: a move on the first press (kct 0), then kct counts 1 to 6 while keys are
		// held, and at 6 the move repeats every tick.
		if (kct[pl] == 0 || kct[pl] == 6) {
			if ((pd & kMap[pl][3]) != 0) {
				if (pb_x[pl] > (pb_r[pl] == 3 ? 1 : 0) && p_buf[pl][pb_x[pl] - 1][pb_y[pl]] == 0 && p_buf[pl][p2_x[pl] - 1][p2_y[pl]] == 0
						&& pb_x[pl] == pb_drx[pl]
						&& p2_x[pl] == p2_drx[pl]) {
					pb_x[pl]--;
					playSound(11);
				}
				// kct only starts counting at a first press; at 6 it stays there.
				if (kct[pl] == 0) {
					kct[pl] = 1;
				}
			} else if ((pd & kMap[pl][4]) != 0) {
				if (pb_x[pl]  < (pb_r[pl] == 1 ? 4 : 5) && p_buf[pl][pb_x[pl] + 1][pb_y[pl]] == 0 && p_buf[pl][p2_x[pl] + 1][p2_y[pl]] == 0
						&& pb_x[pl]  == pb_drx[pl]
						&& p2_x[pl]  == p2_drx[pl]) {
					pb_x[pl]++;
					playSound(11);
				}
				if (kct[pl] == 0) {
					kct[pl] = 1;
				}
			} else {
				kct[pl] = 0;
			}
		} else {
			// Releasing all steering keys resets the repeat; holding down alone keeps the counter
			// running.
			if ((pd & (kMap[pl][2] | kMap[pl][3] | kMap[pl][4])) == 0) {
				kct[pl] = 0;
			} else {
				kct[pl]++;
			}
		}
		// A rotate key rotates once per press; krt waits for both rotate keys to be released.
		if (krt[pl]  == 0) {
			if ((pd & kMap[pl][0]) != 0) {
				adjustRot(pl, 1);
				krt[pl]  = 1;
			} else if ((pd & kMap[pl][1]) != 0) {
				adjustRot(pl, -1);
				krt[pl]  = 1;
			}
		} else {
			if ((pd & (kMap[pl][0] | kMap[pl][1])) == 0) {
				krt[pl]  = 0;
			}
		}
	}
    /**
     * Returns true only when nothing is left in the air; a call after an empty field sets the
     * all-clear state and adds its bonus.
     */
    private boolean fallPuyo(int pl) {
		boolean bRet = true;
		boolean bAC = true;
		// Scanning each column from the bottom up lets a whole floating stack move down by one row
		// in one call.
		for (int i = 0; i < 6; i++) {
			for (int j = 15; j >= 0; j--) {
				if (p_buf[pl][i][j] != 0 && p_buf[pl][i][j + 1] == 0) {
					p_buf[pl][i][j + 1] = p_buf[pl][i][j];
					// Moved colour cells get forced redraws, lose their joins and are marked for
					// checking; garbage moves without marks, so it is never the start of a search.
					if (p_buf[pl][i][j + 1] != 6) {
						if (j >= 5) {
							d_buf[pl][i][j - 5] = -1;
							d_buf[pl][i][j + 1 - 5] = -1;
						}
						jx_buf[pl][i][j] = jy_buf[pl][i][j] = 0;
						if (i > 0) {
							jx_buf[pl][i - 1][j] = 0;
						}
						c_buf[pl][i][j + 1] = 1;
					}
					p_buf[pl][i][j] = c_buf[pl][i][j] = 0;
					// More falling is needed if the moved cell still has an empty cell below it.
					if (j < 15 && p_buf[pl][i][j + 2] == 0) {
						bRet = false;
					}
				}
			}
			// An empty bottom row in every column means the field is empty.
			if (p_buf[pl][i][16] > 0) {
				bAC = false;
			}
		}
		// An all clear adds 3600 to the garbage points and to the first side's score.
		if ((bAC & bRet)) {
			bAllcl[pl] = true;
			playSound(20);
			oj_score[pl] += 3600;
			if (pl == 0) {
				score += 3600;
				if (score > 999999999) {
					score = 999999999;
				}
				bScore = true;
			}
		}
		return bRet;
	}
    /**
     * Returns true if anything was erased, and then scores it, sends garbage or checks the task.
     */
    private boolean checkPuyo(int pl) {
		boolean bRet = false;
		int imb;
		int smb = 0;
		int tmb = 0;
		int kcnt = 0;
		int tc = 0;
		// Only shown rows are searched, so cells in rows 0 to 4 never erase.
		for (int j = 16; j > 4; j--) {
			for (int i = 0; i < 6; i++) {
				if (c_buf[pl][i][j] == 1) {
					d_buf[pl][i][j - 5] = 0;
					// checkConnect2 marks visited cells 2, so each group is counted once even when
					// several landed cells belong to it.
					if (checkConnect2(pl, i, j, p_buf[pl][i][j], i, j) >= 4) {
						bRet = true;
						// kcnt is a bit set of erased colours, counted later for the colour bonus.
						kcnt |= (1 << p_buf[pl][i][j]);
						imb = erasePuyo(pl, i, j, p_buf[pl][i][j]);
						// Points are 10 per cell times the bonus sum; the group bonus is cells
						// minus 4, capped at 8 for groups over 10.
						tmb += imb * 10;
						smb += ((imb > 10) ? 8 : (imb - 4));
						tc += imb;
					}
				}
			}

		}
		// Clears both the landing marks and the visited marks before the next check.
		for (int j = 16; j > 4; j--) {
			for (int i = 0; i < 6; i++) {
				c_buf[pl][i][j] = 0;
			}
		}
		int cnt = 0;
		for (int i = 1; i <= 5; i++) {
			if ((kcnt & (1 << i)) > 0) {
				cnt++;
			}
		}
		if (bRet) {
			chain[pl]++;
			// Example: 5 cells of one colour in chain 2 give 50 × (20 + 1 + 0) = 1050.
			imb = tmb * (PChBonusTbl[chain[pl]][0] + smb + PMtBonusTbl[cnt]);
			// Chain sound 13 plus chain minus 1, capped at 19.
			int i0 = 13 + (chain[pl] - 1);
			if (i0 > 19) {
				i0 = 19;
			}
			playSound(i0);
			// Single mode multiplies by the level and, in the task variant, tests the current task
			// against this step.
			if (g_mode == 0) {
				imb *= level[pl];
				if (iData[26] > 0 && iData[27] >= 0) {
					i0 = 0;
					switch (task_list[iData[27]][0]) {
						case 0:
							//xx連鎖
							if (chain[pl] >= task_list[iData[27]][1]) {
								i0 = 1;
							}
							break;
						case 1:
							//xxこ消し
							if (tc >= task_list[iData[27]][1]) {
								i0 = 1;
							}
							break;
						case 2:
							//色
							if (cnt >= task_list[iData[27]][1]) {
								i0 = 1;
							}
							break;
					}
					if (i0 != 0) {
						i0 = level[pl] - 1;
						long ctm = System.currentTimeMillis();
						if (i0 > 15) {
							i0 = 15;
						}
						// Moving the base forward adds the bonus seconds, but never past now, so
						// the remaining time never exceeds 99.999 seconds.
						limit_now += TaskBonusTbl[iData[27]][i0] * 1000;
						if (limit_now > ctm) {
							limit_now = ctm;
						}
						iData[28] = iData[27];
						iData[27] = -1;
						bTask = true;
					}
				}
			} else {
				// Versus converts points into garbage at 120 points per cell until 96 seconds
				// (game_ct / 20 ticks) have passed.
				oj_score[pl] += imb;
				int rt = 0;
				int gt = (int)(game_ct / 20);
				if (gt >= 96) {
					i0 = (gt - 96) >> 3;
					if (i0 >= PuyoMarginTbl.length) {
						i0 = PuyoMarginTbl.length - 1;
					}
					// After that the divisor shrinks every 8 seconds: row 0 gives 120 × 24 / 32 =
					// 90. Rows with 3/128 give 2, 1/128 gives 0 and is raised to 1.
					rt = 120 * PuyoMarginTbl[i0][0] / PuyoMarginTbl[i0][1];
				} else {
					rt = 120;
				}
				if (rt == 0) {
					rt = 1;
				}
				// Example: 1050 points at 120 each give 8 cells, with 90 kept for next time.
				i0 = oj_score[pl] / rt;
				oj_score[pl] %= rt;
				// Own waiting garbage is cancelled first; only the rest goes to the other side.
				if (oj_stock[pl] >= i0) {
					oj_stock[pl] -= i0;
					updateOjama(pl);
				} else {
					if (oj_stock[pl] > 0) {
						i0 -= oj_stock[pl];
						oj_stock[pl] = 0;
						updateOjama(pl);
					}
					oj_stock[(1 - pl)] += i0;
					updateOjama(1 - pl);
				}
			}
			if (pl == 0) {
				score += imb;
				if (score > 999999999) {
					score = 999999999;
				}
				bScore = true;
			}
		}
		return bRet;
	}
    /**
     * Fills six icons greedily, largest unit first; i never goes back, so the icon sizes never
     * increase along the row.
     */
    private void updateOjama(int pl) {
		int i = 0;
		int rent = oj_stock[pl];
		for (int j = 0; j < 6; j++) {
			while (true) {
				if (PYRate[i] == 0) {
					oj_drbuf[pl][j] = 0;
					break;
				} else {
					int a = rent / PYRate[i];
					if (a != 0) {
						rent -= PYRate[i];
						// Unit 720 gives icon 6, down to unit 1 giving icon 1. Example: 200 gives
						// 4, 2, 2, 2, 1, 1.
						oj_drbuf[pl][j] = PYRate.length - i - 1;
						break;
					}
					i++;
				}
			}
		}
		// Asks paintGame to redraw this side's garbage preview.
		bOjama[pl] = true;
	}
    /**
     * Returns true when the pair must lock now; while it rests on something, it manages the lock
     * delay instead.
     */
    private boolean checkLand(int pl) {
		boolean bRet = false;
		// The bottom cell of the pair is tested: the axis, the child when it is below, or both
		// when side by side.
		switch (pb_r[pl]) {
			case 0:
				if (pb_y[pl] >= 16 || p_buf[pl][pb_x[pl]][pb_y[pl] + 1] > 0) {
					bRet = true;
				}
				break;
			case 2:
				if (p2_y[pl] >= 16 || p_buf[pl][pb_x[pl]][p2_y[pl] + 1] > 0) {
					bRet = true;
				}
				break;
			case 1:
			case 3:
				if (pb_y[pl] >= 16 || p_buf[pl][pb_x[pl]][pb_y[pl] + 1] > 0 || p_buf[pl][p2_x[pl]][p2_y[pl] + 1] > 0) {
					bRet = true;
				}
				break;
		}
		if (bRet) {
			// First touchdown starts the delay at 6; the fifth touchdown of the same pair locks it
			// at once.
			if (land_ct[pl] == 0) {
				land_ct[pl] = 6;
				pf_cnt[pl]++;
				if (pf_cnt[pl] >= 5) {
					land_ct[pl] = 0;
					ftime[pl] = 0;
					return true;
				}
			} else if (land_ct[pl] <= 1) {
				// Reached after the delay counted down or a held down key set it to 1.
				land_ct[pl] = 0;
				ftime[pl] = 0;
				return true;
			} else if (ftime[pl] >= speed[pl]) {
				// Counts down only once the gravity counter is due, so the delay starts after one
				// drop period and then lasts five ticks.
				land_ct[pl]--;
			}
		} else {
			// Leaving the ground resets the delay; the next touchdown counts again in pf_cnt.
			land_ct[pl] = 0;
		}
		return false;
	}
    /**
     * Rotates by no (+1 clockwise, -1 back) and shifts the axis to make room. The flag bits are 2
     * right blocked, 4 left blocked and 8 below blocked.
     */
    private void adjustRot(int pl, int no) {
		int r = pb_r[pl] + no;
		int as = 0;
		int x = pb_x[pl];
		int y = pb_y[pl];

		if (r > 3) {
			r -= 4;
		} else if (r < 0) {
			r += 4;
		}

		if (x > 4 || p_buf[pl][x + 1][y] > 0) { //右
			as |= 2;
		}
		if (x < 1 || p_buf[pl][x - 1][y] > 0) {	 //左
			as |= 4;
		}
		if (y > 15 || p_buf[pl][x][y + 1] > 0) {	 //下
			as |= 8;
		}

		// Between two walls the first press only arms pb_rb; the second turns the pair two steps.
		// Example: rotation 0 in a one-column well becomes 2.
		if ((as & 2) > 0 && (as & 4) > 0) { //右と左が壁
			if (pb_rb[pl] > 0) {
				r += no;
				pb_rb[pl] = 0;
			} else {
				pb_rb[pl] = 1;
				return;
			}
		} else if ((as & 2) > 0 && r == 1) {
			// Turning the child into a blocked right side pushes the axis one column left; the
			// left side works the same way.
			pb_x[pl]--;
		} else if ((as & 4) > 0 && r == 3) {
			pb_x[pl]++;
		}

		// Turning the child down onto the floor lifts the axis one row and makes the next drop due
		// at once.
		if ((as & 8) > 0 && r == 2) {
			pb_y[pl]--;
			ftime[pl] = speed[pl];
		}
		// The second wrap covers the two-step turn, which can exceed 3.
		if (r > 3) {
			r -= 4;
		} else if (r < 0) {
			r += 4;
		}

		if (pb_r[pl] != r) {
			playSound(10);
			pb_r[pl] = r;
		}
	}
    /**
     * Returns a value from 0 to n-1; n must be positive.
     */
    public int getRndInt(int n) {
		return Math.abs(rnd.nextInt() % n);
	}
    /**
     * Picks the field for a level or stage and loads its images; returns true only when the field
     * changed.
     */
    private boolean checkField(int mode, int async_no) {
		// フィールド変更
		int fn = 0;
		// The first row whose bound in column mode is not below the number wins; beyond the last
		// row the last field is used.
		for (fn = 0; fn < fieldTbl.length; fn++) {
			if (async_no <= fieldTbl[fn][mode]) {
				break;
			}
		}
		if (fn >= fieldTbl.length) {
			fn = (fieldTbl.length - 1);
		}
		if (field_no != fn) {
			if (field_no > -1) {
				releaseImagebyTable(bg_img_tbl[field_no]);
			}
			field_no = fn;
			loadImagebyTable(bg_img_tbl[field_no]);
			// Each field has its own music track, 3 plus the field number.
			iData[39] = 3 + field_no;
			return true;
		} else {
			return false;
		}
	}
    /**
     * Spawns the next pair at column 2 with the axis in hidden row 4 and the child above it, and
     * shifts the queue.
     */
    private void setPuyo(int pl) {
		pb_x[pl] = pb_drx[pl] = 2;
		pb_y[pl] = pb_dry[pl] = 4;
		pb_r[pl] = 0;
		p2_x[pl] = p2_drx[pl] = pb_x[pl] + p_rx[pb_r[pl]];
		p2_y[pl] = p2_dry[pl] = pb_y[pl] + p_ry[pb_r[pl]];
		// Half a drop period, so the first drop comes sooner than later ones.
		ftime[pl] = speed[pl] / 2;
		pf_cnt[pl] = 0;
		pb_rb[pl] = 0;
		p_kind[pl] = p_next[pl];
		p_next[pl] = p_wnext[pl];
		p_wnext[pl] = getPColor(pl);
		bNext[pl] = true;
	}
    /**
     * Counts the same-colour cells joined to (x, y); it reads and writes c_buf, so callers clear
     * it first.
     */
    private int checkConnect(int pl, int x, int y, int n) {
		// Empty, garbage and already visited cells stop the search.
		if (x < 0 || x > 5 || y < 0 || y > 16 || p_buf[pl][x][y] == 0 || p_buf[pl][x][y] == 6 || c_buf[pl][x][y] == 2) {
			return 0;
		}
		int c = 0;
		if (n == p_buf[pl][x][y]) {
			c = 1;
			// Marked before recursing, so the four-way search never revisits a cell.
			c_buf[pl][x][y] = 2;
			c += checkConnect(pl, x - 1, y, n);
			c += checkConnect(pl, x + 1, y, n);
			c += checkConnect(pl, x, y - 1, n);
			c += checkConnect(pl, x, y + 1, n);
		}
		return c;
	}
    /**
     * The flood fill used when erasing: it also forces redraws and records joins between each cell
     * and the one it came from (bx, by).
     */
    private int checkConnect2(int pl, int x, int y, int n, int bx, int by) {
		if (x < 0 || x > 5 || y < 0 || y > 16 || p_buf[pl][x][y] == 0 || p_buf[pl][x][y] == 6 || c_buf[pl][x][y] == 2) {
			return 0;
		}
		int c = 0;
		if (n == p_buf[pl][x][y]) {
			c = 1;
			c_buf[pl][x][y] = 2;
			if (y > 4) {
				d_buf[pl][x][y - 5] = 0;
			}
			// The join is stored at the smaller coordinate: from (2,10) to (3,10) sets
			// jx_buf[2][10], a link to the right of (2,10).
			if (x != bx || y != by) {
				int _x = (x < bx) ? x : bx;
				int _y = (y < by) ? y : by;
				if (x == bx) {
					jy_buf[pl][_x][_y] = (byte)n;
				}
				if (y == by) {
					jx_buf[pl][_x][_y] = (byte)n;
				}
			}

			c += checkConnect2(pl, x - 1, y, n, x, y);
			c += checkConnect2(pl, x + 1, y, n, x, y);
			c += checkConnect2(pl, x, y - 1, n, x, y);
			c += checkConnect2(pl, x, y + 1, n, x, y);
		}
		return c;
	}
    /**
     * Scores a spot for the computer by counting same-colour cells joined to its four neighbours;
     * the spot itself is not counted. It wipes this side's c_buf.
     */
    private int calcPoint(int pl, int x, int y, int n) {
		if (x < 0 || x > 5 || y < 0 || y > 16) {
			return 0;
		}
		for (int j = 0; j < 17; j++) {
			for (int i = 0; i < 6; i++) {
				c_buf[pl][i][j] = 0;
			}
		}
		int c = 0;
		// One shared c_buf means a group touching two neighbours is counted once.
		c += checkConnect(pl, x + 1, y, n);
		c += checkConnect(pl, x - 1, y, n);
		c += checkConnect(pl, x, y + 1, n);
		c += checkConnect(pl, x, y - 1, n);
		return c;
	}
    /**
     * Marks the group of colour n as 7 and returns its size; each marked cell counts toward the
     * level and the erase total.
     */
    private int erasePuyo(int pl, int x, int y, int n) {
		if (x < 0 || x > 5 || y < 0 || y > 16 || p_buf[pl][x][y] == 0) {
			return 0;
		}
		int c = 0;
		if (n == p_buf[pl][x][y]) {
			c = 1;
			l_buf[pl][x][y] = p_buf[pl][x][y];
			// l_buf keeps the colour so the flashing and vanishing images can be drawn.
			p_buf[pl][x][y] = 7;
			lv_cnt[pl]--;
			puyo_ct[pl]++;

			c += erasePuyo(pl, x - 1, y, n);
			c += erasePuyo(pl, x + 1, y, n);
			c += erasePuyo(pl, x, y - 1, n);
			c += erasePuyo(pl, x, y + 1, n);
		} else if (p_buf[pl][x][y] == 6) {
			// Garbage next to the group is cleared too but adds nothing, and the search does not
			// go through it.
			c = 0;
			p_buf[pl][x][y] = 7;
			l_buf[pl][x][y] = 6;
		}
		return c;
	}
    /**
     * Forces a full redraw of the first game screen; cleared by whichever painter draws it.
     */
    public boolean bFirst = false;		// 初回判定用
    // field no
    private int field_no;			// フィールド種類
    /**
     * Index of the current talk line in stSerifCom.
     */
    private int serifNo;		// セリフ種類
    /**
     * Number of characters revealed, counting the two-character prefix.
     */
    private int serifCt;		// セリフCOUNT
    /**
     * Makes the next paint of screens 14 and 15 do a full repaint.
     */
    private boolean bResume = false;			// true/再開描画
    
    /**
     * Takes the next pair from nextTbl; colours above pcl_num are replaced by a colour that cycles
     * 1, 2, … pcl_num. Example with 3 colours: a table value of 5 becomes p_cnt, which then moves
     * on.
     */
    private int[] getPColor(int playerNo) {
	
	int i;
	int color[] = {0,0};
	
	for (i = 0; i < 2; i++) {
	    color[i] = nextTbl[p_adr[playerNo]][i];
	    if (color[i] > pcl_num) {
		color[i] = p_cnt[playerNo];
		p_cnt[playerNo]++;
		if (p_cnt[playerNo] > pcl_num) {
		    p_cnt[playerNo] = 1;
		}
	    }
	}
	
	// The 64-pair table is reused cyclically.
	p_adr[playerNo]++;
	if (p_adr[playerNo] >= 64) {p_adr[playerNo] -= 64;}
	
	return color;
    } // getPColor()
    

    /* 表示処理 */
    public void dispMain() {
	// Draws for the current screen; screens without a case leave the previous picture untouched.
	switch (iData[12]) {
	    //タイトル
	    case 3:		paintTitle();		break;
	    case 6:		paintMenu();		break;
	    // The talk start draws the whole game screen once, then the talk box every tick.
	    case 7:		paintGame1st();
				bFirst = false;
			/*FALLTHROUGH*/
	    case 8:		paintComDemo();		break;
	    case 9:
			paintGame1st();
			/*FALLTHROUGH*/
	    case 10:		paintTokoSelect();	break;
	    case 11:
	    case 12:
			paintFutaSelect();		break;
	    case 13:		paintGame1st();		break;
	    case 14:
	    case 15:
				// A field change in play needs the full repaint before the incremental paint.
				if (bResume) {
					paintGameResume();
					bResume = false;
				}
			/*FALLTHROUGH*/
	    case 16:	paintGame();		break;
	    case 17:	paintGameResume();	break;
	    case 19:	paintResult();		break;
	    case 21:
				if (bFirst) {
					paintGame1st();
					bFirst = false;
				}
				break;
	    case 22:	paintPause();		break;
	    case 24:	paintOption();		break;
	    case 27:	paintEnding();		break;
	    case 30:	paintRanking(iData[36]);	break;
	    default:	break;
	} // switch
    } // dispMain


    // デモ表示
    private void paintComDemo() {
	// Redraws the talk bar every tick: the bar tiles, the speaker marker and the text revealed so
	// far.
	int i, xx;
	String ss;
	int ts;
	
	if (bFirst) {
	  	paintGame1st();
	  	bFirst = false;
	}
	for (xx=0; xx<2; xx++) {
	    for (i=0; i<6; i++) {
		G.drawImage(img[79+field_no],  xx*120+ i*15, 43);
	    }
	}
	//COMマーク
	G.drawImage(img[137], 0, 53);
	// The speaker is the first character: '0' marks the left, '1' the right, and 'C' gives a
	// centred bold caption.
	ss = stSerifCom[pl_id[1]-1][serifNo];
	ts = ss.indexOf('/');
	if (ss.substring(0,1).equals("0")) {	// 1P-C
	    G.drawImage(img[136], 27, 43);
	}
	else if (ss.substring(0,1).equals("1")) {		// 2P-C
	    G.drawImage(img[136], 197, 43);
	}
	G.setColor(iData[30]);
	if (ss.substring(0,1).equals("C")) {
	    // 中央寄せ(重ね描きで太字)
	    i = (240-(F.stringWidth(ss.substring(2)))) / 2;
	    G.drawString(ss.substring(2), i, 88);
	    G.drawString(ss.substring(2), i+1, 88);
	}
	else {
	    // While revealing, characters 2 to serifCt go on the first line until the '/' is passed,
	    // then on the second.
	    if (serifCt < ss.length()) {
		if (serifCt <= ts) {
		    G.drawString(ss.substring(2,serifCt), 20, 83);
		}
		else {
		    G.drawString(ss.substring(2,ts), 20, 83);
		    G.drawString(ss.substring(ts+1,serifCt), 20, 103);
		}
	    } 
	    else {
		G.drawString(ss.substring(2,ts), 20, 83);
		G.drawString(ss.substring(ts+1), 20, 103);
	    }
	}
    } // paintComDemo



    // ゲーム画面１次
    private void paintGame1st() {
	// Draws the full background and static panels; incremental paints draw only what changed on
	// top.
	int i, j;
	int tmpWk=0;
	
	// Portrait tiles the whole screen and draws the field frames 120 pixels apart.
	if (!bYoko) {	// 縦
	    
	    for (j=-1; j<18; j++) {
		for (i=0; i<18; i++) {
		    G.drawImage(img[48+8*field_no], 15*i, 15*j);
		}
	    }
	    G.drawImage(img[86], 15, 3);
	    G.drawImage(img[49+8*field_no], 57, 9);
	    for (i=0; i<2; i++) {
		G.drawImage(img[47+8*field_no], 15+120*i, 58);
	    }
	    //２人用
	    if (g_mode == 1) {
	    	if (iData[25] > 0) G.drawImage(img[97], 185, 3);
	    	else G.drawImage(img[86+pl_id[1]], 185, 3);
		G.drawImage(img[49+8*field_no], 159, 9);
	    }
	    else {
		//NEXT
		G.drawImage(img[147+field_no], 83, 4);	
		//COM
		if (iData[26] == 0) {
		    G.drawImage(img[165], 105, 7);
		}
	    }
	    
	    paintScore(g_mode);
	} else {	// 横
	    
	    // Landscape draws each half rotated: side 0's images on the top half, side 1's on the
	    // bottom, split by a black strip.
	    G.clearRect(0, 0, 240, 240);
	    j=0;
	    for (i=-1; i<8; i++) {
		for (tmpWk=0; tmpWk<18; tmpWk++) {
		    G.drawImage(img_LR[j][50],225-15*tmpWk,i*15);
		}
	    }
	    G.drawImage(img_LR[j][46], 197, 15);
	    G.drawImage(img_LR[j][51],199, 57);
	    G.drawImage(img_LR[j][49],2, 15);
	    G.setColor(iData[30]);
	    G.fillRect(0, 116, 240, 8);
	    
	    //PLAYER2
	    j = 1;
	    for (i=-1; i<8; i++) {
		for (tmpWk=0; tmpWk<18; tmpWk++) {
		    G.drawImage(img_LR[j][50],tmpWk*15,225-i*15);
		}
	    }
	    G.drawImage(img_LR[j][49],58, 135);
	    G.drawImage(img_LR[j][51], 9, 159);		
	    G.drawImage(img_LR[j][47], 3, 185);
	    
	    paintScore(g_mode);
	}
    } // paintGame1st()
    // ＰＡＵＳＥ描画
    private void paintPause() {
	// Repaints the field frames and panels to hide the fields, then draws the pause image.
	int i,j;
	
	if (!bYoko) {	// 縦
	    
	    for (i=0; i<(1+g_mode); i++) {
		G.drawImage(img[47+8*field_no], 15+120*i, 58);
		if (i == 0) {
		    G.drawImage(img[49+8*field_no], 57, 9);
		}
		else {
		    G.drawImage(img[49+8*field_no], 159, 9);
		}
		//NEXT
		if (iData[26] > 0) {
		    G.drawImage(img[147+field_no], 83, 4);		
		}
	    }
	} else {	// 横
	    
	    // PLAYER1
	    j = 0;
	    G.drawImage(img_LR[j][49],2, 15);
	    G.drawImage(img_LR[j][51], 199, 57);		
	    // PLAYER2
	    j = 1;
	    G.drawImage(img_LR[j][49],58, 135);
	    G.drawImage(img_LR[j][51], 9, 159);		
	    
	}
	// ＰＡＵＳＥ
	drawImageCenter(img[98], 100);
    } // paintPause()
    // ゲーム再開用描画
    private void paintGameResume() {
	// Redraws both fields in full. After clearDrawbuf has zeroed d_buf, every filled cell differs
	// and is redrawn.
	int i,j;
	int xx;
	
	// The background must be drawn first, since the cells are drawn over it.
	paintGame1st();
	if (!bYoko) {	// 縦
	    for (j=0; j<(1+g_mode); j++) {
		for (i=5; i>=0; i--) {
		    for (xx=11; xx>=0; xx--) {
			// Just-landed cells are drawn without joins and d_buf is reset, so a later paint
			// redraws them with joins.
			if (p_mode[j] == 2 &&
			    c_buf[j][i][xx+5] > 0) {
			    drawBGblock(j, i, xx);
			    if (p_buf[j][i][xx+5] > 0) {
				G.drawImage(img[p_buf[j][i][xx+5]-1], 
				    i*15+j*120+15, xx*15+58);	
			    }
			    d_buf[j][i][xx] = 0;
			}
			
			else if (p_buf[j][i][xx+5] != d_buf[j][i][xx]) {
			    //消えモノ処理
			    if (p_buf[j][i][xx+5] == 7 && wait[j] > 4) {
				// Cells marked 7 flash while wait is above 4, visible on odd counts; garbage
				// flashes with its own image.
				drawBGblock(j, i, xx);
				if ((wait[j] & 1) > 0) {
				    if (l_buf[j][i][xx+5] == 6) {
					G.drawImage(img[5], 
						i*15+j*120+15, xx*15+58+0);
				    }
				    else {
					G.drawImage(img[l_buf[j][i][xx+5]-1+8], 
					    i*15+j*120+15, xx*15+58);
				    }
				    if (jx_buf[j][i][xx+5] > 0) {
					G.drawImage(img[13+jx_buf[j][i][xx+5]-1], 
					    i*15+j*120+15+7+1, xx*15+58);
				    }
				    if (jy_buf[j][i][xx+5] > 0) {
					G.drawImage(img[18+jy_buf[j][i][xx+5]-1], 
					    i*15+j*120+15, xx*15+58+7+1);
				    }
				} //点滅
			    }
			    
			    else {
				//通常
				drawBGblock(j, i, xx);
				if (p_buf[j][i][xx+5] > 0) {
				    if (p_buf[j][i][xx+5]!=7 && p_buf[j][i][xx+5]!=8) {	// BASE
					G.drawImage(img[p_buf[j][i][xx+5]-1], 
					    i*15+j*120+15, xx*15+58);	
					if (jx_buf[j][i][xx+5] > 0) {
					    G.drawImage(img[13+jx_buf[j][i][xx+5]-1], 
						i*15+j*120+15+7+1, xx*15+58);
					}
					if (jy_buf[j][i][xx+5] > 0) {
					    G.drawImage(img[18+jy_buf[j][i][xx+5]-1], 
						i*15+j*120+15, xx*15+58+7+1);
					}
				    } else if (p_buf[j][i][xx+5]==7) { //レインボー
					G.drawImage(img[l_buf[j][i][xx+5]-1+23], 
					    i*15+j*120+15, xx*15+58);	
				    } 
				    else if (p_buf[j][i][xx+5]==8) { //パワーアップ
					G.drawImage(img[l_buf[j][i][xx+5]-1+29], 
					    i*15+j*120+15, xx*15+58);	
				    }
				}
				// バッファコピー
				d_buf[j][i][xx] = p_buf[j][i][xx+5];
			    } //描画処理
			}
		    }
		}
	    }
	}
	else {	// 横
	    //PLAYER1 ***************************************
	    j = 0;
		// Landscape side 0 uses images turned right, so its rows run right to left.
		for (i=5; i>=0; i--) {
		    for (xx=11; xx>=0; xx--) {
			if (p_mode[j] == 2 &&
			    c_buf[j][i][xx+5] > 0) {
			    drawBGblockYoko(j,i,xx);
			    if (p_buf[j][i][xx+5] > 0) {
				G.drawImage(img_LR[j][p_buf[j][i][xx+5]-1], 
				    225-(xx*15+58),i*15+j*120+15);	
			    }
			    d_buf[j][i][xx] = 0;
			}
			
			else if (p_buf[j][i][xx+5] != d_buf[j][i][xx]) {
			    //消えモノ処理
			    if (p_buf[j][i][xx+5] ==7 && wait[j] > 4) {
				drawBGblockYoko(j,i,xx);
				if ((wait[j] & 1) > 0) {
				    if (l_buf[j][i][xx+5] == 6) {
					G.drawImage(img_LR[j][5], 
					    225-(xx*15+58),i*15+j*120+15);	
				    }
				    else {
					G.drawImage(img_LR[j][l_buf[j][i][xx+5]-1+8], 
					    225-(xx*15+58),i*15+j*120+15);
				    }	
				    if (jx_buf[j][i][xx+5] > 0) {
					G.drawImage(img_LR[j][13+jx_buf[j][i][xx+5]-1], 
					    225-(xx*15+58),i*15+j*120+15+7+1);
				    }
				    if (jy_buf[j][i][xx+5] > 0) {
					G.drawImage(img_LR[j][18+jy_buf[j][i][xx+5]-1], 
					    225-(xx*15+58+7+1),i*15+j*120+15);
				    }
				}	//点滅
			    }
			    
			    else {
				//通常
				drawBGblockYoko(j,i,xx);
				if (p_buf[j][i][xx+5] > 0) {
				    if (p_buf[j][i][xx+5] != 7 && p_buf[j][i][xx+5] != 8) {	// BASE
					G.drawImage(img_LR[j][p_buf[j][i][xx+5]-1], 
					    225-(xx*15+58),i*15+j*120+15);	
					if (jx_buf[j][i][xx+5] > 0) {
					    G.drawImage(img_LR[j][13+jx_buf[j][i][xx+5]-1], 
						225-(xx*15+58),i*15+j*120+15+7+1);
					}
					if (jy_buf[j][i][xx+5] > 0) {
					    G.drawImage(img_LR[j][18+jy_buf[j][i][xx+5]-1], 
						225-(xx*15+58+7+1),i*15+j*120+15);
					}
				    } else if (p_buf[j][i][xx+5] == 7) { //レインボー
					G.drawImage(img_LR[j][l_buf[j][i][xx+5]-1+23], 
					    225-(xx*15+58),i*15+j*120+15);
				    } 
				    else if (p_buf[j][i][xx+5] == 8) { //パワーアップ
					G.drawImage(img_LR[j][l_buf[j][i][xx+5]-1+29], 
					    225-(xx*15+58),i*15+j*120+15);
				    }
				}
				// バッファコピー
				d_buf[j][i][xx] = p_buf[j][i][xx+5];
			    } //描画処理
			}
		    }
		}
	    
	    //PLAYER2 ***************************************
	    
	    j = 1;
		for (i=5; i>=0; i--) {
		    for (xx=11; xx>=0; xx--) {
			if (p_mode[j] == 2 &&
			    c_buf[j][i][xx+5] > 0) {
			    drawBGblockYoko(j,i,xx);
			    if (p_buf[j][i][xx+5] > 0) {
				G.drawImage(img_LR[j][p_buf[j][i][xx+5]-1], 
				    xx*15+58,225-(i*15+15));	
			    }
			    d_buf[j][i][xx] = 0;
			}
			
			else if (p_buf[j][i][xx+5] != d_buf[j][i][xx]) {
			    //消えモノ処理
			    if (p_buf[j][i][xx+5] ==7 && wait[j] > 4) {
				drawBGblockYoko(j,i,xx);
				if ((wait[j] & 1) > 0) {
				    if (l_buf[j][i][xx+5] == 6) {
					G.drawImage(img_LR[j][5], 
					    xx*15+58,225-(i*15+15));	
				    }
				    else {
					G.drawImage(img_LR[j][l_buf[j][i][xx+5]-1+8], 
					    xx*15+58,225-(i*15+15));
				    }	
				    if (jx_buf[j][i][xx+5] > 0) {
					G.drawImage(img_LR[j][13+jx_buf[j][i][xx+5]-1], 
					    xx*15+58,225-(i*15+15)-7-1);
				    }
				    if (jy_buf[j][i][xx+5] > 0) {
					G.drawImage(img_LR[j][18+jy_buf[j][i][xx+5]-1], 
					    xx*15+58+7+1,225-(i*15+15));
				    }
				}	//点滅
			    }
			    
			    else {
				//通常
				drawBGblockYoko(j,i,xx);
				if (p_buf[j][i][xx+5] > 0) {
				    if (p_buf[j][i][xx+5] != 7 && p_buf[j][i][xx+5] != 8) {	// BASE
					G.drawImage(img_LR[j][p_buf[j][i][xx+5]-1], 
					    xx*15+58,225-(i*15+15));	
					if (jx_buf[j][i][xx+5] > 0) {
					    G.drawImage(img_LR[j][13+jx_buf[j][i][xx+5]-1], 
						xx*15+58,225-(i*15+15)-7-1);
					}
					if (jy_buf[j][i][xx+5] > 0) {
					    G.drawImage(img_LR[j][18+jy_buf[j][i][xx+5]-1], 
						xx*15+58+7+1,225-(i*15+15));
					}
				    } else if (p_buf[j][i][xx+5] == 7) { //レインボー
					G.drawImage(img_LR[j][l_buf[j][i][xx+5]-1+23], 
					    xx*15+58,225-(i*15+15));
				    } 
				    else if (p_buf[j][i][xx+5] == 8) { //パワーアップ
					G.drawImage(img_LR[j][l_buf[j][i][xx+5]-1+29], 
					    xx*15+58,225-(i*15+15));
				    }
				}
				// バッファコピー
				d_buf[j][i][xx] = p_buf[j][i][xx+5];
			    } //描画処理
			}
		    }
		}
	    
	    //スコア
	    paintScore(g_mode);
	}
    } // paintGameResume()
  
  
  


  /**
   * Incremental paint, called every tick in play: only changed parts are redrawn, guided by d_buf,
   * the drawn positions and the repaint flags.
   */
  private void paintGame() {
    int i, x, y;

    // 縦画面
    if (!bYoko) {

      for (i = 0; i < 1+g_mode; i++) {
  
        // The next pair is drawn whole and the pair after it clipped to a sliver.
        if( bNext[i] == true ) {
          x = 57+i*102;
          G.drawImage(img[49 + field_no*8], x, 9);
          G.drawImage(img[p_next[i][1]-1], x + 1 + 7 * i, 10);
          G.drawImage(img[p_next[i][0]-1], x + 1 + 7 * i, 25);
          G.drawImage(img[p_wnext[i][1]-1], x+18*(1-i), 13+1,i*9,0,3*2,5*3);
          G.drawImage(img[p_wnext[i][0]-1], x+18*(1-i), 29,i*9,0,3*2,4*3);
          bNext[i] = false;
        }
  
        // Garbage previews appear only with two fields.
        if( bOjama[i] == true && g_mode == 1) {
          for (x = 0; x < 8; x++) {
            G.drawImage(img[79 + field_no], x * 15 + 120 * i, 43);
          }
  
          for (x = 0; x < 6; x++) {
            if( oj_drbuf[i][x] > 0) {
                G.drawImage(img[169 + oj_drbuf[i][x] - 1], x * 15 + i * 120 + 15, 43);
            }
          }
          bOjama[i] = false;
        }
  
        if( bAllcl[i] == false ) {
          if( bAlldr[i] == true ) {
            G.drawImage(img[47+field_no*8], 15+120*i, 58);
            bAlldr[i] = false;
          }
          if( p_mode[i] == 0 ) {
            // 操作中の2つのブロックが動いたときだけ描き直す
            if(pb_x[i] != pb_drx[i] || pb_y[i] != pb_dry[i] 
            || p2_x[i] != p2_drx[i] || p2_y[i] != p2_dry[i]) {
              // Moving pair: the old cells get background, the new ones their colour, and d_buf
              // follows so the field loop does not redraw them.
              if(pb_dry[i] > 4) {
                drawBGblock(i,pb_drx[i],pb_dry[i]-5);
                d_buf[i][pb_drx[i]][pb_dry[i]-5] = 0;
              }
              if(p2_dry[i] > 4) {
                drawBGblock(i,p2_drx[i],p2_dry[i]-5);
                d_buf[i][p2_drx[i]][p2_dry[i]-5] = 0;
              }
              if(pb_y[i] > 4) {
                G.drawImage(img[p_kind[i][0]-1], (pb_x[i] * 15) + 15 + 120*i, (pb_y[i]-5)*15 + 58);
                d_buf[i][pb_x[i]][pb_y[i]-5] = (byte)p_kind[i][0];
              }
              if(p2_y[i] > 4) {
                G.drawImage(img[p_kind[i][1]-1], (p2_x[i] * 15) + 15 + 120*i, (p2_y[i]-5)*15 + 58);
                d_buf[i][p2_x[i]][p2_y[i]-5] = (byte)p_kind[i][1];
              }
  
              // Updating the drawn positions lets ctlPuyo and comPuyo move the pair again.
              pb_drx[i] = pb_x[i];
              pb_dry[i] = pb_y[i];
              p2_drx[i] = p2_x[i];
              p2_dry[i] = p2_y[i];
            }
          } 
          else {
            // Here y is the column and x the shown row, the reverse of the names elsewhere.
            for (y = 5; y >= 0; y--) {
              for (x = 11; x >= 0; x--) {
                // Just-landed cells are drawn plainly in the settle stage; their joins come later.
                if(p_mode[i] == 2) {
                  if(c_buf[i][y][x+5] > 0) {
                    drawBGblock(i,y,x);
                    if(p_buf[i][y][x+5] > 0) G.drawImage(img[p_buf[i][y][x+5] -1],(y * 15) + 15 + i * 120, x*15 + 58);
                    d_buf[i][y][x] = 0;
                    continue;
                  }
                }
                // Unchanged cells are skipped, which keeps each tick's drawing small.
                if (p_buf[i][y][x+5] != d_buf[i][y][x]) {
                  if (p_buf[i][y][x+5] == 7 && wait[i] > 4) {
                    drawBGblock(i,y,x);
                    if( (wait[i] & 1) > 0 ) {
                      if(l_buf[i][y][x+5] == 6) G.drawImage(img[11 - 6],(y * 15) + 15 + i * 120, x*15 + 58);
                      else G.drawImage(img[8 - 1 + l_buf[i][y][x+5]],(y * 15) + 15 + i *120, x*15 + 58);
                      if(jx_buf[i][y][x+5] > 0 ) G.drawImage(img[13+jx_buf[i][y][x+5] -1],(y * 15) + 15 + i * 120 + 7 + 1, x*15 + 58);
                      if(jy_buf[i][y][x+5] > 0 ) G.drawImage(img[18+jy_buf[i][y][x+5] -1],(y * 15) + 15 + i * 120, x*15 + 58 + 7 + 1);
                    }
                  } else {
                    drawBGblock(i,y,x);
                    if(p_buf[i][y][x+5] > 0 ) {
                      if (p_buf[i][y][x+5] == 7 || p_buf[i][y][x+5] == 8) {
                        if(p_buf[i][y][x+5] == 7) G.drawImage(img[23 - 1 + l_buf[i][y][x+5]],(y * 15) + 15 + i * 120, x*15 + 58);
                        else G.drawImage(img[29 - 1 + l_buf[i][y][x+5] ],(y * 15) + 15 + i * 120, x*15 + 58);
                      } 
                      else {
                        G.drawImage(img[p_buf[i][y][x+5] -1],(y * 15) + 15 + i * 120, x*15 + 58);
                        if(jx_buf[i][y][x+5] > 0 ) G.drawImage(img[13+jx_buf[i][y][x+5] -1],(y * 15) + 15 + i * 120 + 7 + 1, x*15 + 58);
                        if(jy_buf[i][y][x+5] > 0 ) G.drawImage(img[18+jy_buf[i][y][x+5] -1],(y * 15) + 15 + i * 120, x*15 + 58 + 7 + 1);
                      }
                    }
                    d_buf[i][y][x] = p_buf[i][y][x+5];
                  }
                }
              }
            }
          }
        } 
        else {
          // The all-clear image is drawn once; when it is over, the field frame is restored.
          if( bAlldr[i] == false ) {
            G.drawImage(img[46],28+i*120,100);
            bAlldr[i] = true;
          }
        }
      }
  
      // The score panel is redrawn every tick, except in the demo.
      if(bDemo == false) {
        paintScore(g_mode);
        bScore = false;
      }
  
      // The task panel shows the current task's kind, target and bonus seconds, or stays empty
      // between tasks.
      if(bTask == true) {
        bTask = false;
  
        if(iData[27] < 0 ) {
          G.drawImage(img[147+field_no],83,4);
        } else {
          G.drawImage(img[147+field_no],83,4);
          G.drawImage(img[138+img_tnum[task_list[iData[27]][1]]],93,2+3);
          G.drawImage(img[152+task_list[iData[27]][0]],93,2+3);
          G.drawImage(img[151],159,13);
          drawScore(199,11,TaskBonusTbl[iData[27]][level[0]>15?15:level[0]-1],false,2);
        }
      }
    } else {
  
      // 横画面: 1P

      if( bNext[0] == true ) {
        // Landscape side 0 draws the same pieces as portrait with rotated images and swapped
        // coordinates.
        G.drawImage(img_LR[0][51],199,57);
        G.drawImage(img_LR[0][p_next[0][1]-1],224-9,58);
        G.drawImage(img_LR[0][p_next[0][0]-1],224-24,58);
        G.drawImage(img_LR[0][p_wnext[0][1]-1],224-13,75,0,0,15,6);
        G.drawImage(img_LR[0][p_wnext[0][0]-1],224-24,75,3,0,12,6);
        bNext[0] = false;
      }

      if( bOjama[0] == true ) {
        for (y = 0; y < 7; y++) {
          G.drawImage(img_LR[0][56+field_no],182,y*15);
        }

        for (y = 0; y < 6; y++) {
          if( oj_drbuf[0][y] > 0) {
            G.drawImage(img_LR[0][35+oj_drbuf[0][y]-1],182,y*15+15);
          }
        }
        bOjama[0] = false;
      }
  
      for(i=0; i < 1; i++) {
        if( bAllcl[i] == false ) {
          if( bAlldr[i] == true ) {
            G.drawImage(img_LR[0][49],2,15);
            bAlldr[i] = false;
          }
          if( p_mode[i] == 0 ) {
            if(pb_x[i] != pb_drx[i] || pb_y[i] != pb_dry[i] 
            || p2_x[i] != p2_drx[i] || p2_y[i] != p2_dry[i]) {
              if(pb_dry[i] > 4) {
                drawBGblockYoko(i,pb_drx[i],pb_dry[i]-5);
                d_buf[i][pb_drx[i]][pb_dry[i]-5] = 0;
              }
              if(p2_dry[i] > 4) {
                drawBGblockYoko(i,p2_drx[i],p2_dry[i]-5);
                d_buf[i][p2_drx[i]][p2_dry[i]-5] = 0;
              }
              if(pb_y[i] > 4) {
                G.drawImage(img_LR[i][p_kind[i][0]-1], (225-(pb_y[i]-5)*15) -58, pb_x[i] * 15 + 15 + 120*i);
                d_buf[i][pb_x[i]][pb_y[i]-5] = (byte)p_kind[i][0];
              }
              if(p2_y[i] > 4) {
                G.drawImage(img_LR[i][p_kind[i][1]-1], (225-(p2_y[i]-5)*15-58), p2_x[i] * 15 + 15 + 120*i);
                d_buf[i][p2_x[i]][p2_y[i]-5] = (byte)p_kind[i][1];
              }
    
              pb_drx[i] = pb_x[i];
              pb_dry[i] = pb_y[i];
              p2_drx[i] = p2_x[i];
              p2_dry[i] = p2_y[i];
            }
          } else {
            for (y = 5; y >= 0; y--) {
              for (x = 11; x >= 0; x--) {
                if(p_mode[i] == 2) {
                  if(c_buf[i][y][x+5] > 0) {
                    drawBGblockYoko(i,y,x);
                    if(p_buf[i][y][x+5] > 0) G.drawImage(img_LR[i][p_buf[i][y][x+5] -1],225-((x*15) + 58), y * 15 + 15 + i * 120);
                    d_buf[i][y][x] = 0;
                    continue;
                  }
                }
                if (p_buf[i][y][x+5] != d_buf[i][y][x]) {
                  if (p_buf[i][y][x+5] == 7 && wait[i] > 4) {
                    drawBGblockYoko(i,y,x);
                    if( (wait[i] & 1) > 0 ) {
                      if(l_buf[i][y][x+5] == 6) G.drawImage(img_LR[i][5],225-((x*15) + 58), y * 15 + 15 + i * 120);
                      else G.drawImage(img_LR[i][8 - 1 + l_buf[i][y][x+5]],225-((x*15) + 58), y * 15 + 15 + i *120);
                      if(jx_buf[i][y][x+5] > 0 ) G.drawImage(img_LR[i][13+jx_buf[i][y][x+5] -1],225-((x*15) + 58), y * 15 + 15 + i * 120 + 7 + 1);
                      if(jy_buf[i][y][x+5] > 0 ) G.drawImage(img_LR[i][18+jy_buf[i][y][x+5] -1],225-((x*15) + 58 + 7 + 1), y * 15 + 15 + i * 120);
                    }
                  } else {
                    drawBGblockYoko(i,y,x);
                    if(p_buf[i][y][x+5] > 0) {
                      if (p_buf[i][y][x+5] == 7 || p_buf[i][y][x+5] == 8) {
                        if(p_buf[i][y][x+5] == 7) G.drawImage(img_LR[i][23 - 1 + l_buf[i][y][x+5]],225-((x*15) + 58), y * 15 + 15 + i * 120);
                        else G.drawImage(img_LR[i][29 - 1 + l_buf[i][y][x+5]],225-((x*15) + 58), y * 15 + 15 + i * 120);
                      } 
                      else {
                        G.drawImage(img_LR[i][p_buf[i][y][x+5] -1],225-((x*15) + 58), y * 15 + 15 + i * 120);
                        if(jx_buf[i][y][x+5] > 0 ) G.drawImage(img_LR[i][13+jx_buf[i][y][x+5] -1],225-((x*15) + 58), y * 15 + 15 + i * 120 + 7 + 1);
                        if(jy_buf[i][y][x+5] > 0 ) G.drawImage(img_LR[i][18+jy_buf[i][y][x+5] -1],225-((x*15) + 58 + 7 + 1), y * 15 + 15 + i * 120);
                      }
                    }
                    d_buf[i][y][x] = p_buf[i][y][x+5];
                  }
                }
              }
            }
        
          }
      
        } else {
          if( bAlldr[i] == false ) {
            G.drawImage(img_LR[i][43],240-img_LR[i][43].getWidth()-100,28+i*120);
            bAlldr[i] = true;
          }
        }
      }
  
      // 横画面: 2P
      i=1;

      // Landscape side 1 mirrors side 0 with images turned left.
      if( bNext[i] == true ) {
        G.drawImage(img_LR[i][51],9,159);
        G.drawImage(img_LR[i][p_next[i][1]-1],10,167);
        G.drawImage(img_LR[i][p_next[i][0]-1],25,167);
        G.drawImage(img_LR[i][p_wnext[i][1]-1],15+-1,150+9,0,9,15,6);
        G.drawImage(img_LR[i][p_wnext[i][0]-1],30+-1,150+9,0,9,12,6);
        bNext[i] = false;
      }

      if( bOjama[i] == true ) {
        for (y = 0; y < 7; y++) {
          G.drawImage(img_LR[i][56+field_no],43,225-y*15);
        }

        for (y = 0; y < 6; y++) {
          if( oj_drbuf[i][y] > 0) {
            G.drawImage(img_LR[i][35+oj_drbuf[i][y]-1],43,210-y*15);
          }
        }
        bOjama[i] = false;
      }
  
      if( bAllcl[i] == false ) {
        if( bAlldr[i] == true ) {
          G.drawImage(img_LR[i][49],58,150-15);
          bAlldr[i] = false;
        }
        if( p_mode[i] == 0 ) {
          if(pb_x[i] != pb_drx[i] || pb_y[i] != pb_dry[i] 
          || p2_x[i] != p2_drx[i] || p2_y[i] != p2_dry[i]) {
            if(pb_dry[i] > 4) {
              drawBGblockYoko(i,pb_drx[i],pb_dry[i]-5);
              d_buf[i][pb_drx[i]][pb_dry[i]-5] = 0;
            }
            if(p2_dry[i] > 4) {
              drawBGblockYoko(i,p2_drx[i],p2_dry[i]-5);
              d_buf[i][p2_drx[i]][p2_dry[i]-5] = 0;
            }
            if(pb_y[i] > 4) {
              G.drawImage(img_LR[i][p_kind[i][0]-1], (pb_y[i]-5)*15 + 58, 225-(pb_x[i] * 15 + 15));
              d_buf[i][pb_x[i]][pb_y[i]-5] = (byte)p_kind[i][0];
            }
            if(p2_y[i] > 4) {
              G.drawImage(img_LR[i][p_kind[i][1]-1], (p2_y[i]-5)*15 + 58, 225-(p2_x[i] * 15 + 15));
              d_buf[i][p2_x[i]][p2_y[i]-5] = (byte)p_kind[i][1];
            }
    
            pb_drx[i] = pb_x[i];
            pb_dry[i] = pb_y[i];
            p2_drx[i] = p2_x[i];
            p2_dry[i] = p2_y[i];
          }
        } else {
          for (y = 5; y >= 0; y--) {
            for (x = 11; x >= 0; x--) {
              if(p_mode[i] == 2) {
                if(c_buf[i][y][x+5] > 0) {
                  drawBGblockYoko(i,y,x);
                  if(p_buf[i][y][x+5] > 0) G.drawImage(img_LR[i][p_buf[i][y][x+5]-1],x*15 + 58, 225-(y*15 + 15));
                  d_buf[i][y][x] = 0;
                  continue;
                }
              }
              if (p_buf[i][y][x+5] != d_buf[i][y][x]) {
                if (p_buf[i][y][x+5] == 7 && wait[i] > 4) {
                  drawBGblockYoko(i,y,x);
                  if( (wait[i] & 1) > 0) {
                    if(l_buf[i][y][x+5] == 6) G.drawImage(img_LR[i][5],x*15 + 58, 225-(y*15 + 15));
                    else G.drawImage(img_LR[i][8 - 1 + l_buf[i][y][x+5]],x*15 + 58, 225-(y*15 + 15));
                    if(jx_buf[i][y][x+5] > 0 ) G.drawImage(img_LR[i][13+jx_buf[i][y][x+5] -1],x*15 + 58, 225-(y*15 + 15)-7-1);
                    if(jy_buf[i][y][x+5] > 0 ) G.drawImage(img_LR[i][18+jy_buf[i][y][x+5] -1],x*15 + 58+7+1, 225-(y*15 + 15));
                  }
                } else {
                  drawBGblockYoko(i,y,x);
                  if(p_buf[i][y][x+5] > 0) {
                    if (p_buf[i][y][x+5] == 7 || p_buf[i][y][x+5] == 8) {
                      if(p_buf[i][y][x+5] == 7) G.drawImage(img_LR[i][23 - 1 + l_buf[i][y][x+5]],x*15 + 58, 225-(y*15 + 15));
                      else G.drawImage(img_LR[i][29 - 1 + l_buf[i][y][x+5]],x*15 + 58, 225-(y*15 + 15));
                    } 
                    else {
                      G.drawImage(img_LR[i][p_buf[i][y][x+5] -1],x*15 + 58, 225-(y*15 + 15));
                      if(jx_buf[i][y][x+5] > 0 ) G.drawImage(img_LR[i][13+jx_buf[i][y][x+5] -1],x*15 + 58, 225-(y*15 + 15)-7-1);
                      if(jy_buf[i][y][x+5] > 0 ) G.drawImage(img_LR[i][18+jy_buf[i][y][x+5] -1],x*15 + 58+7+1, 225-(y*15 + 15));
                    }
                  }
                  d_buf[i][y][x] = p_buf[i][y][x+5];
                }
              }
            }
          }
        }
      } else {
        if( bAlldr[i] == false ) {
          G.drawImage(img_LR[i][43],100,240-img_LR[i][43].getHeight()-28);
          bAlldr[i] = true;
        }
      }


      paintScore(g_mode);
    }
  }
	private Graphics G;//Graphicsオブジェクト
	/**
	 * Mode 0 draws the single panel; two fields draw either the win stars (human opponent) or the
	 * score.
	 */
	private void paintScore(int mode){
		int i;
		if(mode==0){
			G.drawImage(img[47+8*field_no],135,58);
			G.drawImage(img[35],138,64);
			G.drawImage(img[162],138,109);
			drawScore(148,84,score,false,9);
			drawScore(148,129,level[0],false,9);
			if(iData[26]>0){
				G.drawImage(img[158],138,154);
				G.drawImage(img[157],138,199);
				drawTime(168,174,iData[35]);
				drawScore(148,219,iData[29],false,7);
				G.drawImage(img[156],214,174);
				G.drawImage(img[125],210,219);
			} else{
				G.drawImage(img[163],138,154);
				G.drawImage(img[161],138,199);
				drawScore(148,174,puyo_ct[0],false,9);
				drawScore(148,219,max_chain,false,9);
			}
		} else{
			if(iData[25]>0){
				for(i=0;i<2;i++){
					if(!bYoko){
						G.drawImage(img[168],82+i*52,3);
						// Wins are capped at 30 and drawn as 5-win and 1-win stars in two columns:
						// 13 wins give 2 large and 3 small.
						int hoshi_n = hoshi[i];
						if(hoshi_n>30) hoshi_n=30;
						star5[i] = hoshi_n/5;
						star1[i] = hoshi_n%5;
						for(int cy=0;cy<star5[i];cy++)
							G.drawImage(img[167],82+i*52+12*(cy&1),3+12*(cy/2));
						for(int cy=0;cy<star1[i];cy++)
							G.drawImage(img[166],82+i*52+12*(star5[i]&1)+6*(cy&1),
								3+12*(star5[i]/2)+6*(cy/2));
					} else{
						int sy=82;
						int star_x,star_y;
						if(i==0){
							star_x=237-img_LR[i][48].getWidth(); //星の背景の位置
							star_y=sy; //星の背景の位置
						} else{
							star_x=3; //星の背景の位置
							star_y=240-sy-img_LR[i][48].getHeight(); //星の背景の位置
						}
						G.drawImage(img_LR[i][48],star_x,star_y);

						int hoshi_n = hoshi[i];
						if(hoshi_n>30) hoshi_n=30;
						star5[i] = hoshi_n/5;
						star1[i] = hoshi_n%5;
						for(int cy=0;cy<star5[i];cy++){
							if(i==0)
								G.drawImage(img_LR[i][45],
										240-(3+12*(cy/2))-img_LR[i][45].getWidth(), //星の位置
										sy+12*(cy&1)); //星の位置
							else
								G.drawImage(img_LR[i][45],
										3+12*(cy/2), //星の位置
										240-(sy+12*(cy&1))-img_LR[i][45].getHeight()); //星の位置
						}
						for(int cy=0;cy<star1[i];cy++){
							if(i==0)
								G.drawImage(img_LR[i][44],
										240-(3+12*(star5[i]/2)+6*(cy/2))-img_LR[i][44].getWidth(), //星の位置
										sy+12*(star5[i]&1)+6*(cy&1));
							else
								G.drawImage(img_LR[i][44],
										3+12*(star5[i]/2)+6*(cy/2), //星の位置
										240-(sy+12*(star5[i]&1)+6*(cy&1))-img_LR[i][44].getHeight()); //星の位置
						}
					}
				}
			} else{
				G.drawImage(img[50+8*field_no],84,4);
				if(bDemo){
					G.drawImage(img[184],103,8);
				} else{
					G.drawImage(img[35],86,7);
					drawScore(90,24,score,false,8);
				}
			}
		}
	}
	/**
	 * Draws the title every tick; count from case 3 drives the blinking.
	 */
	private void paintTitle(){
		int i;
		for(i=0;i<19;i++)
			G.drawImage(img[101],i*14,0);
		drawImageCenter(img[102],240-img[102].getHeight()+0);
		drawImageCenter(img[100],12);
		// Ten ticks on and ten off, half a second each.
		if(count%20<10) drawImageCenter(img[103],180); //blinking
		drawImageCenter(img[104],220);
	}
	/**
	 * Five items 31 pixels apart, with the cursor marks at both sides of item iData[14].
	 */
	private void paintMenu(){
		int i;
		int y=88;
		drawMenuBG();
		drawImageCenter(img[100],12);
		G.drawImage(img[110],(240-img[110].getWidth())/2,y-28);
		G.drawImage(img[117],(240-img[117].getWidth())/2,y-8);
		for(i=0;i<5;i++){
			G.drawImage(img[111+i],(240-img[111+i].getWidth())/2,y+i*31);
			if(i==iData[14]){ //cursor
				G.drawImage(img[109],32,y+i*31);
				G.drawImage(img[109],192,y+i*31);
			}
		}
	}
	private void paintFutaSelect(){
		int i;
		int y=120;
		drawMenuBG();
		drawImageCenter(img[100],12);
		G.drawImage(img[110],(240-img[110].getWidth())/2,y-28);
		G.drawImage(img[116],(240-img[116].getWidth())/2,y-8);
		// Only iData[17] values 0 and 1 occur, so the cursor lands on one of the first two rows.
		for(i=0;i<5;i++){
			if(i==iData[17]){ //cursor
				G.drawImage(img[109],32,y+i*40+8);
				G.drawImage(img[109],192,y+i*40+8);
			}
		}
	}
	private void paintOption(){
		int i;
		drawMenuBG();
		drawImageCenter(img[175],24);
		drawImageCenter(img[176],75);
		G.drawImage(img[177],56,81);
		G.drawImage(img[178],56,117);
		// The on or off image follows the sound setting.
		G.drawImage(img[180-iData[1]],142,120);
		G.drawImage(img[182],126,119);
		G.drawImage(img[183],178,119);
		G.drawImage(img[181],56,150);
		G.drawImage(img[item_ranking[iData[36]][0]],56,174);
		G.drawImage(img[182],38,174);
		G.drawImage(img[183],189,174);
		for(i=0;i<3;i++){
			if(i==iData[18]) //cursor
				G.drawImage(img[109],16,83+i*35);
		}
	}
	/**
	 * Shows the winning field's image and the losing field sinking; once r_Ct passes 0 the result
	 * image bounces.
	 */
	private void paintResult(){
		int cs_move,width,height,mX,mY;
		if(bFirst){
			paintGame1st();
			bFirst=false;
		}
		// count runs 0-19, so |count-10| × 4096 / 10 runs from 0 to 4096; the bounce is 10 ×
		// cs_move / 4096, 0 to 10 pixels. Example: count 15 gives 5.
		cs_move = 4096*Math.abs(count-10)/10;
		width = img[107].getWidth();
		height = img[107].getHeight();
		mX = width*(10*cs_move/4096)/100+10;
		mY = height*(10*cs_move/4096)/100;
		if(!bYoko){
			if(g_mode==1){
				G.drawImage(imgField[1-missF],(1-missF)*120+15,58);
				G.drawImage(img[107],15+120*(1-missF)+13,100);
			}
			if(r_Ct<0){	//Goal
				G.drawImage(img[47+8*field_no],missF*120+15,58);
				if(iData[26]>0 && iData[35]==0)
					G.drawImage(img[159],15+120*missF+13,100+10*cs_move/4096); //Clear
				else
					G.drawImage(img[106],15+120*missF+13,100+10*cs_move/4096);
			} else{
				G.drawImage(img[47+8*field_no],missF*120+15,58);
				// Sinking: the image rows from y 15, r_Ct rows tall, are drawn (12-r_Ct) rows
				// lower. Example: r_Ct 8 draws 120 pixels, 60 pixels down.
				G.drawImage(imgField[missF],missF*120+15,58+(12-r_Ct)*15,0,15,90,r_Ct*15);
			}
		} else{	//landscape layout
			int win,fx,fy,wx,wy,bg,bx,by,ox,lx,ly;
			// Landscape positions are chosen by who lost; side 1 losing puts the winner's picture
			// in the top half.
			if(missF==1){
				win=0;
				fx=2;
				fy=15;
				wx=140-height;
				wy=28;
				bg=1;
				bx=58;
				by=135;
				ox=58+(12-r_Ct)*15;
				lx=100+10*cs_move/4096;
				ly=212-img[106].getWidth();
			} else{
				win=1;
				fx=58;
				fy=135;
				wx=100;
				wy=212-width;
				bg=0;
				bx=2;
				ox=2;
				lx=240-(100+10*cs_move/4096)-img[106].getHeight();
				by=15;
				ly=28;
			}
			if(g_mode==1){
				G.drawImage(imgField_LR[1-missF],fx,fy);
				G.drawImage(img_LR[win][41],wx,wy);
			}
			if(r_Ct<0){	//Goal
				G.drawImage(img_LR[bg][49],bx,by);
				G.drawImage(img_LR[bg][42],lx,ly);
			} else{
				G.drawImage(img_LR[bg][49],bx,by);
				if(missF==0) G.drawImage(imgField_LR[missF],ox,by,
						180-(r_Ct+1)*15,0,r_Ct*15,90);
				else G.drawImage(imgField_LR[missF],ox,by,
						15,0,r_Ct*15,90);
			}
		}
		paintScore(g_mode);
	}
	private void paintTokoSelect(){
		int i,j;
		for(i=0;i<6;i++)
			for(j=0;j<12;j++)
				drawBGblock(0,i,j);
		G.drawImage(img[164],23,58+(180-img[164].getHeight())/2);
		// The cursor steps 45 pixels per choice.
		G.drawImage(img[83+iData[16]],75,58+(180-img[164].getHeight())/2+16+iData[16]*45);
		paintScore(0);
	}
	private void paintEnding(){	//分岐処理
		int tmp;
		G.setColor(Graphics.getColorOfRGB(0x3a,0x52,0xff));
		G.fillRect(0,0,240,240);
		for(tmp=0;tmp<7;tmp++)
			G.drawImage(img[189],35*tmp,168);
		G.drawImage(img[186],0,240-img[186].getHeight()+0);
		// Each ending stage draws a fixed arrangement; only stage 0 moves the falling vehicle.
		switch(e_satan_md){
			case 0:
				G.drawImage(img[190],84-((count&2)>0?1:0),157);
				G.drawImage(img[193],26,138);
				G.drawImage(img[187],50,e_car_y);
				break;
			case 1:
				G.drawImage(img[190],84,157);
				G.drawImage(img[193],26,138);
				G.drawImage(img[194],62,182);
				G.drawImage(img[187],50,113);
				break;
			case 2:
				G.drawImage(img[190],84,157);
				G.drawImage(img[193],26,138);
				G.drawImage(img[187],50,113);
				break;
			case 3:
				G.drawImage(img[190],84,157);
				G.drawImage(img[195],25,148);
				G.drawImage(img[187],59,117);
				break;
			case 4:
				G.drawImage(img[191],81,177);
				G.drawImage(img[196],24,171);
				G.drawImage(img[187],65,142);
				break;
			case 5:
				G.drawImage(img[192],75,192);
				G.drawImage(img[196],24,171);
				G.drawImage(img[187],65,142);
				break;
		}
		G.drawImage(img[185],e_arle_x,240-img[185].getHeight()+0);
		G.drawImage(img[188],6,e_cong_y);
	}
	/**
	 * Draws the number with digit images from the top digit down; leading zeros are skipped unless
	 * bCh is set, and the last digit is always drawn. Example: 1050 in 9 digits starts at the
	 * sixth position.
	 */
	private void drawScore(int x,int y,int score,boolean bCh,int digit){
		int i=1,n;
		int width = img[36].getWidth();
		// i starts at 10 to the power digit-1, the value of the leftmost position.
		for(int j=0;j<digit-1;j++) i*=10;
		for(int j=0;j<digit;j++){
			n=score/i;
			// leading zeros are skipped unless bCh is set
			if(bCh || n>0 || j==digit-1){
				bCh=true;
				G.drawImage(img[36+n],x+j*width,y);
			}
			score%=i;
			i/=10;
		}
	}
	/**
	 * Draws 10 ms units as four digits with a separator at position 2, leading zeros kept: 6999
	 * shows 69:99 and 530 shows 05:30.
	 */
	private void drawTime(int x,int y,int u_ct){
		int i=1000,n;
		int bF=1;
		int width = img[36].getWidth();
		for(int j=0;j<5;j++){
			if(j==2){
				G.drawImage(img[155],x+j*width+2,y);
			} else{
				n=u_ct/i;
				if(bF!=0 || n>0 || j==4){
					bF=1;
					G.drawImage(img[36+n],x+j*width,y);
				}
				u_ct%=i;
				i/=10;
			}
		}
	}
	/**
	 * Background cell for field no0: image 51 at the top-left, 52 on the top row, 53 on the left
	 * column, 54 inside, plus 8 per field number.
	 */
	private void drawBGblock(int no0,int x0, int y0){
		int n=54;
		if(x0==0){
			if(y0==0) n=51;
			else n=53;
		} else if(y0==0) n=52;
		x0=x0*15+no0*1*120+15;
		y0=y0*15+58;
		n+=8*field_no;
		G.drawImage(img[n],x0,y0);
	}
	/**
	 * Same tile choice, drawn into the given Graphics at cell origin, for makeFieldImage.
	 */
	private void drawBGblock(Graphics G, int x0, int y0){
		int n=54;
		if(x0==0){
			if(y0==0) n=51;
			else n=53;
		} else if(y0==0) n=52;
		x0=x0*15;
		y0=y0*15;
		n+=8*field_no;
		G.drawImage(img[n],x0,y0);
	}
	/**
	 * Landscape version: side 0 is turned right and side 1 left, and the image slots are one
	 * higher than in portrait.
	 */
	private void drawBGblockYoko(int no0,int x0,int y0){
		int n=55;
		int x,y;
		if(no0==0){
			if(x0==0){
				if(y0==0) n=52;
				else n=54;
			} else if(y0==0) n=53;
			x= 240-(y0*15+58)-15;
			y=x0*15+15;
		} else{
			if(x0==0){
				if(y0==0) n=52;
				else n=54;
			} else if(y0==0) n=53;
			x=y0*15+58;
			y=240-x0*15-15-15;
		}
		G.drawImage(img_LR[no0][n],x,y);
	}
	/**
	 * Inserts the current result into table no0 if it beats an entry, then saves the table.
	 */
	private void updateHiScore(int no0){
		int i,j;
		// A strictly larger score is needed, so a tie ranks below the existing entry and a tie
		// with the fifth is not entered.
		for(i=0;i<5;i++)
			if(hi_score[no0][i]<score) break;
		if(i==5) return;
		// Lower entries shift down one place; the fifth falls off.
		for(j=4;j>i;j--){
			hi_st_lv[no0][j]=hi_st_lv[no0][j-1];
			hi_score[no0][j]=hi_score[no0][j-1];
			hi_chain[no0][j]=hi_chain[no0][j-1];
		}
		// The level column holds the stage for the story table; the chain column holds tasks met
		// for the task table.
		hi_st_lv[no0][i]= no0==1?pl_id[1]:level[0];
		hi_score[no0][i]=score;
		hi_chain[no0][i]= no0==2 ? iData[29] : max_chain;
		saveHiScore(no0);
	}
	private void loadHiScore(int no0){
		int i,k;
		// Each table is 30 bytes from position 16, one per 30 bytes; a failed read leaves zeros.
		k=0x0010+no0*30;
		byte[] byte_data;
		byte_data = new byte[30];
		try{
			InputStream in = Connector.openInputStream("scratchpad:///0;pos="+k);
			in.read(byte_data);
			in.close();
		} catch(Exception e){
			//No operation
		}
		// 6 bytes per entry: level, score (4 bytes, big-endian), chain
		for(i=0;i<5;i++){
			hi_st_lv[no0][i]=(byte_data[6*i+0]&0xff);

			hi_score[no0][i]=(((byte_data[6*i+1])&0xff)<<24 |
								((byte_data[6*i+2])&0xff)<<16 |
								((byte_data[6*i+3])&0xff)<<8 |
								(byte_data[6*i+4])&0xff);

			hi_chain[no0][i]=(byte_data[6*i+5]&0xff);
		}
	}
	/**
	 * Writes the table back in the same 6-byte layout that loadHiScore reads.
	 */
	private void saveHiScore(int no0){	//scratchpad
		bSave=true;
		int wrStar,i;
		wrStar= 0x0010 + no0*30;
		byte[] byte_data;
		byte_data = new byte[30];
		for(i=0;i<5;i++){
			byte_data[6*i+0] = (byte)(hi_st_lv[no0][i]&0xff);
			byte_data[6*i+1] = (byte)((hi_score[no0][i]>>24)&0xff);
			byte_data[6*i+2] = (byte)((hi_score[no0][i]>>16)&0xff);
			byte_data[6*i+3] = (byte)((hi_score[no0][i]>>8)&0xff);
			byte_data[6*i+4] = (byte)(hi_score[no0][i]&0xff);
			byte_data[6*i+5] = (byte)(hi_chain[no0][i]&0xff);
		}
		try{
			OutputStream out = Connector.openOutputStream("scratchpad:///0;pos="+wrStar);
			out.write(byte_data);
			out.close();
		} catch(Exception e){
			//No operation
		}
		bSave=false;
	}
	
	//ランキングに送信する
	private void uploadHiScore(int sc_no){
	//サーバーに送信
		HttpConnection httpConnection=null;
		// Sends the top entry of the chosen table as query parameters and shows the integer the
		// server returns.
		InputStream inputStream=null;
		String conn_string;
		// Modes 0 and 1 send table 1-mode (story, then single), mode 2 sends the task table.
		if(sc_no<2){
			conn_string="http://ranking.example/cafe/servlet/puyodx_ul?uid=NULLGWDOCOMO&by=505"+"&md="+sc_no+"&sc="+hi_score[1-sc_no][0]+"&sl="+hi_st_lv[1-sc_no][0]+"&ch="+hi_chain[1-sc_no][0];
		}else{
			conn_string="http://ranking.example/cafe/servlet/puyotm_ul?uid=NULLGWDOCOMO"+"&lv=0&sc="+hi_score[sc_no][0]+"&ts="+hi_st_lv[sc_no][0]+"&ch="+hi_chain[sc_no][0];
		}
		iData[37]=-1;
		try{
			httpConnection =(HttpConnection)Connector.open(conn_string,Connector.READ,true);
			httpConnection.setRequestMethod(HttpConnection.GET);
			httpConnection.connect();
			inputStream = httpConnection.openInputStream();
			// The reply must have a known length; otherwise the read fails and the result is -1.
			byte[] b=new byte[(int)httpConnection.getLength()];
			new DataInputStream(inputStream).readFully(b);
			// The returned rank is shown only when it is above 0.
			iData[37]=Integer.parseInt((new String(b)).trim());
			inputStream.close();
			httpConnection.close();
			inputStream=null;
			httpConnection=null;
		}catch(Exception e){
			iData[37]=-1;
			try{ if(inputStream!=null) inputStream.close(); if(httpConnection!=null) httpConnection.close(); }catch(IOException e2){}
		}
		// Marks the upload done whether it worked or not, so case 30 stops calling it.
		iData[38]=2;
	}
	
	/**
	 * Draws the chosen table through rmode, with a status line for idle, uploading, and the result
	 * or failure.
	 */
	private void paintRanking(int mode){
			drawMenuBG();
			drawImageCenter(img[126],8);
			drawImageCenter(img[item_ranking[mode][0]],32);
			G.drawImage(img[item_ranking[mode][1]],58,54);
			G.drawImage(img[item_ranking[mode][2]],108,54);
			G.drawImage(img[item_ranking[mode][3]],190,54);
			for(int i=0;i<5;i++){
				G.drawImage(img[118+i],15,80+i*24);
				drawScore(58,80+i*24,hi_st_lv[rmode[mode]][i],false,2);
				drawScore(108,80+i*24,hi_score[rmode[mode]][i],false,9);
				drawScore(190,80+i*24,hi_chain[rmode[mode]][i],false,2);
				G.drawImage(img[item_ranking[mode][4]],210,80+i*24);
			}
			if(iData[38]>0){
				switch(iData[38]){
				case 1:
					drawImageCenter(img[134],220);
					break;
				case 2:
					if(iData[37]>0){
						//スコアを表示
						drawScore(118,222,iData[37],false,7);
						G.drawImage(img[132],35,220);
						G.drawImage(img[133],184,220);
					}else{
						drawImageCenter(img[135],220);
					}
					break;
				}
			}else{
				drawImageCenter(img[131],220);
			}
	}
	/**
	 * Centres an image horizontally on the 240-pixel screen.
	 */
	private void drawImageCenter(Image t_img,int offset_y) {
		G.drawImage(t_img,(240-t_img.getWidth())/2,offset_y);
	}
	private void drawImageCenter(Graphics G,Image t_img, int offset_y) {
		G.drawImage(t_img,(240-t_img.getWidth())/2,offset_y);
	}
	/**
	 * Tiles a 64-pixel image shifted by iData[34] in both axes, giving a diagonal scroll; 5 by 6
	 * tiles cover the screen at any shift.
	 */
	private void drawMenuBG() {
		for(int y=0;y<6;y++){
			for(int x=0;x<5;x++){
				G.drawImage(img[108],x*64-iData[34],y*64-iData[34]-0);
			}
		}
	}
	/**
	 * Zeroes the drawn positions and the screen copy, so the next paint redraws the whole field
	 * and the pair.
	 */
	private void clearDrawbuf(int mode){
		pb_drx[mode]=0;
		pb_dry[mode]=0;
		p2_drx[mode]=0;
		p2_dry[mode]=0;
		//描画バッファをリセットする
		for(int y=0;y<6;y++){
			for(int x=0;x<12;x++){
				d_buf[mode][y][x]=0;
			}
		}
	}
	/**
	 * Runs the garbage collector after releasing, so the memory is free before the next load.
	 */
	private void releaseImagebyTable(int[] t_table){
		for(int i=0;i<t_table.length;i++){
			releaseImage(t_table[i]);
		}
		System.gc();
	}
	/**
	 * Images already in the cache are not loaded twice.
	 */
	private void loadImagebyTable(int[] t_table){
		System.gc();
		for(int i=0;i<t_table.length;i++){
			if(img[t_table[i]]==null){
				loadImage(t_table[i]);
				System.gc();
			}
		}
	}
	/**
	 * Decodes image img_no from its buffer slice; a failure leaves the cache entry null.
	 */
	private void loadImage(int img_no){
		try{
			// Image n takes slice n+39, after the sound slices.
			ByteArrayInputStream gifs=new ByteArrayInputStream(buffer,gif_addr[img_no+39],gif_addr[img_no+40]-gif_addr[img_no+39]);
			MediaImage mg=MediaManager.getImage(gifs);
			mg.use();
			img[img_no]=mg.getImage();
			gifs.close();
			gifs=null;
		}catch(Exception e){
		}
	}
	/**
	 * Disposes the image and clears the entry; a null entry is skipped.
	 */
	private void releaseImage(int img_no){
		try{
			if(img[img_no]!=null){
			    img[img_no].dispose();
			    img[img_no]=null;	
			}
		}catch(Exception e){
		}
	}
	/**
	 * Copies the 14 by 6 weight table of the given stage into TFieldTbl for one side.
	 */
	private void loadComData(int player_no,int stage_info){
		System.gc();
		if(stage_info<11){//コンピュータ
			InputStream is = null;
			// 924 bytes hold eleven tables of 84 values, for stages 0 to 10.
			byte[] buffer=new byte[924];
			try{
				is=Connector.openInputStream("resource:///t.dat");
				is.read(buffer);
				is.close();
				is=null;
			}catch(Exception e){
			}
			for(int i=0;i<14;i++){
				for(int j=0;j<6;j++){
					// Bytes are read as 0-255 so large weights stay positive.
					TFieldTbl[player_no][i][j]=(0x00ff)&buffer[stage_info*84+i*6+j];
				}
			}
			buffer=null;
		}
		System.gc();
	}
}
