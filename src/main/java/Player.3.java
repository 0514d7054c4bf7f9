import com.nttdocomo.io.HttpConnection;
import com.nttdocomo.ui.AudioPresenter;
import com.nttdocomo.ui.Canvas;
import com.nttdocomo.ui.Display;
import com.nttdocomo.ui.Font;
import com.nttdocomo.ui.Graphics;
import com.nttdocomo.ui.IApplication;
import com.nttdocomo.ui.Image;
import com.nttdocomo.ui.MediaListener;
import com.nttdocomo.ui.MediaManager;
import com.nttdocomo.ui.MediaPresenter;
import com.nttdocomo.ui.MediaSound;
import com.nttdocomo.ui.PhoneSystem;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;

class Player extends Canvas implements Runnable, MediaListener{

	private byte[] buffer;
	
	private int[] iData;
	private Image[] img;
	private int[] se_prio_tbl;
	
	public static int gif_addr[];
	private int[] basic_img_tbl;
	private int[] first_img_tbl;
	
	private Graphics G;
	private Font F;
	
	public void mediaAction(MediaPresenter presenter, int type, int param) {
		if(presenter == bgm){
			if(type == 3 && iData[7] != 21) bPlayBGM = true;
		}else if(presenter == se){
			if(type == 3) iData[3] = -1;
		}
	}

	private static int loop_time = 50;	//1 loop/50ms\u66f4\u65b0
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
	
	public boolean bFirst;
	public void execute() {
		//\u30de\u30eb\u30c1\u30ad\u30fc\u5165\u529b
		iData[8] = this.getKeypadState();
		iData[9] = (~iData[10]) & iData[8];
		iData[10] = iData[8];

		//\u5fa9\u5e30\u6642\u306e\u51e6\u7406
		if(iData[42] > 0){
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
		
		if(iData[12] != iData[13]){
			iData[12] = iData[13];
		}
		
		execMain();
	}
	private static boolean bPlayBGM = false;
	private static boolean bStopBGM = false;
	private static boolean bStopSE = false;
	public void sound() {
		if(iData[1] > 0){
			try{
				if(iData[2] > -1){
					if(iData[3] < 0 || se_prio_tbl[iData[2]] <= se_prio_tbl[iData[3]]){
						se.stop();
						se.setSound(snd[iData[2]]);
						se.play();
						iData[3] = iData[2];
					}
					iData[2] = -1;
				}
			}catch(Exception ex){
				iData[2] = -1;
				iData[3] = -1;
			}
			if(bStopSE) {se.stop(); bStopSE = false;}
		
			try{
				if(iData[6] != -1){
					bgm.stop();
					if(iData[6] != iData[7]) bgm.setSound(snd[iData[6]]);
					bPlayBGM = true;
					iData[7] = iData[6];
					iData[6] = -1;
				}
			}catch(Exception ex){
System.out.println("bgm ex:" + ex);
				iData[7] = iData[6] = -1;
			}
			if(bPlayBGM) {
				bgm.play(); bPlayBGM = false;
			}
			if(bStopBGM) {bgm.stop(); bStopBGM = false;}
		}else{
			if(bStopBGM) {bgm.stop(); bStopBGM = false;}
		}
	}
	private static AudioPresenter se;
	private static AudioPresenter bgm;
	private static MediaSound[] snd;
	public void display() {
		G.lock();
		dispMain();
		G.unlock(true);
	}

	public void paint(Graphics g) {}
	public void resume(){
		iData[42] = 1;
	}
	public void init(){
		PhoneSystem.setAttribute(0, 1);
		F = Font.getFont(1879048448);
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
			DataInputStream in = Connector.openDataInputStream("scratchpad:///0;pos=" + ((1024 * 10) * 2 * MAXSIZE - 1));
			bFirst = in.read() == 0x88;
			in.close();
		}catch(IOException e){
		}

		if(!bFirst){
			byte[][] tmpall = new byte[MAXSIZE / ((1024 * 10) / (1024 * 10))][1024 * 10 * 2];
			byte[] tmp = new byte[1024*10];

			IApplication.getCurrentApp();
			String url_org;
			url_org = "http://download.example/data/app/appP900i.dat";
		
			String url;
			String url0;
			int point = url_org.indexOf(".dat");
			url0 = url_org.substring(0, point);
			url = url_org.substring(point);
		
			int counter;

			G.lock(); G.clearRect(0, 0, 240, 240); G.setColor(iData[31]); 
			G.setFont(Font.getFont(1879049216));
			G.drawString("\u30c0\u30a6\u30f3\u30ed\u30fc\u30c9\u4e2d", 78, 104);
			G.setColor(Graphics.getColorOfRGB(128, 0, 0));
			G.fillRect(40, 120, 160, 10);
			G.setColor(Graphics.getColorOfRGB(192, 192, 192));
			G.drawRect(40, 120, 160, 10);
			G.unlock(true);

			try {
				for(counter = 0; counter < MAXSIZE; counter++){
					HttpConnection con = (HttpConnection)Connector.open(url0 + counter + url, Connector.READ, true);
					con.setRequestMethod(HttpConnection.GET);
					con.connect();
					InputStream in = con.openInputStream();
					in.read(tmpall[counter]);
					in.close();
					con.close();

					G.lock();
					G.setColor(Graphics.getColorOfRGB(128, 0, 0));
					G.fillRect(40, 120, 160, 10);			//1\u5206\u30b2\u30fc\u30b8\u7528\u306b\u5168\u6d88\u3057
					G.setColor(iData[32]);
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
					DataOutputStream out = Connector.openDataOutputStream("scratchpad:///0;pos=0");
					for(int p = 0; p < MAXSIZE; p++) out.write(tmpall[p]);
					out.close();
				}
				bFirst = true;
			}catch(Exception e){
				bFirst = false;
			}
		}
		
		if(!bFirst){
			G.lock(); F = Font.getFont(1879048704); G.setFont(F);
			G.clearRect(0, 0, getWidth(), getHeight());
			G.setColor(iData[31]); 
			G.setFont(Font.getFont(1879049216));
			G.drawString("NO DATA", 99, 104);
			G.unlock(true);
			setSoftLabel(1, "\u7d42\u4e86");
			while((getKeypadState() & 0x400000) == 0);
			IApplication.getCurrentApp().terminate();
		}
		System.gc();
		
		try {
		DataInputStream in = Connector.openDataInputStream("scratchpad:///0;pos=0");
		buffer = new byte[204800];
		in.read(buffer);
		in.close();
		}catch(Exception e){}
		
		iData[1] = buffer[1] & 0xff;

		//GIF\u306e\u30a2\u30c9\u30ec\u30b9\u8a2d\u5b9a
		gif_addr = new int[313];
		gif_addr[0] = 0;
		for(int i = 0; i < 312; i++) gif_addr[i+1] = gif_addr[i] + (((buffer[128+i*2] & 0xff) << 8) | (buffer[128+i*2+1] & 0xff));
		
		loadImagebyTable(first_img_tbl);
		
		G.lock(); G.setColor(iData[31]);
		G.fillRect(0, 0, 240, 240);
		G.drawImage(img[105], (240 - img[105].getWidth())/2, (240 - img[105].getHeight())/2);
		G.unlock(true);
		
		G.setColor(iData[32]);
		
		snd = new MediaSound[38 - 1];
		
		int total = snd.length + basic_img_tbl.length;
		for(int i = 0; i < snd.length; i++){
			try{
				ByteArrayInputStream bs = new ByteArrayInputStream(buffer, gif_addr[2+i], gif_addr[2+i+1] - gif_addr[2+i]);
				snd[i] = MediaManager.getSound(bs);
				snd[i].use();
			}catch(Exception e){}
			G.lock(); G.fillRect(42, 190, 17 + 17*(10*i/total), 38);	G.drawImage(img[99], 31, 190); G.unlock(true);
		}
		
		int a;
		for(int i = 0; i < basic_img_tbl.length; i++){
			a = basic_img_tbl[i];
			loadImage(a);
			G.lock(); G.fillRect(42, 190, 17 + 17*(10*(snd.length+i)/total), 38);	G.drawImage(img[99], 31, 190); G.unlock(true);
		}
		
		System.gc();

		releaseImagebyTable(first_img_tbl);
		bgm = AudioPresenter.getAudioPresenter(0);
		se = AudioPresenter.getAudioPresenter(1);
		bgm.setMediaListener(this);
		bgm.setSound(snd[0]);
		se.setMediaListener(this);
		se.setSound(snd[23]);
		iData[2] = -1; iData[3] = 23;
		iData[6] = -1; iData[7] = 0;
		bPlayBGM = false;
		
		System.gc();
		
		G.setFont(Font.getFont(1879048448));

		iData[12] = iData[13] = 0;
		
		//\u30b2\u30fc\u30e0\u30b9\u30ec\u30c3\u30c9\u8d77\u52d5
		Thread gThread = new Thread(this);
		gThread.start();
	}
	
	public void playSound(int i){
		if(iData[1] > 0){
			if(i < 0){
				iData[2] = -1;
			}else if(iData[2] < i){
				iData[2] = i;
			}
		}
	}
	
	public void stopSound(){
		if(iData[1] > 0) bStopSE = true;
	}
	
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
}
