import com.nttdocomo.ui.IApplication;

/**
 * The application the handset starts: it creates the Player and hands resumes on to it.
 */
public class GameApp extends IApplication {
	Player player;

	public void start() {
		player = new Player();
		player.init();
	}

	public void resume() {
		player.resume();
	}
}
