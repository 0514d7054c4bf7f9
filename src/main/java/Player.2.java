import com.nttdocomo.ui.Canvas;
import com.nttdocomo.ui.Graphics;
import com.nttdocomo.ui.Image;
import com.nttdocomo.ui.MediaListener;
import java.util.Random;


class Player extends Canvas implements Runnable,MediaListener{


private final int sp_kbsize = 200;


private int []iData = new int[44];


private Image []img = new Image[197];
private Image []imgField = new Image[2];
private Image [][]img_LR = new Image[2][57];
private Image []imgField_LR = new Image[2];

/**
 * Holds 57 entries, one for each slot in the second dimension of img_LR, so the two lengths must
 * stay equal. Every non-negative entry is below 197, the length of img.
 */
private int []img_LR_tbl = new int[]{
        -1,-1,-1,-1,-1,-1,6,7,-1,-1,
        -1,-1,-1,-1,-1,-1,-1,-1,-1,-1,
        -1,-1,-1,-1,-1,-1,-1,-1,-1,-1,
        -1,-1,-1,-1,-1,-1,-1,-1,-1,-1,
        -1,-1,-1,-1,-1,-1,86,97,168,47,
        48,49,51,52,53,54,79};

private int[] se_prio_tbl = new int[] {
	  0,0,0,0,0,0,0,0,0,70
	  ,220,221,222
	  ,207,206,205,204,203,202,201,80
	  ,260,251,250,220
	  ,81,107,106,105,104,103,102,101,83,82
	  ,111,112
};

/**
 * Every value in these image tables must stay below 197, the length of img.
 */
private int []basic_img_tbl = new int[]{
	0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,
	24,25,26,27,28,29,30,31,32,33,34,35,36,37,38,39,40,41,42,43,44,45,46,86,98,100,
	106,107,169,170,171,172,173,174,184};
private int []first_img_tbl = new int[]{ 99,105 };
private int []title_img_tbl = new int[]{ 102,101,103,104 };
private int []menu_img_tbl = new int[]{ 108,109,110,111,112,113,114,115,116,117 };
private int []toko_img_tbl = new int[]{ 83,84,85,161,162,163,164,165 };
private int []hitori_img_tbl = new int[]{ 136,137,87,88,89,90,91,92,93,94,95,96 };
private int []task_img_tbl = new int[]{
	161,162,163,164,165,138,139,140,141,142,143,144,145,146,151,152,153,
	154,155,156,157,158,159,160,125};
private int []futari_img_tbl = new int[]{ 97,166,167,168 };
private int []ending_img_tbl = new int[]{ 185,186,187,188,189,190,191,192,193,194,195,196 };
/**
 * Four rows of ten entries each. Every value is also below 197.
 */
private int [][]bg_img_tbl = new int[][]{
	{ 47,48,49,50,51,52,53,54,147,79 }
	,{ 55,56,57,58,59,60,61,62,148,80 }
	,{ 63,64,65,66,67,68,69,70,149,81 }
	,{ 71,72,73,74,75,76,77,78,150,82 }};
private int []opt_img_tbl = new int[]{ 175,176,177,178,179,180,181,182,183 };
private int []ranking_img_tbl = new int[]{
	118,119,120,121,122,123,124,126,127,128,129,130,131,125,132,133,134,135};

private Graphics G;
private static Random rnd;

public boolean bSave = false;
public boolean bTask = false;


private int g_mode = 1;
/**
 * The per-side arrays from here on are sized 2 and indexed 0 or 1, the two values held in pl_id.
 */
private int []p_mode = new int[2];
private int [][]hi_score = new int[3][5];
private int [][]hi_chain = new int[3][5];
private int [][]hi_st_lv = new int[3][5];

private int []speed = new int[2];
private int []ftime = new int[]{0,0};
private int []krt=new int[2];
private int []kct = new int[2];
private int []chain = new int[2];
private int []level=level = new int[2];
private int []flevel = new int[2];

private int []lv_cnt=lv_cnt = new int[2];

private int []puyo_ct=puyo_ct = new int[2];
private int []hoshi = new int[2];
private int []star1 = new int[2];
private int []star5 = new int[2];


/**
 * Each side's grid is 6 by 17. d_buf is also 6 wide but has only 12 in its second dimension.
 */
private byte [][][]p_buf=p_buf = new byte[2][6][17];
private byte [][][]c_buf=c_buf = new byte[2][6][17];
private byte [][][]d_buf = new byte[2][6][12];
private byte [][][]l_buf = new byte[2][6][17];

private byte [][][]jx_buf=jx_buf = new byte[2][6][17],jy_buf = new byte[2][6][17];

private boolean []decide=decide = new boolean[2];
private boolean []bDown = new boolean[2];

private int [][]land_y=land_y = new int[2][6];

private int []to_x=to_x = new int[2];
private int []to_r=to_r = new int[2];

private int []thinkNo=thinkNo = new int[2];
private int []thinkMd=thinkMd = new int[2];
private int []thinkTime=thinkTime = new int[2];

private int []gdPt = new int[2];
private int []gdX=gdX = new int[2];
private int []gdY=gdY = new int[2];
private int []gdPuyo=gdPuyo = new int[2];
private int []land_ct=land_ct = new int[2];

private int []com_rot_allow=com_rot_allow = new int[2];

private boolean []checked=checked = new boolean[2];
private boolean []bNext=bNext = new boolean[2];

private boolean []bOjama=bOjama = new boolean[2];
private boolean []bAllcl=bAllcl = new boolean[2];
private boolean []bAlldr=bAlldr = new boolean[2];
private boolean bResume = false;

private int []wait=wait = new int[2];

private int []pb_x=pb_x = new int[2];
private int []pb_y=pb_y = new int[2];


private int []pb_r=pb_r = new int[2];
private int []pb_rb=pb_rb = new int[2];
// x/y offset of the second piece for each rotation state (up, right, down, left)
private int []p_rx={0,1,0,-1};
private int []p_ry={-1,0,1,0};
private int []p2_x=p2_x = new int[2];
private int []p2_y=p2_y = new int[2];
private int []pb_drx=pb_drx = new int[2];
private int []pb_dry=pb_dry = new int[2];
private int []p2_drx=p2_drx = new int[2];
private int []p2_dry=p2_dry = new int[2];


private int [][]p_kind=p_kind = new int[2][2];
private int [][]p_next=p_next = new int[2][2];
private int [][]p_wnext=p_wnext = new int[2][2];
private int []p_adr=p_adr = new int[2];
private int []p_cnt=p_cnt = new int[2];
private int []pf_cnt=pf_cnt = new int[2];

private int []pl_id=pl_id = new int[]{ 0,1 };

private int [][]nextTbl=nextTbl = new int[64][2];



private boolean []oj_done=oj_done = new boolean[2];
private int []oj_score=oj_score = new int[2];
private int []oj_x=oj_x = new int[2];
/**
 * This is a permutation of 0 to 5. Each of the six slots in an oj_drbuf row appears exactly once,
 * so none is skipped or visited twice.
 */
private int []oj_pri=oj_pri = new int[]{ 0,3,2,5,1,4 };
private int []oj_stock=oj_stock = new int[2];
private int [][]oj_drbuf=oj_drbuf = new int[2][6];
private int voice_no = 26;

private int [][]kMap=kMap = new int[2][5];
/**
 * Three rows of five, the same shape as hi_score, hi_chain and hi_st_lv. rmode also has three
 * entries.
 */
private int [][]item_ranking = new int[][]{{ 111,129,128,124,127 },{ 112,123,128,124,127 },{ 114,123,128,130,125 }};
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
 * One group for each of ten stages. Each line starts with a one-character tag and a colon, and the
 * text after that is split by '/' into two parts.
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
private int []img_tnum = new int[]{ 0,0,0,1,2,3,4,5,6,0,7,0,8 };
/**
 * 14 entries. TaskBonusTbl also has 14 rows of 16 values each, so keep the two counts equal when
 * adding or removing entries.
 */
private int [][]task_list = new int[][]{{ 0,2 },{ 0,3 },{ 0,4 },{ 0,5 },{ 0,6 },{ 0,7 },{ 1,5 },{ 1,6 },{
1,7 },{ 1,8 },{ 1,10 },{ 1,12 },{ 2,2 },{ 2,3 }};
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

Player(){
	G = getGraphics();
	// rnd is static, so every Player shares one generator, and constructing another Player
	// replaces it.
	rnd = new Random();
}

}
