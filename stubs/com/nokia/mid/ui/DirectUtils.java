/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), a phone maker's platform library that no
 * registry serves. Only the members that ImageDisplay and GrayProcessing call, done on MIDP 2.0
 * as MicroEmulator gives it.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils {

    /** Decodes the bytes into a mutable image holding that picture. */
    public static Image createImage(byte[] data, int offset, int length) {
        Image decoded = Image.createImage(data, offset, length);
        Image image = Image.createImage(decoded.getWidth(), decoded.getHeight());
        image.getGraphics().drawImage(decoded, 0, 0, Graphics.LEFT | Graphics.TOP);
        return image;
    }

    /** A mutable image of that size filled with that colour (MIDP images are opaque). */
    public static Image createImage(int width, int height, int argb) {
        Image image = Image.createImage(width, height);
        Graphics g = image.getGraphics();
        g.setColor(argb & 0xFFFFFF);
        g.fillRect(0, 0, width, height);
        return image;
    }

    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new DirectGraphics(g);
    }
}
