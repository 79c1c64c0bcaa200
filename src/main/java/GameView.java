/*
 * A 3-by-4 memory game on a canvas, driven by a string state machine that paint advances. In
 * "init", paint deals a random layout of four faces with three copies each, shows it and starts
 * cardTimer with a TimedWaterDrop. In "flip", it covers every cell, turns one random card up and
 * moves to "game". Keys then pick cells: a card whose face matches the turned-up card stays open,
 * and a mismatch is shown and covered again a second later through TimedFlipBack and the flipDone
 * flag. After each group of three matching faces a new card is turned up, and when all twelve
 * cards are open the state returns to "init".
 */
import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameView extends Canvas implements CommandListener {
	int bgcolor = 0xffffff;
	int fgcolor = 0x000000;
	int hilightcolor = 0x54AB43;
	Font bldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
			Font.SIZE_SMALL);
	Font hedFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
			Font.SIZE_MEDIUM);

	int WIDTH = getWidth();
	int HEIGHT = getHeight();

	/**
	 * Runs the TimedWaterDrop task started when a layout is dealt; the "flip" branch of
	 * loadPattern cancels it.
	 */
	private Timer cardTimer;
	/**
	 * Timer for the pending TimedFlipBack; paint cancels it after drawing the cover.
	 */
	private Timer flipBackTimer;
	private Timer spareTimer;
	private TimedWaterDrop waterDropTask;
	private TimedWaterDrop spareTask;

	/**
	 * TimedFlipBack.run sets this to 1 once the cell and cover image are stored; paint draws the
	 * cover on its next pass and resets it to 0.
	 */
	private int flipDone = 0;

	Random random;
	/**
	 * Index 0..11 of the card most recently turned up by flip; loadGame compares every pick
	 * against this card's face.
	 */
	int pos;
	/**
	 * Number of cards of the current face opened so far. flip makes it 1 and each match adds one,
	 * so 3 means the group is complete.
	 */
	int maxtag = 0;
	int full;
	String hitText = new String();
	/**
	 * Permutation of 0..11 for the current deal, indexed by cell; a cell's face is randval[cell] %
	 * 4.
	 */
	int randval[];

	/**
	 * Static, so shared by every GameView instance; paint resets trial and righthit whenever press
	 * is false.
	 */
	private static int trial = 0;
	private static int righthit = 0;
	private static float hitval = 0;

	Image wheel = null;
	Image cardFront = null;
	boolean press = false;
	private int flipX = 0;
	private int flipY = 0;

	public static int flipflag = 0;

	Alert al;
	Command yes = new Command("yes", Command.OK, 1);
	Command no = new Command("no", Command.CANCEL, 2);

	/**
	 * Integer cell indices of cards already face up; flip and loadGame consult it to skip open
	 * cells.
	 */
	private Vector alreadyOpen = new Vector();
	/**
	 * Only ever assigned the literals "init", "flip" and "game", which are interned, so the ==
	 * comparisons elsewhere match by identity; assigning a built string would break them.
	 */
	public String state = new String();

	MIDlet parent;

	/**
	 * Face images 0..3, indexed by randval[cell] % 4.
	 */
	Image numArray[] = new Image[4];
	/**
	 * Left edge of each column and top edge of each row; cell i sits at posX[i % 3], posY[i / 3].
	 */
	int posX[] = new int[3];
	int posY[] = new int[4];
	int posarray[] = new int[12];

	Image background = null;

	/**
	 * Key code of the last counted key press in "game"; 0 until the first one.
	 */
	private int clickval;

	public GameView(MIDlet app) {
		this.parent = app;
		this.setFullScreenMode(true);
		try {

			numArray[0] = Image.createImage("/Images/1.PNG");
			numArray[1] = Image.createImage("/Images/4.PNG");
			numArray[2] = Image.createImage("/Images/7.PNG");
			numArray[3] = Image.createImage("/Images/9.PNG");

		} catch (IOException e) {
			// If a face image fails to load, the trace is printed and that slot stays null.
			e.printStackTrace();
		}

		posX[0] = 55;
		posX[1] = 105;
		posX[2] = 155;

		posY[0] = 83;
		posY[1] = 130;
		posY[2] = 177;
		posY[3] = 225;

		state = "init";

	}

	/**
	 * press chooses between the dealing path, which advances loadPattern and resets the counters,
	 * and the play path, which scores clickval. The flipDone block runs after either path, so a
	 * pending cover is drawn last, on top of the face.
	 */
	protected void paint(Graphics g) {
		System.out.println("====State:" + state);

		if (!press) {

			loadBG(g);
			loadPattern(g);
			trial = 0;
			righthit = 0;
			try {
				// printhitrate reuses this image, which is loaded on dealing paints before press
				// can become true.
				wheel = Image.createImage("/Images/wheel 240 by 320 .PNG");
			} catch (IOException e) {
				e.printStackTrace();
			}

			g.drawImage(wheel, 70, 0, Graphics.TOP | Graphics.LEFT);
			g.drawString("0%", 105, 28, Graphics.TOP | Graphics.LEFT);
		}

		if (press) {
			loadGame(g);
			printhitrate(g);

		}

		if (flipDone == 1) {
			flipDone = 0;
			System.out.println("----- im in paint method");
			g.drawImage(cardFront, posX[flipX], posY[flipY], Graphics.TOP
					| Graphics.LEFT);
			flipBackTimer.cancel();
		}

	}

	private void loadBG(Graphics g) {
		try {
			background = Image
					.createImage("/Images/Hitpercentagemetre 240 by 320.PNG");
			g.setColor(fgcolor);
			g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);

		} catch (Exception err) {
			System.out.println(err);
		}

	}

	/**
	 * Advances the state by one step per call: "init" deals and shows a layout, "flip" hides it
	 * and turns up the first card, and "game" draws nothing here.
	 */
	private void loadPattern(Graphics g) {
		if (state == "init") {

			// randomPermutation returns 0..11 in random order. Each face therefore appears exactly
			// three times: values 0, 4 and 8 all give face 0.
			randval = randomPermutation();
			g.drawImage(numArray[randval[0] % 4], posX[0], posY[0],
					Graphics.TOP | Graphics.LEFT);
			g.drawImage(numArray[randval[1] % 4], posX[1], posY[0],
					Graphics.TOP | Graphics.LEFT);
			g.drawImage(numArray[randval[2] % 4], posX[2], posY[0],
					Graphics.TOP | Graphics.LEFT);
			g.drawImage(numArray[randval[3] % 4], posX[0], posY[1],
					Graphics.TOP | Graphics.LEFT);
			g.drawImage(numArray[randval[4] % 4], posX[1], posY[1],
					Graphics.TOP | Graphics.LEFT);
			g.drawImage(numArray[randval[5] % 4], posX[2], posY[1],
					Graphics.TOP | Graphics.LEFT);
			g.drawImage(numArray[randval[6] % 4], posX[0], posY[2],
					Graphics.TOP | Graphics.LEFT);
			g.drawImage(numArray[randval[7] % 4], posX[1], posY[2],
					Graphics.TOP | Graphics.LEFT);
			g.drawImage(numArray[randval[8] % 4], posX[2], posY[2],
					Graphics.TOP | Graphics.LEFT);
			g.drawImage(numArray[randval[9] % 4], posX[0], posY[3],
					Graphics.TOP | Graphics.LEFT);
			g.drawImage(numArray[randval[10] % 4], posX[1], posY[3],
					Graphics.TOP | Graphics.LEFT);
			g.drawImage(numArray[randval[11] % 4], posX[2], posY[3],
					Graphics.TOP | Graphics.LEFT);

			for (int i = 0; i < 12; i++) {
				posarray[i] = randval[i] % 4;
				System.out.println(posarray[i]);
			}

			// Cancels any earlier timer so that only one TimedWaterDrop is scheduled.
			if (cardTimer != null)
				cardTimer.cancel();
			cardTimer = new Timer();

			waterDropTask = new TimedWaterDrop(this);

			// Repeat every two seconds, starting in two seconds.
			cardTimer.schedule(waterDropTask, 2000, 2000);

			state = "flip";
		}

		else if (state == "flip") {

			// Stops the task started in "init" before the cards are covered.
			cardTimer.cancel();
			// i walks rows and j walks columns, which matches cell index i * 3 + j.
			for (int i = 0; i < 4; i++) {
				for (int j = 0; j < 3; j++) {

					try {

						g
								.drawImage(
										Image
												.createImage("/Images/card_front_240 by 320.png"),
										posX[j], posY[i], Graphics.TOP
												| Graphics.LEFT);
					} catch (IOException e) {
						e.printStackTrace();
					}

				}

			}

			flip(g);

			state = "game";

		}

	}

	/**
	 * Picks random cells, retrying by recursion, until it finds one not in alreadyOpen; callers
	 * only call it while fewer than twelve cards are open. The chosen card is recorded as open,
	 * its face is drawn and maxtag is counted up.
	 */
	public void flip(Graphics g) {

		pos = randomCard();
		for (int i = 0; i < alreadyOpen.size(); i++) {
			if (((Integer) alreadyOpen.elementAt(i)).intValue() == pos) {
				flip(g);
				return;
			}
		}

		alreadyOpen.addElement(new Integer(pos));

		// Row-major layout: for example, pos 7 gives column 1 and row 2, drawn at x 105, y 177.
		int x = pos % 3;
		int y = pos / 3;

		System.out.println("Value of pos in flip:" + pos);
		g.drawImage(numArray[randval[pos] % 4], posX[x], posY[y], Graphics.TOP
				| Graphics.LEFT);

		maxtag++;

	}

	/**
	 * Scores the key stored in clickval against the face of card pos. It returns early, without
	 * drawing or updating hitText, for unmapped keys or cells already open.
	 */
	public void loadGame(Graphics g) {
		int val = 0;
		// Keys '1'..'9' map to cards 0..8, '*', '0' and '#' to 9..11.
		if (clickval != 0) {
			// KEY_NUM1 is '1' (49); star, '0' and pound have lower codes, and any other code below
			// 49, including negative ones, returns. For example, '5' (53) gives 4, which is column
			// 1, row 1.
			if (clickval - KEY_NUM1 < 0) {
				switch (clickval) {
				case KEY_STAR:
					val = 9;
					break;

				case KEY_NUM0:
					val = 10;
					break;

				case KEY_POUND:
					val = 11;
					break;

				default:
					return;
				}
			} else if (clickval - KEY_NUM1 < 9) {

				val = clickval - KEY_NUM1;
			} else {
				return;
			}
		}

		for (int i = 0; i < alreadyOpen.size(); i++) {
			if (((Integer) alreadyOpen.elementAt(i)).intValue() == val) {
				return;
			}
		}
		int openCard = randval[pos] % 4;
		int posval = randval[val] % 4;
		System.out.println("Posval:" + posval);
		System.out.println("val:" + val);
		System.out.println("pos :" + pos);

		int x = val % 3;
		int y = (val / 3);

		// Mismatch: the face is drawn over a cover until TimedFlipBack covers it again. The cell
		// is not added to alreadyOpen, so it can be picked again.
		if (posval != openCard) {

			try {

				g
						.drawImage(
								Image
										.createImage("/Images/card_front_240 by 320.png"),
								posX[x], posY[y], Graphics.TOP | Graphics.LEFT);
			} catch (IOException e) {
				e.printStackTrace();
			}
			g.drawImage(numArray[randval[val] % 4], posX[x], posY[y],
					Graphics.TOP | Graphics.LEFT);
			/* start the timer which flips the wrong click card back */
			flipBackTimer = new Timer();
			// The task receives this canvas twice, as the owner whose fields it sets and as the
			// canvas it repaints.
			TimedFlipBack fb = new TimedFlipBack(this, this, val, g);
			// run cancels this timer as well as itself, so it must be set before the task fires.
			fb.timer = flipBackTimer;
			// First run after one second.
			flipBackTimer.schedule(fb, 1000, 10);

		} else {
			// Match: the card stays open and counts toward both the hit rate and the group of
			// three.
			righthit++;

			g.drawImage(numArray[randval[val] % 4], posX[x], posY[y],
					Graphics.TOP | Graphics.LEFT);
			alreadyOpen.addElement(new Integer(val));
			maxtag++;
			System.out.println("++ max tag:" + maxtag);

			// For example, flip makes maxtag 1 and two matches raise it to 3; if cards remain
			// closed, a new first card is turned up.
			if (maxtag == 3 && alreadyOpen.size() < 12) {
				maxtag = 0;
				flip(g);
			}
			// All twelve cards are open: press becomes false so the next paint takes the dealing
			// path, and the new cardTimer repeats every second instead of every two.
			if (alreadyOpen.size() == 12) {
				state = "init";
				press = false;
				maxtag = 0;
				alreadyOpen.removeAllElements();
				cardTimer = new Timer();

				waterDropTask = new TimedWaterDrop(this);

				cardTimer.schedule(waterDropTask, 2000, 1000);
			}
		}
		// keyPressed raises trial before it sets press, so trial is at least 1 whenever this play
		// path runs.
		hitrate();

		System.out.println("++++++RIght HIt:" + righthit);
		System.out.println("++++++HIt RAte:" + hitval);

	}

	/**
	 * Rejection sampling: draws numbers in 0..11 and keeps one only if no earlier slot holds it,
	 * until all twelve slots are filled. Later slots need more draws as fewer values remain.
	 */
	private int[] randomPermutation() {
		int[] rand = new int[12];
		Random rm = new Random();
		int i = 0;
		int found = 0;

		String seq = new String();

		while (i < 12) {

			int n = rm.nextInt(12);

			if (i == 0) {
				rand[i] = n;
				seq += (Integer.toString(n) + " : ");
				i++;
			} else {
				for (int j = 0; j < i; j++) {
					if (n == rand[j]) {
						found = 1;
						break;
					}

				}
				if (found == 0) {
					rand[i] = n;
					seq += (Integer.toString(n) + " : ");
					i++;
				}

				// Reset so the next draw is checked afresh.
				found = 0;

			}

		}
		System.out.println("Seq: " + seq);
		return rand;

	}

	/**
	 * The Random is created on first use and reused afterwards.
	 */
	private int randomCard() {

		if (random == null)
			random = new Random();
		return random.nextInt(12);
	}

	public void hitrate() {
		// The division is done in integers before hitval is set. For example, righthit 2 and trial
		// 3 give 66, not 66.67.
		hitval = (righthit * 100) / trial;

		hitText = Integer.toString((int) hitval);

	}

	/**
	 * Redraws the wheel over the previous percentage, then writes the new value where the initial
	 * "0%" was drawn.
	 */
	public void printhitrate(Graphics g) {
		g.setColor(fgcolor);
		g.drawImage(wheel, 70, 0, Graphics.TOP | Graphics.LEFT);
		g.drawString(hitText + "%", 105, 28, Graphics.TOP | Graphics.LEFT);

	}

	/**
	 * Runs once, because it cancels itself and its own timer. It records which cell to cover and
	 * requests a repaint, and paint does the drawing.
	 */
	public static class TimedFlipBack extends TimerTask {

		Canvas canvas;
		private int flipVal;
		private Graphics g;
		final GameView owner;
		/**
		 * Assigned by loadGame after construction.
		 */
		Timer timer;

		public TimedFlipBack(GameView view, Canvas canvas, int val, Graphics g) {
			owner = view;
			this.canvas = canvas;
			this.flipVal = val;
			this.g = g;
		}

		public void run() {

			// Converts the cell index to column and row the same way flip does.
			owner.flipX = flipVal % 3;
			owner.flipY = flipVal / 3;

			try {
				owner.cardFront = Image
						.createImage("/Images/card_front_240 by 320.png");
			} catch (Exception e) {
				e.printStackTrace();
			}

			System.out
					.println("]]]]]]]]]i'm in the timer class");
			// Set after flipX, flipY and cardFront, which paint reads when it sees the flag.
			owner.flipDone = 1;
			this.cancel();
			timer.cancel();
			canvas.repaint();
		}

	}

	/**
	 * Every key is ignored in "flip". -5 only repaints when no play is in progress, -6 hands off
	 * to VSERV_BCI_CLASS_000.showAtEnd, and any other key counts as a trial but becomes a pick
	 * only in "game".
	 */
	public void keyPressed(int keycode) {

		System.out.println("keycode value:" + keycode);

		if (state == "flip") {
			return;
		}
		if (keycode == -5)
		{
			// With press false, the repaint takes the dealing path of paint.
			if (press==false && maxtag==0)
				 this.repaint();
			
		}
		else if (keycode == -6) { //left softkey
			
			new VSERV_BCI_CLASS_000(parent).showAtEnd();
			return;
		}
		else {
			trial++;
			System.out.println("+++++TRial:" + trial);
			if (state == "game") {
				press = true;
				// repaint only queues a paint request, which is serialized with key events, so
				// paint reads the clickval set on the next line.
				this.repaint();
				clickval = keycode;
			}
		}
		
		System.out.println("Key Pressed:" + keycode);
	}

	public void pointerPressed(int x, int y) {
		System.out.println("X-Value:" + x +"..."+ "Y-Value:" + y);

	}

	public void commandAction(Command arg0, Displayable arg1) {

	}

}
