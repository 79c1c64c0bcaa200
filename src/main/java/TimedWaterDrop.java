import java.util.TimerTask;

/**
 * Asks the GameView to repaint; paint then covers the board or reshuffles it, as its state says.
 * GameView cancels cardTimer, so this does not cancel itself.
 */
public class TimedWaterDrop extends TimerTask {

	final GameView owner;

	public TimedWaterDrop(GameView view) {
		owner = view;
	}

	public void run() {
		owner.repaint();
	}

}
