import com.nttdocomo.ui.Canvas;
import com.nttdocomo.ui.MediaListener;
import java.util.Random;

class Player extends Canvas implements Runnable, MediaListener {
    private int[] iData;
    private int[][] bg_img_tbl;
    private static Random rnd;
    private long game_ct;
    private long limit_now;
    public boolean bTask;
    private int g_mode;
    private int[] speed;
    private int[] ftime;
    private int[] krt;
    private int[] kct;
    private int score;
    private int[] chain;
    private int[] level;
    private int[] lv_cnt;
    private int[] puyo_ct;

    // field no
    private int field_no;

    private byte[][][] p_buf;
    private byte[][][] c_buf;
    private byte[][][] d_buf;
    private byte[][][] l_buf;
    private byte[][][] jx_buf;
    private byte[][][] jy_buf;
    private int[] land_ct;
    private boolean[] bNext;
    private boolean[] bOjama;
    private boolean[] bAllcl;
    private boolean bScore;

    private int[] pb_x;
	private int[] pb_y;
	private int[] pb_r;
	private int[] pb_rb;
	private int[] p_rx;
	private int[] p_ry;
	private int[] p2_x;
	private int[] p2_y;
	private int[] pb_drx;
	private int[] pb_dry;
	private int[] p2_drx;
	private int[] p2_dry;
    private int[][] p_kind;
    private int[][] p_next;
    private int[][] p_wnext;
    private int[] pf_cnt;
    private int[] oj_score;
    private int[] oj_stock;
    private int[][] oj_drbuf;
    private int[][] kMap;
    private int[][] task_list;
    private int[][] TaskBonusTbl;

    /**
     * Moves only when both halves sit at their drawn position (pb_drx/pb_dry, p2_drx/p2_dry), so
     * keys are ignored while a shift is still being drawn.
     */
    private void ctlPuyo(int pl) {
		int pd = getKeypadState();
		if ((pd & kMap[pl][2]) != 0) {
			// Rotation 2 puts the partner below, so the pivot must stop one row higher (15, not
			// 16).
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
			// Holding down shortens the landing grace to one frame, so the next checkLand locks
			// the piece.
			if (land_ct[pl] > 1) {
				land_ct[pl] = 1;
			}
		}
		// Auto-repeat: a sideways move fires on the first press (kct 0), kct then counts up while
		// held, and once it reaches 6 the move fires on every call until release.
		if (kct[pl] == 0 || kct[pl] == 6) {
			if ((pd & kMap[pl][3]) != 0) {
				// Rotation 3 puts the partner on the left, so the pivot must stay right of column
				// 0.
				if (pb_x[pl] > (pb_r[pl] == 3 ? 1 : 0) && p_buf[pl][pb_x[pl] - 1][pb_y[pl]] == 0 && p_buf[pl][p2_x[pl] - 1][p2_y[pl]] == 0
						&& pb_x[pl] == pb_drx[pl]
						&& p2_x[pl] == p2_drx[pl]) {
					pb_x[pl]--;
					playSound(11);
				}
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
			if ((pd & (kMap[pl][2] | kMap[pl][3] | kMap[pl][4])) == 0) {
				kct[pl] = 0;
			} else {
				kct[pl]++;
			}
		}
		// Rotation is edge-triggered: one turn per press, re-armed only when both rotate keys are
		// up.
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
     * Drops every loose cell one row per call; scanning each column bottom-up lets a whole stack
     * move together. Returns true only when nothing is still falling.
     */
    private boolean fallPuyo(int pl) {
		boolean bRet = true;
		boolean bAC = true;
		for (int i = 0; i < 6; i++) {
			for (int j = 15; j >= 0; j--) {
				if (p_buf[pl][i][j] != 0 && p_buf[pl][i][j + 1] == 0) {
					p_buf[pl][i][j + 1] = p_buf[pl][i][j];
					// Cells of value 6 fall but are never marked for chain checks or links.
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
					if (j < 15 && p_buf[pl][i][j + 2] == 0) {
						bRet = false;
					}
				}
			}
			// With nothing left in row 16 after settling, the field is empty and the all-clear
			// bonus is paid.
			if (p_buf[pl][i][16] > 0) {
				bAC = false;
			}
		}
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
    private boolean checkPuyo(int pl) {
		boolean bRet = false;
		int imb;
		int smb = 0;
		int tmb = 0;
		int kcnt = 0;
		int tc = 0;
		// Only rows 16..5 can clear; d_buf is indexed from row 5, so row 16 maps to 11.
		for (int j = 16; j > 4; j--) {
			for (int i = 0; i < 6; i++) {
				if (c_buf[pl][i][j] == 1) {
					d_buf[pl][i][j - 5] = 0;
					if (checkConnect2(pl, i, j, p_buf[pl][i][j], i, j) >= 4) {
						bRet = true;
						kcnt |= (1 << p_buf[pl][i][j]);
						imb = erasePuyo(pl, i, j, p_buf[pl][i][j]);
						tmb += imb * 10;
						// Size bonus: 4 cells give 0, 5 give 1, 10 give 6, 11 or more give a flat
						// 8.
						smb += ((imb > 10) ? 8 : (imb - 4));
						tc += imb;
					}
				}
			}

		}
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
			// Example: one chain of 4 cells of one colour gives tmb 40, smb 0, PMtBonusTbl[1] 0,
			// so 40 * PChBonusTbl[1][0].
			imb = tmb * (PChBonusTbl[chain[pl]][0] + smb + PMtBonusTbl[cnt]);
			int i0 = 13 + (chain[pl] - 1);
			if (i0 > 19) {
				i0 = 19;
			}
			playSound(i0);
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
						limit_now += (long) (TaskBonusTbl[iData[27]][i0] * 1000);
						// Task bonus may move the limit forward but never past the current time.
						if (limit_now > ctm) {
							limit_now = ctm;
						}
						iData[28] = iData[27];
						iData[27] = -1;
						bTask = true;
					}
				}
			} else {
				oj_score[pl] += imb;
				int rt = 0;
				// From gt 96 on, the rate steps down the margin table every 8 units; rt is forced
				// to at least 1 so the divisions below cannot divide by zero.
				int gt = (int)(game_ct / 20);
				if (gt >= 96) {
					i0 = (gt - 96) >> 3;
					if (i0 >= PuyoMarginTbl.length) {
						i0 = PuyoMarginTbl.length - 1;
					}
					rt = 120 * PuyoMarginTbl[i0][0] / PuyoMarginTbl[i0][1];
				} else {
					rt = 120;
				}
				if (rt == 0) {
					rt = 1;
				}
				// Whole garbage units are taken out; the remainder carries over to the next chain.
				i0 = oj_score[pl] / rt;
				oj_score[pl] %= rt;
				// Garbage first cancels this player's own pending stock; only what is left goes to
				// the other player.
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
     * Splits the stock greedily into six icons by PYRate. Example: 400 gives codes 5,3,2,1,1,1
     * (360,30,6,1,1,1); the 0 sentinel yields empty slots.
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
						oj_drbuf[pl][j] = PYRate.length - i - 1;
						break;
					}
					i++;
				}
			}
		}
		bOjama[pl] = true;
	}
    private boolean checkLand(int pl) {
		boolean bRet = false;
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
		// First contact starts a 6-frame grace and counts it; the fifth grace locks at once. The
		// grace only ticks down when the fall timer has expired.
		if (bRet) {
			if (land_ct[pl] == 0) {
				land_ct[pl] = 6;
				pf_cnt[pl]++;
				if (pf_cnt[pl] >= 5) {
					land_ct[pl] = 0;
					ftime[pl] = 0;
					return true;
				}
			} else if (land_ct[pl] <= 1) {
				land_ct[pl] = 0;
				ftime[pl] = 0;
				return true;
			} else if (ftime[pl] >= speed[pl]) {
				land_ct[pl]--;
			}
		} else {
			land_ct[pl] = 0;
		}
		return false;
	}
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

		// Boxed in on both sides: the first press does nothing; a second press turns twice, a 180
		// flip.
		if ((as & 2) > 0 && (as & 4) > 0) { //右と左が壁
			if (pb_rb[pl] > 0) {
				r += no;
				pb_rb[pl] = 0;
			} else {
				pb_rb[pl] = 1;
				return;
			}
		} else if ((as & 2) > 0 && r == 1) {
			pb_x[pl]--;
		} else if ((as & 4) > 0 && r == 3) {
			pb_x[pl]++;
		}

		// Turning the partner downward onto the floor lifts the pivot one row and sets the fall
		// timer to expire.
		if ((as & 8) > 0 && r == 2) {
			pb_y[pl]--;
			ftime[pl] = speed[pl];
		}
		// r += no above can leave 0..3 again.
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

    public int getRndInt(int n) {
		// n must be non-zero; the result lies in 0..n-1.
		return Math.abs(rnd.nextInt() % n);
	}

    private boolean checkField(int mode, int async_no) {
		// フィールド変更
		int fn = 0;
		// Picks the first row whose threshold for mode is at least async_no. Example: mode 0 with
		// 45 gives row 1; beyond 99 the last row is used.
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
			iData[39] = 3 + field_no;
			return true;
		} else {
			return false;
		}
	}

    private void setPuyo(int pl) {
		pb_x[pl] = pb_drx[pl] = 2;
		pb_y[pl] = pb_dry[pl] = 4;
		pb_r[pl] = 0;
		p2_x[pl] = p2_drx[pl] = pb_x[pl] + p_rx[pb_r[pl]];
		p2_y[pl] = p2_dry[pl] = pb_y[pl] + p_ry[pb_r[pl]];
		ftime[pl] = speed[pl] / 2;
		pf_cnt[pl] = 0;
		pb_rb[pl] = 0;
		p_kind[pl] = p_next[pl];
		p_next[pl] = p_wnext[pl];
		p_wnext[pl] = getPColor(pl);
		bNext[pl] = true;
	}

	private static final int[][] fieldTbl =   {{29,  4},
                                               {59,  7},
                                               {89,  9},
                                               {99, 10}};

    private static final int[] PMtBonusTbl = {0, 0, 2, 4, 8, 16, 16, 16};
    private static final int[] PYRate = {720, 360, 180, 30, 6, 1, 0};

    private int checkConnect(int pl, int x, int y, int n) {
		if (x < 0 || x > 5 || y < 0 || y > 16 || p_buf[pl][x][y] == 0 || p_buf[pl][x][y] == 6 || c_buf[pl][x][y] == 2) {
			return 0;
		}
		int c = 0;
		if (n == p_buf[pl][x][y]) {
			c = 1;
			c_buf[pl][x][y] = 2;
			c += checkConnect(pl, x - 1, y, n);
			c += checkConnect(pl, x + 1, y, n);
			c += checkConnect(pl, x, y - 1, n);
			c += checkConnect(pl, x, y + 1, n);
		}
		return c;
	}
    private int checkConnect2(int pl, int x, int y, int n, int bx, int by) {
		if (x < 0 || x > 5 || y < 0 || y > 16 || p_buf[pl][x][y] == 0 || p_buf[pl][x][y] == 6 || c_buf[pl][x][y] == 2) {
			return 0;
		}
		int c = 0;
		if (n == p_buf[pl][x][y]) {
			c = 1;
			c_buf[pl][x][y] = 2;
			// Marks links for drawing at the smaller coordinate of each joined pair: jy for
			// vertical, jx for horizontal.
			if (y > 4) {
				d_buf[pl][x][y - 5] = 0;
			}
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
		c += checkConnect(pl, x + 1, y, n);
		c += checkConnect(pl, x - 1, y, n);
		c += checkConnect(pl, x, y + 1, n);
		c += checkConnect(pl, x, y - 1, n);
		return c;
	}
    private int erasePuyo(int pl, int x, int y, int n) {
		if (x < 0 || x > 5 || y < 0 || y > 16 || p_buf[pl][x][y] == 0) {
			return 0;
		}
		int c = 0;
		if (n == p_buf[pl][x][y]) {
			c = 1;
			l_buf[pl][x][y] = p_buf[pl][x][y];
			// 7 marks a cell being erased; setting it before recursing stops revisits. Adjacent 6
			// cells are erased too but not counted and not recursed from.
			p_buf[pl][x][y] = 7;
			lv_cnt[pl]--;
			puyo_ct[pl]++;

			c += erasePuyo(pl, x - 1, y, n);
			c += erasePuyo(pl, x + 1, y, n);
			c += erasePuyo(pl, x, y - 1, n);
			c += erasePuyo(pl, x, y + 1, n);
		} else if (p_buf[pl][x][y] == 6) {
			c = 0;
			p_buf[pl][x][y] = 7;
			l_buf[pl][x][y] = 6;
		}
		return c;
	}
}
