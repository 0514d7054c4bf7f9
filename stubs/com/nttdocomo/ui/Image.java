// Stand-in for the DoJa handset runtime's Image, held as a java.awt image.
package com.nttdocomo.ui;

import java.awt.image.BufferedImage;

public class Image {
    final BufferedImage image;

    Image(BufferedImage image) {
        this.image = image;
    }

    public static Image createImage(int width, int height) {
        return new Image(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB));
    }

    public Graphics getGraphics() {
        return new Graphics(image, null, false);
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }

    /**
     * Frees nothing in this stub, unlike DoJa's dispose, which releases the image.
     */
    public void dispose() {
    }
}
