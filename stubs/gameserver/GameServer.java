// Stand-in for the game's server (not rebuilt): on loopback it serves the data pack that the
// application downloads on its first start, made of silent placeholder sounds and blank
// placeholder images (plain filled rectangles), and answers ranking uploads with a rank.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public final class GameServer {
    public static final int PACK_SIZE = 204800, SLICE = 20480, HEAD = 752;
    private static final int SOUNDS = 37, IMAGES = 197, FIRST_SOUND = 2, FIRST_IMAGE = 39;
    /** {first, last, width, height} of the placeholder images; the rest are 15 x 15 cells. */
    private static final int[][] SIZES = {
        {35, 35, 60, 14}, {36, 45, 8, 12}, {46, 46, 64, 32}, {83, 85, 90, 30}, {86, 97, 40, 40},
        {47, 47, 90, 180}, {55, 55, 90, 180}, {63, 63, 90, 180}, {71, 71, 90, 180}, // field backdrops
        {49, 49, 24, 45}, {57, 57, 24, 45}, {65, 65, 24, 45}, {73, 73, 24, 45}, // NEXT boxes
        {50, 50, 72, 40}, {58, 58, 72, 40}, {66, 66, 72, 40}, {74, 74, 72, 40}, // versus score panels
        {98, 98, 96, 24}, {99, 99, 180, 38}, {100, 100, 200, 40}, {101, 101, 14, 240}, {102, 102, 240, 80},
        {103, 103, 120, 16}, {104, 104, 200, 14}, {105, 105, 120, 80}, {106, 107, 64, 24}, {108, 108, 64, 64},
        {109, 109, 12, 12}, {110, 110, 160, 20}, {111, 115, 140, 24}, {116, 116, 140, 60}, {117, 117, 176, 160},
        {118, 125, 36, 16}, {126, 126, 140, 20}, {127, 130, 36, 16}, {131, 135, 160, 16}, {136, 136, 16, 16},
        {137, 137, 240, 70}, {138, 146, 30, 20}, {147, 150, 84, 48}, {151, 158, 40, 14}, {159, 159, 64, 24},
        {160, 163, 60, 14}, {164, 164, 90, 150}, {165, 165, 30, 14}, {166, 166, 6, 6}, {167, 167, 12, 12},
        {168, 168, 48, 36}, {175, 175, 140, 20}, {176, 176, 200, 120}, {177, 178, 60, 16}, {179, 180, 30, 16},
        {181, 181, 60, 16}, {182, 183, 10, 16}, {184, 184, 40, 14}, {185, 185, 40, 60}, {186, 186, 240, 60},
        {187, 187, 60, 40}, {188, 188, 200, 30}, {189, 189, 35, 72}, {190, 192, 60, 60},
    };
    private static final int[] COLOURS = {0xe03030, 0x30c030, 0x3060e0, 0xe0d030, 0xa040c0, 0x909090};
    private static final Pattern SLICE_NAME = Pattern.compile("(\\d)\\.dat$");
    private static final Pattern PARAM = Pattern.compile("(?:^|&)(\\w+)=([^&]*)");

    private final byte[] pack = buildPack();
    private final Map<String, List<Integer>> kept = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port);
        System.out.println("game server stand-in on 127.0.0.1:" + port);
    }

    /** Starts the stand-in on loopback; port 0 takes a free one. */
    public static HttpServer start(int port) throws IOException {
        GameServer game = new GameServer();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", game::handle);
        server.start();
        return server;
    }

    public static byte[] buildPack() {
        try {
            byte[] pack = new byte[PACK_SIZE];
            pack[1] = 1; // sound on
            int[] length = new int[312];
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            length[0] = HEAD;
            for (int s = 0; s < SOUNDS; s++) {
                length[FIRST_SOUND + s] = 8;
                body.write(new byte[8]);
            }
            for (int i = 0; i < IMAGES; i++) {
                byte[] gif = placeholder(i);
                length[FIRST_IMAGE + i] = gif.length;
                body.write(gif);
            }
            for (int e = 0; e < length.length; e++) {
                pack[128 + e * 2] = (byte) (length[e] >> 8);
                pack[129 + e * 2] = (byte) length[e];
            }
            System.arraycopy(body.toByteArray(), 0, pack, HEAD, body.size());
            pack[PACK_SIZE - 1] = (byte) 0x88;
            return pack;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Image i: a plain rectangle of its size, in a colour of its own. */
    private static byte[] placeholder(int i) throws IOException {
        int w = 15, h = 15;
        for (int[] s : SIZES) {
            if (i >= s[0] && i <= s[1]) {
                w = s[2];
                h = s[3];
            }
        }
        int colour = i < COLOURS.length ? COLOURS[i] : 0x404040 + (i * 0x2f1b37 & 0x7f7f7f);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(new java.awt.Color(colour));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "gif", out);
        return out.toByteArray();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Matcher slice = SLICE_NAME.matcher(path);
        byte[] answer;
        if (path.contains("/data/app/") && slice.find()) {
            int n = Integer.parseInt(slice.group(1));
            answer = java.util.Arrays.copyOfRange(pack, n * SLICE, (n + 1) * SLICE);
        } else if (path.contains("/cafe/servlet/")) {
            answer = Integer.toString(rank(path.substring(path.lastIndexOf('/') + 1), ex.getRequestURI().getRawQuery()))
                    .getBytes(StandardCharsets.US_ASCII);
        } else {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.sendResponseHeaders(200, answer.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(answer);
        }
    }

    /** Keeps the score sent to this servlet and md, and gives its rank among those kept. */
    private synchronized int rank(String servlet, String query) {
        Map<String, String> p = new HashMap<>();
        Matcher m = PARAM.matcher(query == null ? "" : query);
        while (m.find()) p.put(m.group(1), m.group(2));
        int score = Integer.parseInt(p.get("sc"));
        List<Integer> scores = kept.computeIfAbsent(servlet + "/" + p.getOrDefault("md", ""), k -> new ArrayList<>());
        scores.add(score);
        return 1 + (int) scores.stream().filter(s -> s > score).count();
    }
}
