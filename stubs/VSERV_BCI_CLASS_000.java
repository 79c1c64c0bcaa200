import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Stand-in for an ad service's start and exit class; the ad service is not rebuilt. It shows no
 * ad: showAtStart hands on to the app's own start and showAtEnd ends the MIDlet.
 */
public class VSERV_BCI_CLASS_000 {

	private MIDlet midlet;

	public VSERV_BCI_CLASS_000(MIDlet midlet) {
		this.midlet = midlet;
	}

	public void showAtStart() {
		try {
			((FunCityMem) midlet).VSERV_BCI_orgApp_Start_001();
		} catch (MIDletStateChangeException e) {
			e.printStackTrace();
		}
	}

	public void showAtEnd() {
		midlet.notifyDestroyed();
	}
}
