// Stand-in for the DoJa handset runtime's Graphics, drawn with java.awt onto an image.
package com.nttdocomo.ui;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

public class Graphics {
    public static final int FLIP_NONE = 0, FLIP_ROTATE_LEFT = 4, FLIP_ROTATE_RIGHT = 5;
    private final Graphics2D g;
    private final Frame frame;
    private final boolean screen;
    private int flip = FLIP_NONE;

    Graphics(BufferedImage target, Frame frame, boolean screen) {
        this.g = target.createGraphics();
        this.frame = frame;
        this.screen = screen;
        setFont(Font.getFont(Font.SIZE_SMALL));
    }

    public static int getColorOfRGB(int r, int g, int b) {
        return (r << 16) | (g << 8) | b;
    }

    /**
     * Does nothing here: drawing goes straight into the screen image, whereas DoJa holds it back
     * until unlock.
     */
    public void lock() {
    }

    public void unlock(boolean show) {
        if (screen && show) Display.shown.run();
    }

    public void setFont(Font font) {
        g.setFont(font.awt);
    }

    public void setColor(int color) {
        g.setColor(new java.awt.Color(color));
    }

    public void setOrigin(int x, int y) {
        g.setTransform(AffineTransform.getTranslateInstance(x, y));
    }

    public void setFlipMode(int mode) {
        flip = mode;
    }

    public void clearRect(int x, int y, int w, int h) {
        java.awt.Color c = g.getColor();
        g.setColor(new java.awt.Color(frame == null ? 0 : frame.background));
        g.fillRect(x, y, w, h);
        g.setColor(c);
    }

    public void fillRect(int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }

    public void drawRect(int x, int y, int w, int h) {
        g.drawRect(x, y, w, h);
    }

    public void drawString(String s, int x, int y) {
        g.drawString(s, x, y);
    }

    public void drawImage(Image img, int x, int y) {
        drawImage(img, x, y, 0, 0, img.getWidth(), img.getHeight());
    }

    /** Draws the w x h part of img at (sx, sy) to (dx, dy), turned as setFlipMode asked. */
    public void drawImage(Image img, int dx, int dy, int sx, int sy, int w, int h) {
        int x0 = Math.max(sx, 0), y0 = Math.max(sy, 0);
        int x1 = Math.min(sx + w, img.getWidth()), y1 = Math.min(sy + h, img.getHeight());
        if (x1 <= x0 || y1 <= y0) return;
        dx += x0 - sx;
        dy += y0 - sy;
        BufferedImage part = img.image.getSubimage(x0, y0, x1 - x0, y1 - y0);
        AffineTransform t = new AffineTransform();
        t.translate(dx, dy);
        // Only the two rotations are handled; DoJa's mirrored flip modes draw unturned in this
        // stub.
        if (flip == FLIP_ROTATE_RIGHT) {
            t.translate(part.getHeight(), 0);
            t.quadrantRotate(1);
        } else if (flip == FLIP_ROTATE_LEFT) {
            t.translate(0, part.getWidth());
            t.quadrantRotate(-1);
        }
        g.drawImage(part, t, null);
    }
}
