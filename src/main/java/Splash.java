/*
 * Full-screen splash canvas that centers one image on black, with a version label in white. Any
 * key or pointer press, or run after a four-second sleep when it is executed on a thread, calls
 * showNextView, which asks the FunCityMem parent for a new GameView and makes it current.
 * CreateScaledImage is a standalone image resizer.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Splash extends Canvas implements Runnable
{
	private Thread waitThread;
	private MIDlet parent;

	private Image displayImg = null;

	int bgcolor = 0xffffff;
	int fgcolor = 0x000000;

	/**
	 * Takes a FunCityMem but stores it as a MIDlet; showNextView casts it back to call getMenu.
	 */
	public Splash(FunCityMem parent, String imageName) 
	{
		this.parent = parent;
			this.setFullScreenMode(true);
		try
		{
			displayImg = Image.createImage(imageName);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	protected void paint(Graphics g)
	{
		g.setColor(0x000000);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.drawImage(displayImg, getWidth()/2, getHeight()/2, Graphics.HCENTER | Graphics.VCENTER);
		g.setColor(bgcolor);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,Font.SIZE_SMALL));
		g.drawString("Ver: 1.0", 85, 268, Graphics.TOP | Graphics.LEFT);
	}

	protected void keyPressed(int keyCode) {
		showNextView();
	}

	private void showNextView() {
		try
		{
			Display.getDisplay(parent).setCurrent(((FunCityMem)parent).getMenu());
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("+++++++EXCEPTION HERE++++++++");
		}
	}

	public void run()
	{
		try
		{
			// Exceptions from the sleep, or any that showNextView does not catch itself, are
			// printed here.
			Thread.sleep(4000);
			showNextView();

		} catch (Exception ex)
		{
			System.out.println("Error in splash screen: " + ex.getMessage());
		}
	}

	/**
	 * Nearest-neighbour scaling: each target pixel copies the source pixel at the proportionally
	 * scaled position, keeping alpha. For example, scaling a width of 240 down to 120 maps xx 10
	 * to dx 20.
	 */
	public Image CreateScaledImage(Image imgOldImage, int iNewWidth, int iNewHeight) 
	{
		int iOldWidth = imgOldImage.getWidth();
		int iOldHeight = imgOldImage.getHeight();

		int[] iNewRGBArray;
		int[] iOldRGBArray = new int[iOldWidth * iOldHeight];
		//get image array from original Image
		imgOldImage.getRGB(iOldRGBArray, 0, iOldWidth, 0, 0, iOldWidth, iOldHeight);

		//prepare new image array
		iNewRGBArray= new int[iNewWidth*iNewHeight];

		//calculate new image array
		for (int yy = 0; yy < iNewHeight; ++yy) 
		{
			// Integer division truncates, so dy stays below iOldHeight.
			int dy = yy * iOldHeight / iNewHeight;
			for (int xx = 0; xx < iNewWidth; ++xx) 
			{
				int dx = xx * iOldWidth / iNewWidth;
				iNewRGBArray[(iNewWidth*yy) + xx] = iOldRGBArray[(iOldWidth*dy) + dx];
			}
		}        
		//int RGB array to Image
		return Image.createRGBImage(iNewRGBArray, iNewWidth, iNewHeight, true);
	}

	public void pointerPressed(int x, int y) {
		showNextView();
	}
}
