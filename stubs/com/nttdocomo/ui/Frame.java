// Stand-in for the DoJa handset runtime's Frame: a 240 x 240 screen kept in an image.
package com.nttdocomo.ui;

import java.awt.image.BufferedImage;

public abstract class Frame {
    public static final int WIDTH = 240, HEIGHT = 240;
    final BufferedImage screen = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
    int background;

    public BufferedImage getScreen() {
        return screen;
    }

    public void setBackground(int color) {
        background = color;
    }

    public void setSoftLabel(int key, String label) {
    }

    public int getWidth() {
        return WIDTH;
    }

    public int getHeight() {
        return HEIGHT;
    }
}
