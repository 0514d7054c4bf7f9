import com.nttdocomo.ui.AudioPresenter;
import com.nttdocomo.ui.Canvas;
import com.nttdocomo.ui.Font;
import com.nttdocomo.ui.Graphics;
import com.nttdocomo.ui.Image;
import com.nttdocomo.ui.MediaListener;
import com.nttdocomo.ui.MediaSound;
import java.util.Random;

/**
 * Draws as a Canvas, is the body of a Runnable, and receives callbacks from the audio presenters
 * as a MediaListener.
 */
class Player extends Canvas implements Runnable, MediaListener {

/**
 * Final, so every constructor must assign it exactly once.
 */
private final int sp_kbsize;


private byte[]       buffer;
private int[]        iData;

private Image[]      img;      // 汎用イメージ
private Image[]      imgField; // フィールドイメージ

private Image[][]    img_LR;       // 汎用イメージ(左右入れ替え用)
private Image[]      imgField_LR;  // フィールドイメージ(左右入れ替え用)
private int[]        img_LR_tbl;

private int[]        se_prio_tbl;

private int[]        basic_img_tbl;
private int[]        first_img_tbl;
private int[]        title_img_tbl;
private int[]        menu_img_tbl;
private int[]        toko_img_tbl;
private int[]        hitori_img_tbl;
private int[]        task_img_tbl;
private int[]        futari_img_tbl;
private int[]        ending_img_tbl;
private int[][]      bg_img_tbl;
private int[]        opt_img_tbl;
private int[]        ranking_img_tbl;


private Graphics     G;
private Font         F;


private static Random        rnd;
/**
 * The presenters, the sound array and the play/stop flags below are static, so all Player
 * instances share them.
 */
private static AudioPresenter    se;
private static AudioPresenter    bgm;
private static MediaSound[]      snd;

private static boolean bPlayBGM    =  false;
private static boolean bStopBGM    =  false;
private static boolean bPlayVoice  =  false;
private static boolean bStopVoice  =  false;
private static boolean bPlaySE     =  false;
private static boolean bStopSE     =  false;
private static boolean bYoko = false;

private static int loop_time = 50;

private long  pre_time;
private long  counter;
private long  game_ct;
private long  anim_ct; // アニメーション用カウンター
private long  limit_now;
private long  limit_delta;

public boolean bFirst;
public boolean bClear;
public boolean bSave;
public boolean bTask;

private int   g_mode;     // ゲームモード
private int[] p_mode;     // 戦闘モード
private int   cursor;
private int   cursor_menu;
private int   toko_level;

private int[][]  hi_score;
private int[][]  hi_chain;
private int[][]  hi_st_lv;

private int[] speed;
private int[] ftime;
private int[] krt;
private int[] kct;

private int   score;
private int   max_chain;
private int[] chain;
private int[] level;
private int[] flevel;
private int[] lv_cnt;
private int[] puyo_ct;
private int[] hoshi;
private int[] star1;
private int[] star5;

private int missF;
private int pcl_num;
private int field_no;
private int r_Ct;
private int count;
private int serifNo;
private int serifCt;

private byte[][][] p_buf; // field
private byte[][][] c_buf;
private byte[][][] d_buf;
private byte[][][] l_buf;
private byte[][][] jx_buf;
private byte[][][] jy_buf;

private boolean[]  decide;
private boolean[]  bDown;
private int[][]  land_y;   // 接地した列の最上段

private int[]      to_x;
private int[]      to_r;

private int[]      thinkNo;
private int[]      thinkMd;
private int[]      thinkTime;

private int[]      gdPt;
private int[]      gdX;
private int[]      gdY;
private int[]      gdPuyo;

private int[]      land_ct;
private int[]      com_rot_allow;
private boolean[]  checked;

private boolean[]  bNext;
private boolean[]  bOjama;
private boolean[]  bAllcl;
private boolean[]  bAlldr;
private boolean    bScore;
private boolean    bDemo;
private boolean    bResume;

private int[]      wait;

private int[]      pb_x;
private int[]      pb_y;
private int[]      pb_r;
private int[]      pb_rb;

private int[]      p_rx;
private int[]      p_ry;

private int[]      p2_x;
private int[]      p2_y;

private int[]      pb_drx;  // 回転方向(RL)
private int[]      pb_dry;

private int[]      p2_drx;  // 回転方向(RL)
private int[]      p2_dry;

private int[][]    p_kind;
private int[][]    p_next;
private int[][]    p_wnext;
private int[]      p_adr;  // next

private int[]      p_cnt;
private int[]      pf_cnt;
private int[]      pl_id;  // ( 0=player / 1=com )

private int[][]    nextTbl; // 各フィールドのツモ

private boolean[]  oj_done; // おじゃまが相殺成功したか否か
private int[]      oj_score; // おじゃま相殺のスコア
private int[]      oj_x;
private int[]      oj_pri;

private int[]      oj_stock;
private int[][]    oj_drbuf;

private int e_arle_x;
private int e_cong_y;
private int e_car_y;
private int e_satan_md;

private int voice_no;

private int[][] kMap;
private int[][] item_ranking;
private int[]   rmode;

private int[][][] keyList;  // キーコードリスト

/**
 * Rows are {count, level} pairs with ascending counts, as the first row's note shows: 29 gives
 * level 4.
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
 * Static and not final. It is allocated once at class load as 2 x 14 x 6, and every instance
 * shares the same contents.
 */
private static int[][][] TFieldTbl = new int[2][14][6];

private final String[][] stSerifCom;

/**
 * Has 25 rows, so valid indexes are 0 to 24. From index 15 on, both columns stay at 999 instead of
 * growing.
 */
private static final int[][] PChBonusTbl={

{0,0}, {4,4}, {20,20}, {24,24}, {32,32}, {48,48}, 
{96,96}, {160,160}, {240,240}, {320,320}, {480,480}, {600,600},
{700,700}, {800,800}, {900,900}, {999,999}, {999,999}, {999,999},
{999,999}, {999,999}, {999,999}, {999,999}, {999,999}, {999,999},
{999,999},

};

/**
 * Has 8 entries, and from index 5 on the value stays at 16.
 */
private static final int[] PMtBonusTbl={0,0,2,4,8,16,16,16};


/**
 * Holds 100 values, 10 rows of 10, so valid indexes are 0 to 99. Each value appears twice in a
 * row.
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
 * Holds 27 pairs. The second value is always a power of two, from 32 to 256.
 */
private static final int[][] PuyoMarginTbl={

{24,32},{24,32},{16,32},{16,32},{12,32},{12,32},{8,32},{8,32},{6,32},{6,32},
{4,32},{4,32},{3,32},{2,32},{2,32},{2,32},{3,64},{1,32},{1,32},{1,32},{3,128},{3,128},{1,64},{1,64},
{3,256},{3,256},{1,128}

};

public  static int[] gif_addr;
/**
 * Strictly descending and ending at 0. The first three halve, from 720 to 360 to 180.
 */
private static final int[] PYRate={720,360,180,30,6,1,0};

private int[] img_tnum;
private int[][] task_list;


private int[][] TaskBonusTbl;


}
