import com.nttdocomo.ui.Canvas;
import com.nttdocomo.ui.Graphics;
import com.nttdocomo.ui.Image;
import com.nttdocomo.ui.MediaListener;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;

class Player extends Canvas implements Runnable
,MediaListener{
	private int[] iData;
	private Image[] img;
	private Image[] imgField;
	private Image[][] img_LR;
	private Image[] imgField_LR;
	private Graphics G;//Graphicsオブジェクト
	private static boolean bYoko = false;
	public boolean bFirst,bSave;
	private int g_mode;
	private int[][] hi_score,hi_chain,hi_st_lv;
	private int score,max_chain;
	private int[] level,puyo_ct,hoshi,star1,star5;
	private int missF;
	private int field_no;
	private int r_Ct;
	private int count;
	private boolean bDemo;
	private int[] pl_id;
	private int e_arle_x,e_cong_y,e_car_y;
	private int e_satan_md;
	private int[][] item_ranking;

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
						int hoshi_n = hoshi[i];
						// Capped at 30 stars: up to 6 large (5 each) and 4 small. For example, 13
						// gives 2 large and 3 small.
						if(hoshi_n>30) hoshi_n=30;
						star5[i] = hoshi_n/5;
						star1[i] = hoshi_n%5;
						for(int cy=0;cy<star5[i];cy++)
							G.drawImage(img[167],82+i*52+12*(cy&1),3+12*(cy/2));
						// Small stars sit on a 6 px grid in the cell after the last large one,
						// which is the right half of the row when star5 is odd.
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
						// Same two-column layout, rotated for each side of the landscape screen.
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
	private void paintTitle(){
		int i;
		// 19 tiles of 14 px give 266 px, covering the 240 px width.
		for(i=0;i<19;i++)
			G.drawImage(img[101],i*14,0);
		drawImageCenter(img[102],240-img[102].getHeight()+0);
		drawImageCenter(img[100],12);
		if(count%20<10) drawImageCenter(img[103],180); //blinking
		drawImageCenter(img[104],220);
	}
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
		// iData[1]=0 shows img[180] and iData[1]=1 shows img[179].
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
	private void paintResult(){
		int cs_move,width,height,mX,mY;
		// The full game screen is drawn once; after that only the animated parts are redrawn over
		// it.
		if(bFirst){
			paintGame1st();
			bFirst=false;
		}
		// Fixed point with 4096 as 1.0: count 5 gives 2048, and 10*cs_move/4096 gives a 5-pixel
		// bounce offset; count 0 or 20 gives 10.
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
				// Draws only the bottom r_Ct rows, bottom-aligned. With r_Ct=4 that is 60 px
				// starting at y=58+8*15=178.
				G.drawImage(imgField[missF],missF*120+15,58+(12-r_Ct)*15,0,15,90,r_Ct*15);
			}
		} else{	//landscape layout
			int win,fx,fy,wx,wy,bg,bx,by,ox,lx,ly;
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
		switch(e_satan_md){
			case 0:
				// Shifts 1 px every other pair of frames to make a shake.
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
	 * score must stay below 10^digit so each n is 0 to 9. With digit=3 and score=42, column 0 is
	 * left blank and "42" is right-aligned.
	 */
	private void drawScore(int x,int y,int score,boolean bCh,int digit){
		int i=1,n;
		int width = img[36].getWidth();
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
	 * Four digits of u_ct with a separator in column 2, so 1234 draws as "12:34". bF starts at 1,
	 * so leading zeros are always drawn.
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
	private void drawBGblock(int no0,int x0, int y0){
		// Tile 54 is the interior, 51 the top-left corner, 52 the top edge and 53 the left edge;
		// each field_no shifts the set by 8.
		int n=54;
		if(x0==0){
			if(y0==0) n=51;
			else n=53;
		} else if(y0==0) n=52;
		// Field 0 starts at (15,58) and field 1 at (135,58), with 15 px cells.
		x0=x0*15+no0*1*120+15;
		y0=y0*15+58;
		n+=8*field_no;
		G.drawImage(img[n],x0,y0);
	}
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
	private void drawBGblockYoko(int no0,int x0,int y0){
		// The landscape tile set is one index higher than the portrait set in drawBGblock.
		int n=55;
		int x,y;
		if(no0==0){
			if(x0==0){
				if(y0==0) n=52;
				else n=54;
			} else if(y0==0) n=53;
			// Player 0's field is rotated so that rows run right to left from x=240-58-15.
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
	private void updateHiScore(int no0){
		int i,j;
		// A tie does not displace an existing entry; i==5 means the score is not in the top five.
		for(i=0;i<5;i++)
			if(hi_score[no0][i]<score) break;
		if(i==5) return;
		// Shifts lower entries down one place, dropping the fifth, before the new one goes in at
		// slot i.
		for(j=4;j>i;j--){
			hi_st_lv[no0][j]=hi_st_lv[no0][j-1];
			hi_score[no0][j]=hi_score[no0][j-1];
			hi_chain[no0][j]=hi_chain[no0][j-1];
		}
		hi_st_lv[no0][i]= no0==1?pl_id[1]:level[0];
		hi_score[no0][i]=score;
		hi_chain[no0][i]= no0==2 ? iData[29] : max_chain;
		saveHiScore(no0);
	}
	private void loadHiScore(int no0){
		int i,k;
		// Each mode owns 30 bytes from offset 0x10, so no0=1 starts at 16+30=46.
		k=0x0010+no0*30;
		byte[] byte_data;
		byte_data = new byte[30];
		// If the read fails, byte_data stays all zero and every entry for this mode loads as 0.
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
	 * Writes the same 30-byte layout loadHiScore reads. Level and chain keep only their low 8
	 * bits, so they come back as 0 to 255; the score keeps all 32 bits.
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
}
