// Stand-in for the handset that runs a DoJa application: registers the handset's connection
// schemes, creates the application class named on the command line and starts it; a window shows
// the 240 x 240 screen and maps keys (no window under java.awt.headless=true).
package handset;

import com.nttdocomo.ui.Display;
import com.nttdocomo.ui.Frame;
import com.nttdocomo.ui.IApplication;
import java.awt.GraphicsEnvironment;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Map;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.WindowConstants;

public final class Launcher {
    /** Window keys and the handset key (bit number) each gives; digits, '*' and '#' go by their character. */
    private static final Map<Integer, Integer> KEYS = Map.ofEntries(
            Map.entry(KeyEvent.VK_LEFT, 16), Map.entry(KeyEvent.VK_UP, 17), Map.entry(KeyEvent.VK_RIGHT, 18),
            Map.entry(KeyEvent.VK_DOWN, 19), Map.entry(KeyEvent.VK_ENTER, 20), Map.entry(KeyEvent.VK_F1, 21),
            Map.entry(KeyEvent.VK_F2, 22));

    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        Schemes.register();
        IApplication app = (IApplication) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        if (!GraphicsEnvironment.isHeadless()) window(app);
        app.start();
    }

    private static int key(KeyEvent e) {
        char c = e.getKeyChar();
        if (c >= '0' && c <= '9') return c - '0';
        if (c == '*') return 10;
        if (c == '#') return 11;
        return KEYS.getOrDefault(e.getKeyCode(), -1);
    }

    private static void window(IApplication app) {
        JPanel panel = new JPanel() {
            protected void paintComponent(java.awt.Graphics g) {
                Frame f = Display.getCurrent();
                if (f != null) g.drawImage(f.getScreen(), 0, 0, getWidth(), getHeight(), null);
            }
        };
        panel.setPreferredSize(new java.awt.Dimension(Frame.WIDTH * 2, Frame.HEIGHT * 2));
        JFrame window = new JFrame("handset");
        window.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        window.add(panel);
        window.pack();
        window.addKeyListener(new KeyAdapter() {
            private final long[] pressedAt = new long[32];

            public void keyPressed(KeyEvent e) {
                int k = key(e);
                if (k < 0) return;
                Display.keypad |= 1 << k;
                pressedAt[k] = e.getWhen();
            }

            /** A key is held for at least 100 ms (two frames), so a quick tap is still seen. */
            public void keyReleased(KeyEvent e) {
                int k = key(e);
                if (k < 0) return;
                Timer release = new Timer((int) Math.max(0, 100 - (e.getWhen() - pressedAt[k])),
                        t -> Display.keypad &= ~(1 << k));
                release.setRepeats(false);
                release.start();
            }
        });
        window.addWindowListener(new WindowAdapter() {
            public void windowDeiconified(WindowEvent e) {
                app.resume();
            }
        });
        Display.shown = panel::repaint;
        window.setVisible(true);
    }
}
