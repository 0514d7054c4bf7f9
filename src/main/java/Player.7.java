import com.nttdocomo.ui.Canvas;
import com.nttdocomo.ui.Graphics;
import com.nttdocomo.ui.Image;
import com.nttdocomo.ui.MediaListener;

class Player extends Canvas implements Runnable,MediaListener {
  private int iData[];
  
  private Image img[];
  private Image[][] img_LR;
  private Graphics G;

  private static boolean bYoko = false;

  public boolean bTask;
  private int  g_mode;
  private int  p_mode[];

  private int level[];
  private int field_no;
  private byte p_buf[][][];
  private byte c_buf[][][];
  private byte d_buf[][][];
  private byte l_buf[][][];
  private byte jx_buf[][][];
  private byte jy_buf[][][];
  private boolean bNext[];
  private boolean bOjama[];

  private boolean bAllcl[];
  private boolean bAlldr[];

  private boolean bScore;
  private boolean bDemo;
  
  private int  wait[];
  private int  pb_x[];
  private int  pb_y[];
  private int  p2_x[];
  private int  p2_y[];
  
  private int  pb_drx[];
  private int  pb_dry[];
  private int  p2_drx[];
  private int  p2_dry[];

  private int p_kind[][];
  private int p_next[][];    
  private int p_wnext[][];
  private int oj_drbuf[][];

  private int img_tnum[];
  private int task_list[][];
  private int TaskBonusTbl[][];


  /**
   * Redraws only what changed since the last frame. It uses d_buf (the cell values already on
   * screen) against p_buf, so a caller that clears the screen must also reset d_buf or cells will
   * stay blank.
   */
  private void paintGame() {
    int i, x, y;

    // 縦画面
    if (!bYoko) {

      // g_mode 0 draws one field and g_mode 1 draws two. Portrait fields sit 120 px apart
      // horizontally, with 15 px cells and the origin at (15,58). For example, player 1, column 2,
      // row 3 lands at (165,103).
      for (i = 0; i < 1+g_mode; i++) {
  
        if( bNext[i] == true ) {
          x = 57+i*102;
          G.drawImage(img[49 + field_no*8], x, 9);
          G.drawImage(img[p_next[i][1]-1], x + 1 + 7 * i, 10);
          G.drawImage(img[p_next[i][0]-1], x + 1 + 7 * i, 25);
          G.drawImage(img[p_wnext[i][1]-1], x+18*(1-i), 13+1,i*9,0,3*2,5*3);
          G.drawImage(img[p_wnext[i][0]-1], x+18*(1-i), 29,i*9,0,3*2,4*3);
          bNext[i] = false;
        }
  
        // Garbage previews appear in portrait only in two-player mode, but the landscape code
        // below draws them whenever bOjama is set.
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
  
        // While bAllcl is set, the field is left alone and img[46] is drawn once, with bAlldr
        // guarding against repeats. When the flag drops, bAlldr triggers a single full background
        // repaint.
        if( bAllcl[i] == false ) {
          if( bAlldr[i] == true ) {
            G.drawImage(img[47+field_no*8], 15+120*i, 58);
            bAlldr[i] = false;
          }
          if( p_mode[i] == 0 ) {
            // 操作中の2つのブロックが動いたときだけ描き直す
            if(pb_x[i] != pb_drx[i] || pb_y[i] != pb_dry[i] 
            || p2_x[i] != p2_drx[i] || p2_y[i] != p2_dry[i]) {
              // The old position is erased before the new one is drawn. Reversing this would blank
              // a block that moved onto its partner's previous cell.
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
  
              // Remember the drawn position so the next frame redraws only after the pair has
              // actually moved.
              pb_drx[i] = pb_x[i];
              pb_dry[i] = pb_y[i];
              p2_drx[i] = p2_x[i];
              p2_dry[i] = p2_y[i];
            }
          } 
          else {
            // p_buf and c_buf are indexed [column][row+5], while d_buf is [column][row]. The loop
            // walks visible rows 0-11 of columns 0-5.
            for (y = 5; y >= 0; y--) {
              for (x = 11; x >= 0; x--) {
                if(p_mode[i] == 2) {
                  // While p_mode is 2, marked cells are repainted every frame, and d_buf is
                  // zeroed. Once marking ends, they differ from d_buf again and get redrawn
                  // normally.
                  if(c_buf[i][y][x+5] > 0) {
                    drawBGblock(i,y,x);
                    if(p_buf[i][y][x+5] > 0) G.drawImage(img[p_buf[i][y][x+5] -1],(y * 15) + 15 + i * 120, x*15 + 58);
                    d_buf[i][y][x] = 0;
                    continue;
                  }
                }
                if (p_buf[i][y][x+5] != d_buf[i][y][x]) {
                  // Value 7 blinks while wait > 4 and is drawn only on odd wait values. d_buf is
                  // not updated here, so the cell keeps being repainted until the blink ends and
                  // the branch below stores it.
                  if (p_buf[i][y][x+5] == 7 && wait[i] > 4) {
                    drawBGblock(i,y,x);
                    if( (wait[i] & 1) > 0 ) {
                      if(l_buf[i][y][x+5] == 6) G.drawImage(img[11 - 6],(y * 15) + 15 + i * 120, x*15 + 58);
                      else G.drawImage(img[8 - 1 + l_buf[i][y][x+5]],(y * 15) + 15 + i *120, x*15 + 58);
                      // Join overlays are drawn 8 px to the right (jx) or below (jy) the cell
                      // origin.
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
                    // Store what is now on screen so an unchanged cell is skipped next frame.
                    d_buf[i][y][x] = p_buf[i][y][x+5];
                  }
                }
              }
            }
          }
        } 
        else {
          if( bAlldr[i] == false ) {
            G.drawImage(img[46],28+i*120,100);
            bAlldr[i] = true;
          }
        }
      }
  
      if(bDemo == false) {
        paintScore(g_mode);
        bScore = false;
      }
  
      if(bTask == true) {
        bTask = false;
  
        // A negative task index draws only the panel background.
        if(iData[27] < 0 ) {
          G.drawImage(img[147+field_no],83,4);
        } else {
          G.drawImage(img[147+field_no],83,4);
          G.drawImage(img[138+img_tnum[task_list[iData[27]][1]]],93,2+3);
          G.drawImage(img[152+task_list[iData[27]][0]],93,2+3);
          G.drawImage(img[151],159,13);
          // The bonus column is clamped. Levels 1-16 select columns 0-15, and anything above 16
          // stays at 15.
          drawScore(199,11,TaskBonusTbl[iData[27]][level[0]>15?15:level[0]-1],false,2);
        }
      }
    } else {
  
      // 横画面: 1P

      if( bNext[0] == true ) {
        // Landscape 1P is rotated. The field row maps to x = 225 - row*15 - 58 and the column to y
        // = col*15 + 15. For example, row 0, column 0 lands at (167,15).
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
  
      // Only player 0 is handled in this loop. Player 1 uses its own rotation below.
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
                      // Overlays follow the rotation: jx shifts down and jy shifts left by 8 px.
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
                    // For this rotation, jx shifts up and jy shifts right by 8 px.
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


      // In landscape the score is always repainted, including in demo mode, unlike portrait.
      paintScore(g_mode);
    }
  }
}
