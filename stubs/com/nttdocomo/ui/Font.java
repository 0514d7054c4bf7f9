// Stand-in for the DoJa handset runtime's Font: the three sizes as java.awt fonts.
package com.nttdocomo.ui;

import java.awt.image.BufferedImage;

public class Font {
    public static final int SIZE_SMALL = 0x70000100, SIZE_MEDIUM = 0x70000200, SIZE_LARGE = 0x70000400;
    private static final java.awt.Graphics2D MEASURE = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
    final java.awt.Font awt;

    private Font(int size) {
        awt = new java.awt.Font(java.awt.Font.DIALOG, java.awt.Font.PLAIN, size);
    }

    public static Font getFont(int type) {
        return new Font(type == SIZE_LARGE ? 24 : type == SIZE_MEDIUM ? 16 : 12);
    }

    /**
     * Width in java.awt's Dialog font, so it can differ from a handset's.
     */
    public int stringWidth(String s) {
        return MEASURE.getFontMetrics(awt).stringWidth(s);
    }
}
