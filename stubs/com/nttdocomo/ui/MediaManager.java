// Stand-in for the DoJa handset runtime's MediaManager: images are read as GIF through javax.imageio;
// sounds are silent.
package com.nttdocomo.ui;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

public class MediaManager {
    public static MediaImage getImage(InputStream in) throws IOException {
        BufferedImage read = ImageIO.read(in);
        if (read == null) throw new IOException("not an image");
        Image image = new Image(read);
        return new MediaImage() {
            public Image getImage() {
                return image;
            }

            public void use() {
            }
        };
    }

    public static MediaSound getSound(InputStream in) {
        return () -> { };
    }
}
