/*
 * Paints a grayscale copy of an image supplied through setInitialImage, using the Nokia
 * DirectUtils and DirectGraphics pixel access. setInitialImage must be called before the first
 * paint, because paint reads that image's size and pixels. Each paint rebuilds grayImage, so
 * getGrayImage returns null before the first paint and the latest result after it. Cancel asks the
 * MIDlet to show the original image again.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// ==========[灰度处理]
class GrayProcessing extends Canvas implements CommandListener
{
	private iCameraMIDlet midlet;
	private Command cmCancel;
	private Image initialImage;
	private Image grayImage;

	public GrayProcessing(iCameraMIDlet midlet)
	{
		this.midlet = midlet;
		cmCancel = new Command("Cancel", Command.CANCEL, 1);
		addCommand(cmCancel);
		setCommandListener(this);
	}

	public void setInitialImage(Image initialImage)
	{
		this.initialImage = initialImage;
	}

	public Image getGrayImage()
	{
		return grayImage;
	}

	public void commandAction(Command c, Displayable d)
	{
		if (c == cmCancel)
			midlet.displayImageUsingImage(initialImage);
	}

	public void paint(Graphics g)
	{
		//--获取实际宽高。
		int imageWidth = initialImage.getWidth();
		int imageHeight = initialImage.getHeight();
		//--grayImage --> 临时空 Image, 用于图像处理。
		grayImage = DirectUtils.createImage(imageWidth, imageHeight, 0x0);
		//--以下为 24 位灰度处理，取 RGB 最大分量作为三个通道的值
		int intPixels[] = new int[imageWidth*imageHeight];
		// Reads the pixels through initialImage.getGraphics(). In MIDP that call throws
		// IllegalStateException for an immutable image, so the supplied image must be mutable.
		DirectUtils.getDirectGraphics(initialImage.getGraphics()).getPixels(intPixels, 0, imageWidth, 0, 0, imageWidth, imageHeight, DirectGraphics.TYPE_INT_888_RGB);
		for (int i = 0; i< intPixels.length; ++i)
		{
			// Each pixel takes the largest of its three channels. For example, 0x3080C0 has
			// channels 0x30, 0x80 and 0xC0, so it becomes 0xC0C0C0.
			int max = Math.max((intPixels[i] >> 16) & 0xFF, Math.max(((intPixels[i] >> 8) & 0xFF), (intPixels[i] & 0xFF)));
			intPixels[i] = (max<<16) + (max<<8) + max;
		}
		//+++处理后写入临时 image grayImage
		DirectUtils.getDirectGraphics(grayImage.getGraphics()).drawPixels(intPixels, true, 0, imageWidth, 0, 0, imageWidth, imageHeight, 0, DirectGraphics.TYPE_INT_888_RGB);
		// The result is drawn at the canvas's top-left corner with no transform, so any part
		// larger than the canvas is clipped.
		DirectUtils.getDirectGraphics(g).drawImage(grayImage,0,0, Graphics.LEFT | Graphics.TOP, 0);
	}
}
