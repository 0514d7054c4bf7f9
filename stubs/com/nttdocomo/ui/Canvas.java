// Stand-in for the DoJa handset runtime's Canvas: draws on the frame's screen and reads the keypad.
package com.nttdocomo.ui;

public abstract class Canvas extends Frame {
    public Graphics getGraphics() {
        return new Graphics(screen, this, true);
    }

    public int getKeypadState() {
        return Display.keypad;
    }

    public abstract void paint(Graphics g);
}
