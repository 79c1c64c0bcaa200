/*
 * MIDlet entry point for the memory game. startApp passes control to
 * VSERV_BCI_CLASS_000.showAtStart, while VSERV_BCI_orgApp_Start_001 puts a Splash canvas on
 * screen, and that Splash later calls getMenu to switch to a GameView. The pause, destroy and
 * command handlers are empty.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class FunCityMem extends MIDlet implements CommandListener,ItemCommandListener{

	protected void pauseApp() {

	}

	protected void VSERV_BCI_orgApp_Start_001() throws MIDletStateChangeException {

		Display.getDisplay(this).setCurrent(getSplash("/Images/splashscreen 240 by 320.png")); 
	}

	public Splash getSplash(String ImageName) {

		return new Splash(this, ImageName);
	}

	/**
	 * Each call builds a new GameView, so instance state such as the list of open cards starts
	 * empty.
	 */
	public Canvas getMenu() throws IOException {

		return new GameView(this);
	}
	protected void destroyApp(boolean arg0) throws MIDletStateChangeException {

	}

	public void commandAction(Command arg0, Displayable arg1) {

	}

	public void commandAction(Command arg0, Item arg1) {

	}

	public void VSERV_BCI_orgApp_Start_000() {

	}

	protected void startApp() {

		new VSERV_BCI_CLASS_000(this).showAtStart();	
	}

}
