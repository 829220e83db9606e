/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), a phone maker's platform library that no
 * registry serves. Only the members that ImageDisplay and GrayProcessing call, done on MIDP 2.0
 * as MicroEmulator gives it; only manipulation 0 (no flip or rotation), the one they pass.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.device.DisplayGraphics;

public class DirectGraphics {

    public static final int TYPE_INT_888_RGB = 888;

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    /** Reads, as 0xRRGGBB, the pixels of the image that this Graphics draws into. */
    public void getPixels(int[] pixels, int offset, int scanlength, int x, int y, int width, int height, int format) {
        Image image = ((DisplayGraphics) g).getImage();
        image.getRGB(pixels, offset, scanlength, x, y, width, height);
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                pixels[offset + row * scanlength + col] &= 0xFFFFFF;
            }
        }
    }

    /** Draws 0xRRGGBB pixels; 888 has no alpha, so they are opaque. */
    public void drawPixels(int[] pixels, boolean transparency, int offset, int scanlength, int x, int y, int width, int height, int manipulation, int format) {
        int[] opaque = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                opaque[row * width + col] = 0xFF000000 | pixels[offset + row * scanlength + col];
            }
        }
        g.drawRGB(opaque, 0, width, x, y, width, height, false);
    }

    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        g.drawImage(img, x, y, anchor);
    }
}
