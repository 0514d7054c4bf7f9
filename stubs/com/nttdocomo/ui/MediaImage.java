// Stand-in for the DoJa handset runtime's media image.
package com.nttdocomo.ui;

public interface MediaImage extends MediaResource {
    Image getImage();
}
