/*
 * Camera stand-in (MicroEmulator 2.0.4 has no camera): a Player whose VideoControl's snapshot is a
 * JPEG of a picture drawn at that moment, coloured by and labelled with the capture time, so that
 * two captures differ.
 */
package javax.microedition.media;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.microedition.media.control.VideoControl;

import org.microemu.midp.media.BasicPlayer;

class CameraPlayer extends BasicPlayer implements VideoControl {

    private static final int WIDTH = 160;
    private static final int HEIGHT = 120;

    public void realize() throws MediaException {
        setState(REALIZED);
    }

    public void close() {
        setState(CLOSED);
    }

    public String getContentType() {
        return "image/jpeg";
    }

    public Control[] getControls() {
        return new Control[] {this};
    }

    /**
     * Only the short name matches, unlike JSR-135, which also accepts the fully qualified name.
     */
    public Control getControl(String controlType) {
        return "VideoControl".equals(controlType) ? this : null;
    }

    public Object initDisplayMode(int mode, Object arg) {
        return null;
    }

    public int getDisplayWidth() {
        return WIDTH;
    }

    public int getDisplayHeight() {
        return HEIGHT;
    }

    public void setDisplayLocation(int x, int y) {
    }

    public void setVisible(boolean visible) {
    }

    /**
     * Ignores imageType and always returns a JPEG, whereas JSR-135 uses the requested format or
     * throws MediaException for an unsupported one.
     */
    public byte[] getSnapshot(String imageType) throws MediaException {
        long now = System.currentTimeMillis();
        BufferedImage frame = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = frame.createGraphics();
        g.setColor(Color.getHSBColor((now % 10000) / 10000f, 0.6f, 0.9f));
        g.fillRect(0, 0, WIDTH, HEIGHT);
        g.setColor(Color.BLACK);
        g.drawString(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date(now)), 10, HEIGHT / 2);
        g.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        try {
            ImageIO.write(frame, "jpeg", jpeg);
        } catch (IOException e) {
            throw new MediaException(e.getMessage());
        }
        return jpeg.toByteArray();
    }
}
