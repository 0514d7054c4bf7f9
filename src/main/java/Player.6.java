import com.nttdocomo.ui.Canvas;
import com.nttdocomo.ui.Font;
import com.nttdocomo.ui.Graphics;
import com.nttdocomo.ui.Image;
import com.nttdocomo.ui.MediaListener;

class Player extends Canvas implements Runnable, MediaListener {
    private int iData[];
    private Image img[];
    private Image img_LR[][];
    private Graphics G;
    private Font F;
    private static boolean bYoko = false;
    public boolean bFirst = false;		// 初回判定用
    private int g_mode;			// ゲームMODE
    private int p_mode[];	// PLAYER1/2MODE
    private int pcl_num;		// カラーパターン数
    private int field_no;			// フィールド種類
    private int serifNo;		// セリフ種類
    private int serifCt;		// セリフCOUNT
    private byte p_buf[][][]; 	// プレイフィールドBUFFER
    private byte c_buf[][][];
    private byte d_buf[][][]; 	// フィールド描画BUFFER
    private byte l_buf[][][]; 	// レインボーBUFFER
    private byte jx_buf[][][];
    private byte jy_buf[][][];
    private boolean bResume = false;			// true/再開描画
    
    private int wait[];			// CHAIN-wait
    private int p_adr[];			// PLAYER/CL-ADR
    private int p_cnt[];			// PLAYER/CL-CNT
    private int pl_id[];		// 1P/2P CPU-ID
    private int nextTbl[][];		// NEXTテーブル
    private final String stSerifCom[][];

    /**
     * Returns the two colours of the next pair. Entries above pcl_num take the next value of a
     * per-player counter that cycles 1..pcl_num. With pcl_num=4 and p_cnt=4 the colour is 4 and
     * the counter wraps to 1.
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
	
	// The read position wraps at 64, so nextTbl needs at least 64 rows.
	p_adr[playerNo]++;
	if (p_adr[playerNo] >= 64) {p_adr[playerNo] -= 64;}
	
	return color;
    } // getPColor()
    

    /* 表示処理 */
    public void dispMain() {
	// iData[12] selects the screen. Cases without break fall through on purpose, so a base screen
	// is laid down before the overlay of the next case.
	switch (iData[12]) {
	    //タイトル
	    case 3:		paintTitle();		break;
	    case 6:		paintMenu();		break;
	    // bFirst is cleared here so that paintComDemo, reached by fallthrough, does not repaint
	    // the base screen a second time.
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
				// The full resume repaint runs once per bResume request; after that only paintGame
				// draws.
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
	// pl_id is 1-based. Each line is a marker character ('0', '1' or 'C'), one skipped character,
	// then text. '/' splits the text into two display lines.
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
	    // serifCt is how many characters are revealed so far. Line one ends at ts and line two
	    // starts after the '/'.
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
	int i, j;
	int tmpWk=0;
	
	if (!bYoko) {	// 縦
	    
	    // Rows start at -1 so the 15px tiles also cover the strip above y=0.
	    for (j=-1; j<18; j++) {
		for (i=0; i<18; i++) {
		    G.drawImage(img[48+8*field_no], 15*i, 15*j);
		}
	    }
	    G.drawImage(img[86], 15, 3);
	    G.drawImage(img[49+8*field_no], 57, 9);
	    for (i=0; i<2; i++) {
		// Each player field is 120px wide, so player 1 starts at x=15 and player 2 at x=135.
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
	    
	    // In landscape the screen is split at y=116 by an 8px bar. Player 1 is drawn mirrored from
	    // x=225 and player 2 flipped from y=225.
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
	int i,j;
	
	if (!bYoko) {	// 縦
	    
	    // g_mode 0 draws one field and g_mode 1 draws two.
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
	int i,j;
	int xx;
	
	// The base screen is redrawn first, then every cell that differs from d_buf is drawn over it.
	paintGame1st();
	if (!bYoko) {	// 縦
	    for (j=0; j<(1+g_mode); j++) {
		// p_buf and the other cell buffers hold 5 extra rows ahead of the 12 visible ones (index
		// xx+5). d_buf holds only the visible rows. A cell's screen position is x=i*15+j*120+15,
		// y=xx*15+58. For j=1, i=2, xx=3 that is (165,103).
		for (i=5; i>=0; i--) {
		    for (xx=11; xx>=0; xx--) {
			if (p_mode[j] == 2 &&
			    c_buf[j][i][xx+5] > 0) {
			    drawBGblock(j, i, xx);
			    if (p_buf[j][i][xx+5] > 0) {
				G.drawImage(img[p_buf[j][i][xx+5]-1], 
				    i*15+j*120+15, xx*15+58);	
			    }
			    // Resetting d_buf forces this cell to be redrawn on the next pass.
			    d_buf[j][i][xx] = 0;
			}
			
			else if (p_buf[j][i][xx+5] != d_buf[j][i][xx]) {
			    //消えモノ処理
			    if (p_buf[j][i][xx+5] == 7 && wait[j] > 4) {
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
				    // Overlays are offset 8px: jx to the right and jy downward.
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
					// Rainbow images start at index 23 and power-up images at 29, indexed by
					// l_buf.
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
		for (i=5; i>=0; i--) {
		    for (xx=11; xx>=0; xx--) {
			if (p_mode[j] == 2 &&
			    c_buf[j][i][xx+5] > 0) {
			    drawBGblockYoko(j,i,xx);
			    if (p_buf[j][i][xx+5] > 0) {
				// Player 1 is rotated in landscape: x=225-(xx*15+58), y=i*15+15. For xx=0, i=0
				// that is (167,15).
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
				// Player 2 in landscape uses x=xx*15+58, y=225-(i*15+15). For i=0 that gives
				// y=210.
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
}
