import com.nttdocomo.io.HttpConnection;
import com.nttdocomo.ui.Canvas;
import com.nttdocomo.ui.Graphics;
import com.nttdocomo.ui.Image;
import com.nttdocomo.ui.MediaImage;
import com.nttdocomo.ui.MediaListener;
import com.nttdocomo.ui.MediaManager;
import com.nttdocomo.ui.MediaResource;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;

class Player extends Canvas implements Runnable,MediaListener {
	private byte[] buffer;
	private int[] iData;
	private Image[] img;
	private Graphics G;
	private static int[][][] TFieldTbl = new int[2][14][6];
	public static int[] gif_addr;
	private int[][] item_ranking;
	private int[] rmode;
	
	//ランキングに送信する
	private void uploadHiScore(int sc_no){
	//サーバーに送信
		HttpConnection httpConnection;
		InputStream inputStream;
		String conn_string;
		if(sc_no<2){
			// Modes 0 and 1 upload the top entry of the opposite row (1-sc_no); modes 2 and up use
			// row sc_no directly.
			conn_string="http://ranking.example/cafe/servlet/puyodx_ul?uid=NULLGWDOCOMO&by=505"+"&md="+sc_no+"&sc="+hi_score[1-sc_no][0]+"&sl="+hi_st_lv[1-sc_no][0]+"&ch="+hi_chain[1-sc_no][0];
		}else{
			conn_string="http://ranking.example/cafe/servlet/puyotm_ul?uid=NULLGWDOCOMO"+"&lv=0&sc="+hi_score[sc_no][0]+"&ts="+hi_st_lv[sc_no][0]+"&ch="+hi_chain[sc_no][0];
		}
		// -1 means no result, and stays -1 if the request or the parse fails.
		iData[37]=-1;
		try{
			httpConnection =(HttpConnection)Connector.open(conn_string,Connector.READ,true);
			httpConnection.setRequestMethod(HttpConnection.GET);
			httpConnection.connect();
			inputStream = httpConnection.openInputStream();
			byte[] b=new byte[(int)httpConnection.getLength()];
			inputStream.read(b);
			// The body must be a decimal integer; surrounding whitespace is trimmed.
			iData[37]=Integer.parseInt((new String(b)).trim());
			inputStream.close();
			httpConnection.close();
			inputStream=null;
			httpConnection=null;
		}catch(Exception e){
			iData[37]=-1;
		}
		// State 2 makes paintRanking show the returned value, but only when it is above zero.
		iData[38]=2;
	}
	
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
	private void drawImageCenter(Image t_img,int offset_y) {
		// Centers within a 240-pixel width; a 100-pixel image lands at x=70.
		G.drawImage(t_img,(240-t_img.getWidth())/2,offset_y);
	}
	private void drawImageCenter(Graphics G,Image t_img, int offset_y) {
		G.drawImage(t_img,(240-t_img.getWidth())/2,offset_y);
	}
	private void drawMenuBG() {
		for(int y=0;y<6;y++){
			for(int x=0;x<5;x++){
				// 64-pixel tiles, shifted by iData[34] on both axes for scrolling.
				G.drawImage(img[108],x*64-iData[34],y*64-iData[34]-0);
			}
		}
	}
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
	private int[][] hi_score;
	private int[][] hi_chain;
	private int[][] hi_st_lv;
	private int[] pb_drx;
	private int[] pb_dry;
	private int[] p2_drx;
	private int[] p2_dry;
	private byte[][][] d_buf;
	private void releaseImagebyTable(int[] t_table){
		for(int i=0;i<t_table.length;i++){
			releaseImage(t_table[i]);
		}
		System.gc();
	}

	private void loadImagebyTable(int[] t_table){
		System.gc();
		for(int i=0;i<t_table.length;i++){
			if(img[t_table[i]]==null){
				loadImage(t_table[i]);
				System.gc();
			}
		}
	}
	private void loadImage(int img_no){
		try{
			// Image n spans gif_addr[n+39] up to gif_addr[n+40]; entries must ascend.
			ByteArrayInputStream gifs=new ByteArrayInputStream(buffer,gif_addr[img_no+39],gif_addr[img_no+40]-gif_addr[img_no+39]);
			MediaImage mg=MediaManager.getImage(gifs);
			MediaResource mr=(MediaResource)mg;
			mr.use();
			img[img_no]=mg.getImage();
			gifs.close();
			gifs=null;
		}catch(Exception e){
		}
	}
	private void releaseImage(int img_no){
		try{
			if(img[img_no]!=null){
			    img[img_no].dispose();
			    // Nulling lets loadImagebyTable reload this slot later.
			    img[img_no]=null;	
			}
		}catch(Exception e){
		}
	}
	private void loadComData(int player_no,int stage_info){
		System.gc();
		// For stage_info 11 and up, the player's table keeps its previous contents.
		if(stage_info<11){//コンピュータ
			InputStream is = null;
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
					// 924 bytes hold 11 stages of 14x6 = 84 bytes, so stage_info 0..10 is valid.
					// Example: stage 2, i=1, j=3 reads byte 177. The mask gives 0..255.
					TFieldTbl[player_no][i][j]=(0x00ff)&buffer[stage_info*84+i*6+j];
				}
			}
			buffer=null;
		}
		System.gc();
	}
}
