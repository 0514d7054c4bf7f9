import com.nttdocomo.ui.Canvas;
import com.nttdocomo.ui.MediaListener;

//================================================================
//プレイヤーオブジェクトクラス *
//================================================================
class Player extends Canvas implements Runnable, MediaListener {

	/*********************/
	/* 定数・変数群 */
	/***********************/
	private int[]         iData;        // 共有データ
	private long          limit_now;     // 基準時刻
	private long          limit_delta;   // 基準時刻との差

	public boolean        bTask;         // タスク更新

	private int           g_mode;        // ゲームモード
	private int[]         p_mode;        // プレイヤーのゲームモード
	private int[]         speed;         // フレーム速度
	private int[]         ftime;         // フレーム制御用
	private int           max_chain;     // 連鎖最高段数
	private int[]         chain;         // 連鎖数の格納
	private int[]         level;         // レベル
	private int[]         flevel;        // レベル (フレーム用)
	private int[]         lv_cnt;        // レベルカウント
	private int           missF;         // 決着時のプレイヤー番号
	private int           pcl_num;       // 消去最低個数
	private byte[][][]    p_buf;         // マップバッファ
	private byte[][][]    c_buf;         // 消去判定用バッファ
	private byte[][][]    jx_buf;        // 横方向補助バッファ
	private byte[][][]    jy_buf;        // 縦方向補助バッファ
	private boolean[]     decide;        // 行動決定
	private boolean[]     bDown;         // 落下開始
	private int[][]       land_y;        // 列ごとの着地Y値
	private int[]         to_x;          // 目標X値
	private int[]         to_r;          // 目標回転

	private int[]         thinkNo;       // 脳内シミュの段階
	// 0 … 初期化
	// 1～6 … 各列の評価
	// 7 … 回転位置・左右位置の決定
	// 8 … 待ち時間
	// 9 … 行動決定
	private int[]         thinkMd;       // 思考モード（0:組む 1:競る）
	private int[]         thinkTime;     // 脳内シミュの時間間隔

	private int[]         gdPt;          // 判定値（暫定）
	private int[]         gdX;           // ブロックを落としたときのX値（暫定）
	private int[]         gdY;           // 現在着地点と比較した下げ幅（暫定）
	private int[]         gdPuyo;        // 評価したぷよ（0:軸 1:子）（暫定）

	private boolean[]     bNext;         // NEXT描画用
	private boolean[]     bOjama;        // おじゃまブロック表示部分描画用
	private boolean[]     bAllcl;        // 全消し
	private boolean       bScore;        // スコア描画用
	private boolean       bDemo;         // デモ
	private boolean       bResume;       // 再開

	private int[]         wait;          // 待ちカウンター

	//------------------------------------------------------------------
	// 各プレイヤー別
	//------------------------------------------------------------------
	private int[]         pb_x, pb_y;    // 軸ぷよの座標
	private int[]         pb_r;          // 回転
	private int[]         p_rx;          // 回転ごとの子ぷよのX相対位置
	private int[]         p_ry;          // 回転ごとの子ぷよのY相対位置
	private int[]         p2_x, p2_y;    // 子ぷよの座標

	private int[]         pb_drx, pb_dry;// 軸ぷよの描画座標
	private int[]         p2_drx, p2_dry;// 子ぷよの描画座標

	private int[][]       p_kind;        // ぷよごとの種類
	private boolean[]     checked;       // ぷよチェック用
	private int[]         com_rot_allow; // COMの回転許可回数
	private int[]         pl_id;         // キャラクタID

	private int[]         oj_x, oj_stock;// おじゃま生成位置カウンタ・おじゃまストック
	private int[]         oj_pri;        // おじゃまぷよ生成位置
	private boolean[]     oj_done;       // 前回おじゃまをすでに生成している

	private static int[][][] TFieldTbl = new int[2][14][6]; // シミュ盤用
	private int[][]       TaskBonusTbl;  // タスクボーナス

	//================================================================
	//処理ルーチン *
	//================================================================

	//--------------------------------------------------------------
	//メイン
	//--------------------------------------------------------------
	private void loopGame(int missF) {

		switch(p_mode[missF]) {
		case 0:// ぷよ操作
			// プレイヤーもCPUもここはほとんど同じだが分けておきたい
			if(missF == 0) { // 0:player
				if(bDemo) {
					// タイトル、デモ
					comPuyo(missF);
				} else {
					// 通常
					ctlPuyo(missF);
				}
			} else {
				if(iData[25] > 0) { // 相手を操作する時
					ctlPuyo(missF);
				} else { // 相手が脳内シミュの時
					comPuyo(missF);
				}
			}

			// 子ぷよ座標作成
			p2_x[missF] = pb_x[missF] + p_rx[pb_r[missF]];
			p2_y[missF] = pb_y[missF] + p_ry[pb_r[missF]];

			// 着地チェックおよびオートフォール
			if(checkLand(missF) == true) {
				// バッファへ設定
				for(int x=0; x < 6; x++) 
					for(int y=0; y < 17 ; y++) c_buf[missF][x][y] = 0;

				// バッファに２制御体を書き込むのと同時に、消去判定用バッファにも書き込み
				p_buf[missF][pb_x[missF]][pb_y[missF]] = (byte)p_kind[missF][0];
				p_buf[missF][p2_x[missF]][p2_y[missF]] = (byte)p_kind[missF][1];

				// c_buf marks only the two cells just placed.
				c_buf[missF][pb_x[missF]][pb_y[missF]] = 1;
				c_buf[missF][p2_x[missF]][p2_y[missF]] = 1;
				bScore = true;
				p_mode[missF] = 1;
				// -1 lets the wait states start their own countdowns.
				wait[missF] = -1;
			} else if(ftime[missF]++ >= speed[missF]) { // フレーム制御（フレーム速度カウントアップ）
				// ftime is held at speed so a blocked piece retries every frame; a successful drop
				// resets it to 0.
				ftime[missF] = speed[missF];
				// 床 or 文字通り下（回転位置による） ぎりぎりでなく、下にブロックがない時
				if(pb_y[missF] < 16 && p2_y[missF] < 16 && pb_y[missF] < (pb_r[missF] == 2 ? 15 : 16)
						&& p_buf[missF][pb_x[missF]][pb_y[missF]+1] == 0
						&& p_buf[missF][p2_x[missF]][p2_y[missF]+1] == 0) {
					pb_y[missF]++;
					p2_y[missF] = pb_y[missF] + p_ry[pb_r[missF]];
					ftime[missF] = 0;
				}
			}
			// 残り時間が０になった
			if(iData[26] > 0 && iData[35] == 0) { p_mode[missF] = 4; }
			break;
		case 1:// 自由落下
			// 空中のぷよたちを積み上げ、積み上げたら着地成功状態にする
			if(fallPuyo(missF) == false) break;

			// 消去チェックの前に少し待つ
			p_mode[missF] = 2;

			// 接地音
			playSound(12);
			break;
		case 2:// 着地後の待ち
			// wait -1 means "not started"; this gives 3 idle frames before checking.
			if(wait[missF] < 0) { wait[missF] = 3; break; }
			if(wait[missF] > 0) { wait[missF]--; break; }
			wait[missF] = -1;
			p_mode[missF] = 3;
			break;
		case 3:// 着地チェック

			// 着地済み処理
			if(wait[missF] < 0) {
				// Countdown from 9: at 2 the marked cells (7) become 8, at 0 they are removed.
				// Resolution continues on the frame after reaching 0.
				checked[missF] = checkPuyo(missF);
				wait[missF] = 9;break;
			}
			if(wait[missF] > 0) {
				wait[missF]--; 
				if(wait[missF] == 0) {
					// 消去中のぷよを取り除く
					for(int x=0; x < 6; x++) {
						for(int y=0; y < 17; y++) {
							if(p_buf[missF][x][y] == 8) {
								jx_buf[missF][x][y] = 0;
								jy_buf[missF][x][y] = 0;
								p_buf[missF][x][y] = 0;
							}
						}
					}
				} else if(wait[missF] == 2) {
					for(int x=0; x < 6; x++) {
						for(int y=0; y < 17; y++) {
							if(p_buf[missF][x][y] == 7) p_buf[missF][x][y] = 8;
						}
					}
				}
				break;
			}
			// 発声
			if(checked[missF] == true) {// ぷよを消した後なら、さらになにか
				if(missF == 0) {
					// Chain 1 uses voice 26; chain 7 and above all use 32.
					int no = 26 + (chain[missF] - 1);
					// ９台詞以上は同じ
					if(no > 32) no=32;
					playVoice(no);
				}
				// もう一度チェック
				wait[missF] = -1; 
				// After a clear, fall and check again, which carries the chain on.
				p_mode[missF] = 1;break;
			}
			// 全消し解除
			bAllcl[missF] = false;
			// oj_done stops a second drop in the same sequence; it is cleared only when a new
			// piece is set.
			if(oj_done[missF] == false && oj_stock[missF] > 0) {
				// おじゃま生成
				int cy=0;
				for(cy=0; oj_stock[missF] > 0 && cy < 30; cy++) {
					// Up to 30 per landing, six per row from row 4 upward (cy 0..5 go to row 4,
					// 6..11 to row 3). Whatever is left stays in oj_stock for a later landing.
					p_buf[missF][oj_pri[oj_x[missF]]][4 - cy/6] = 6;
					oj_stock[missF]--;
					oj_x[missF] = ++oj_x[missF] % 6;
				}
				// 発声
				if(missF == 0 && cy >= 6) {
					// 画面半分以上？
					if(p_buf[0][2][7 + cy/6] > 0) {
						playVoice(34);
					} else {
						playVoice(33);
					}
				}

				// 重複生成回避判定
				oj_done[missF] = true;
				// おじゃま置き終わったのでおじゃまエリア再描画
				updateOjama(missF);
				// もう一度チェック
				wait[missF] = -1; 
				p_mode[missF] = 1;break;}

			if(missF == 0 && chain[missF] > max_chain) {
				// 連鎖数自己記録更新
				max_chain = chain[missF];
				bScore = true;
			}

			// 脳内シミュ用盤更新
			if(g_mode != 0) { // シングル以外の時
				// 列ごとの着地位置の更新
				thinkNo[missF] = 0;
				for(int x=0; x < 6; x++) {
					// Columns empty from row 5 down land at 16. Rows above 5 are ignored, so
					// land_y is never below 4.
					land_y[missF][x] = 16;
					for(int y=5; y < 17; y++) {
						if(p_buf[missF][x][y] > 0) {
							land_y[missF][x]=y-1; // ひとつ上のy値となる
							break;
						}
					}
				}

				// 思考リセット
				decide[missF] = false;
				bDown[missF] = false;
			} else {// シングル
				if(lv_cnt[missF] <= 0) {
					level[missF]++;
					// レベル変更
					if(level[missF] > 99) level[missF] = 99;
					flevel[missF]++;
					// flevel wraps from 100 back to 90, so it stays within the 90..99 speed
					// entries.
					if(flevel[missF] > 99) flevel[missF] = 90;
					// Levels 1-4 need 3, levels 5-9 need 4, level 10 and up need 5.
					pcl_num = level[missF] > 9 ? 5 : level[missF] > 4 ? 4 : 3; // レベルにより個数が上がる
					speed[missF] = LvSpeedTbl[flevel[missF]]; // スピード変更
					// 次レベルまでの個数
					lv_cnt[missF] = 30;
					bScore = true;
					// レベル変更でシーンが変わる場合
					if(checkField(g_mode, level[missF]) == true) {
						// BGM切り替え
						playBGM(iData[39]);
						bResume = true;
						// 背景＆フィールド更新
						bNext[0] = true; bOjama[0] = true;
						clearDrawbuf(0);
					}
				}
			}

			// 出現位置が埋まっていたら
			if(p_buf[missF][2][5] != 0) {
				// Both sides topped out together: missF records the opposite side and the result
				// screen starts.
				if(g_mode == 1 && p_mode[1 - missF] == 4) { // 対戦で、相手も負けていたら
					// 相打ち
					this.missF = 1 - missF;
					iData[13] = 18;
					break;
				}
				p_mode[missF] = 4;
				break;
			}

			// 残り時間が０になった
			if(iData[26] > 0 && iData[35] == 0) { p_mode[missF] = 4; break; }

			p_mode[missF] = 0; // 通常状態へ復帰
			// 新規ぷよ作成
			setPuyo(missF);
			oj_done[missF] = false;
			chain[missF] = 0; //チェインの１つ目
			wait[missF] = -1;

			// 新しいタスクボーナス選択
			if(iData[26] > 0 && iData[27] < 0) {
				int cnt=0; 
				boolean bTaskByon=false;
				// Keep drawing until the task has a nonzero bonus at this level and differs from
				// iData[28]. The column is level-1, capped at 15: level 3 uses column 2, level 20
				// uses 15.
				while(bTaskByon == false || iData[27] == iData[28]) {
					iData[27] = getRndInt(14);
					bTaskByon = (TaskBonusTbl[iData[27]][level[missF] > 15 ? 15 : level[missF] - 1] == 0 ? false : true);
					// A collection is requested every 16 draws.
					cnt++; if(cnt == 16) { cnt=0; System.gc(); }
				}
				playSound(25);
				iData[29]++;
				// The counter is capped at 9999999.
				if(iData[29] > 9999999) { iData[29] = 9999999; }
				bScore = true;
				bTask = true;
			}

			break;
		case 4:// 負け状態
			// シングル
			if(g_mode == 0) { this.missF=0; iData[13] = 18; break; }

			// In versus play the loss is finalised only while the opponent is still in its control
			// state.
			if(p_mode[1 - missF] == 0) {
				this.missF = missF; iData[13] = 18;
			}
			break;
		default:
			break;
		}

		// 残り時間（10ms単位）の更新
		limit_delta = System.currentTimeMillis() - limit_now;
		// Time left is counted down from 99999 ms and stored in 10 ms units. For example, 50000 ms
		// elapsed gives (99999-50000)/10 = 4999. Below zero it is clamped to 0, which the time-up
		// checks treat as a loss.
		iData[35] = (int)((99999L - limit_delta) / 10L) ;
		if(iData[35] < 0) { iData[35] = 0; }
	}

	// 〔COMぷよ操作〕
	private void comPuyo(int missF) {
		if(decide[missF] == true) { // 操作状態
			// 思考時間ぶん待ちながら移動する
			if(bDown[missF] == true) {
				// Each branch moves only once the drawn position has caught up with the logical
				// one.
				if(pb_y[missF] >= 16) {
				} else if(p2_y[missF] >= 16) {
				} else if(pb_y[missF] >= (pb_r[missF] == 2 ? 15 : 16)) {
					// 床 or 文字通り下（回転位置による） ぎりぎりの時
				} else {
					// ブロック・床検出
					if(p_buf[missF][pb_x[missF]][pb_y[missF]+1] != 0) {
					} else if(p_buf[missF][p2_x[missF]][p2_y[missF]+1] != 0) {
					} else if(pb_y[missF] != pb_dry[missF]) {
					} else if(p2_y[missF] != p2_dry[missF]) {
					} else {
						pb_y[missF]++;
					}
				}
			} else
				if(thinkTime[missF] > 0) {
					thinkTime[missF]--;
				} else {
					if(pb_r[missF] != to_r[missF]) {// 回転不一致
						if(com_rot_allow[missF] > 0) {
							adjustRot(missF, 1);
							com_rot_allow[missF]--;
						}
						thinkTime[missF] = ThinkTbl[pl_id[missF]][3] * 2 / 3;
					} else if(to_x[missF] == pb_x[missF]) {// 左右移動完了
						bDown[missF] = true;
						thinkTime[missF] = ThinkTbl[pl_id[missF]][3] * 2 / 3;
					} else if(to_x[missF] > pb_x[missF]) {// 右へ調整
						// With rotation 1 the axis stops at column 4, otherwise at 5, so both
						// puyos stay inside the 6 columns.
						if(pb_x[missF] >= (pb_r[missF] == 1 ? 4 : 5)) {
							// 壁際
						} else if(p_buf[missF][pb_x[missF]+1][pb_y[missF]] != 0) {
							// ブロック・壁検出
						} else if(p_buf[missF][p2_x[missF]+1][p2_y[missF]] != 0) {
						} else if(pb_x[missF] != pb_drx[missF]) {
							// 描画位置が追いついていない
						} else if(p2_x[missF] != p2_drx[missF]) {
						} else {
							// 調整しok
							pb_x[missF]++;
						}
						thinkTime[missF] = ThinkTbl[pl_id[missF]][3] * 2 / 3;
					} else {// 左へ調整
						// With rotation 3 the axis stops at column 1, otherwise at 0.
						if(pb_x[missF] <= (pb_r[missF] == 3 ? 1 : 0)) {
							// 壁際
						} else if(p_buf[missF][pb_x[missF]-1][pb_y[missF]] != 0) {
							// ブロック・壁検出
						} else if(p_buf[missF][p2_x[missF]-1][p2_y[missF]] != 0) {
						} else if(pb_x[missF] != pb_drx[missF]) {
							// 描画位置が追いついていない
						} else if(p2_x[missF] != p2_drx[missF]) {
						} else {
							// 調整しok
							pb_x[missF]--;
						}
						thinkTime[missF] = ThinkTbl[pl_id[missF]][3] * 2 / 3;
					}
				}
		} else { // 脳内シミュ中
			// とりあえずブロック設置箇所のみ求める
			decide[missF] = thinkPuyo(missF);
		}
	}

	// 脳内シミュルーチン
	// （１フレームに１段階ずつ進める）
	private boolean thinkPuyo(int missF) {

		switch(thinkNo[missF]) {
		case 0:
			// 初期化・場面判定
			gdPt[missF] = 0; 
			gdX[missF]=0; gdY[missF]=0; gdPuyo[missF]=0;
			to_x[missF]=0; to_r[missF]=0; // お試しデータ
			// Limits how many single rotation steps comPuyo may take toward to_r for this piece.
			com_rot_allow[missF] = 3 + getRndInt(4);

			// ブロック総数カウント
			int num=0;
			// Only rows 5..16 are counted.
			for(int y=16; y > 4; y--) {
				for(int x=0; x < 6; x++) {
					if(p_buf[missF][x][y] > 0) num++;
				}
			}

			// 競るか組むかを判定
			if(thinkMd[missF] == 0) { // 組む
				// The switch points differ: competing starts at ThinkTbl[...][4] blocks and
				// building resumes only below ThinkTbl[...][5].
				if(num >= ThinkTbl[pl_id[missF]][4]) { // 以上で競る
					thinkMd[missF] = 1;
				}
			} else {// 競る
				if(num < ThinkTbl[pl_id[missF]][5]) { // 未満で組む
					thinkMd[missF] = 0;
				}
			}
			// 次ステップへ
			thinkNo[missF]++;
			break;
		case 1:case 2:case 3:case 4:case 5:case 6:
		{
			// 状況を元に落下点を求める
			int x = (thinkNo[missF] - 1);
			// land_y is never above 4 and ry is at most 1, so the table row land_y-ry-3 stays in
			// 0..13.
			for(int ry=0; ry < 2; ry++) {
				for(int pz=0; pz < 2; pz++) {
					if(ThinkTbl[pl_id[missF]][6] == 0) { // 簡易思考
						// 軸ぷよの標準位置のみ見る
						if(pz != 0 || ry != 0) { continue; }
					}
					// タイプ別判定
					int np = calcPoint(missF, x, land_y[missF][x] - ry, p_kind[missF][pz]);
					if(thinkMd[missF] == 0) { // 組む
						if(ThinkTbl[pl_id[missF]][7] == 1) {
							// Building scores the field table plus 4 times the point when
							// ThinkTbl[...][7] is 1, otherwise half the table alone. Competing
							// scores the table plus 10 times the point.
							np = TFieldTbl[missF][(land_y[missF][x] - ry)-3][x] + (np * 4);
						} else {
							np = TFieldTbl[missF][(land_y[missF][x] - ry)-3][x] >> 1;
						}
					} else {// 競る
						np = TFieldTbl[missF][(land_y[missF][x] - ry)-3][x] + (np * 10);
					}
					// Only a strictly higher score replaces the best, so ties keep the leftmost
					// column. If nothing scores above 0, column 0 is the target.
					if(np > gdPt[missF]) {
						// ベスト更新
						gdPt[missF] = np;
						gdX[missF] = x;
						gdY[missF] = ry; // 操作ぷよの標準着地位置からの距離
						gdPuyo[missF] = pz;
					}
				}
			}
			// 次ステップへ
			thinkNo[missF]++;
			break;
		}
		case 7:
			// 判定値データを元に回転位置、左右位置を調整
			if(ThinkTbl[pl_id[missF]][6] == 0) {
				// 回転なし
				to_r[missF]=0;
				to_x[missF]=gdX[missF];
			} else if(gdPuyo[missF] == 0) { // 軸ぷよ
				to_x[missF]=gdX[missF];

				if(gdY[missF] == 1) {
					// 下向き
					to_r[missF]=2; 
				} else {
					// 子ぷよの置き場所を上・右・左から選ぶ
					int maxpt=0;
					int maxrot=0;
					int[] dx = {0, 1, -1};
					int[] dy = {-1, 0, 0};
					int[] rot = {0, 1, 3};

					for(int xx=0; xx < 3; xx++) {
						int x = gdX[missF] + dx[xx];
						if(x < 0 || x > 5) { continue; }
						int y = land_y[missF][x] + dy[xx];
						// Rows are limited to 3..16 so that y-3 indexes the 14 rows of TFieldTbl.
						if(y < 3 || y > 16) { continue; }

						int np = calcPoint(missF, x, y, p_kind[missF][1]);

						// When thinkMd is 0 (building), the point is multiplied away and only the
						// field table counts.
						np = TFieldTbl[missF][y-3][x] + (np * thinkMd[missF]);

						if(np > maxpt) {
							maxpt = np;
							maxrot = rot[xx]; 
						}
					}
					// べすと回転
					to_r[missF]=maxrot;
				}
			} else {// 子ぷよ
				if(gdY[missF] != 1) {
					// 軸ぷよの置き場所を下・右・左から選ぶ
					int maxpt=0;
					int maxx=0;
					int maxrot=0;
					int[] dx = {0, 1, -1};
					int[] dy = {-1, 0, 0};
					int[] rot = {2, 3, 1};
					for(int cnd=0; cnd < 3; cnd++) {
						int x = gdX[missF] + dx[cnd];
						if(x < 0 || x > 5) { continue; }
						int y = land_y[missF][x] + dy[cnd];
						if(y < 3 || y > 16) { continue; }

						int np = calcPoint(missF, x, y, p_kind[missF][0]);

						np = TFieldTbl[missF][y-3][x] + (np * thinkMd[missF]);

						if(np > maxpt) {
							maxpt = np;
							maxx = x;
							maxrot = rot[cnd]; 
						}
					}
					to_r[missF]=maxrot;
					to_x[missF]=maxx;
				} else { 
					to_r[missF]=0;
					to_x[missF]=gdX[missF];
				}
			}

			thinkNo[missF]++;
			// 思考時間を想定して待ち時間つくる
			thinkTime[missF] = ThinkTbl[pl_id[missF]][1 + thinkMd[missF]] * 2 / 3;
			break;
		case 8:
			// 待ち時間消化
			if(thinkTime[missF] > 0) { thinkTime[missF]--; break; }
			thinkNo[missF]++;
			break;
		case 9:
			return(true);
		}

		return(false);
	}

}
