/*
 * Drives the memory game MIDlet end to end in MicroEmulator's headless host. start launches it on
 * a resizable 240 by 320 device and waits for the splash. Key and pointer presses go through the
 * emulator's display access. Assertions read GameView's fields (state, pos, randval, maxtag,
 * hitText) beside single pixels sampled from the emulator's display image. await polls, because
 * the game reacts to a press on its own threads and repaints later.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/** Runs the MIDlet in MicroEmulator's headless host, as a phone starts it, and presses its keys. */
public class FunCityMemTest {

	interface Condition {
		boolean holds();
	}

	/**
	 * Polls up to 200 times at 50 ms, about ten seconds, then asserts once more, so a condition
	 * that turns true during the last sleep still passes.
	 */
	static void await(String what, Condition c) throws InterruptedException {
		for (int i = 0; i < 200 && !c.holds(); i++)
			Thread.sleep(50);
		assertTrue(what, c.holds());
	}

	static MIDlet start() throws Exception {
		Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "240", "320", "FunCityMem" });
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		await("splash shown", () -> current(midlet) instanceof Splash);
		return midlet;
	}

	static Displayable current(MIDlet midlet) {
		return Display.getDisplay(midlet).getCurrent();
	}

	static void key(int code) {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
	}

	/** Starts the MIDlet, runs the press on the splash and waits for the game screen. */
	static GameView startGame(Runnable press) throws Exception {
		MIDlet midlet = start();
		press.run();
		await("game shown", () -> current(midlet) instanceof GameView);
		return (GameView) current(midlet);
	}

	/** A game whose board has been covered and shows its target. */
	static GameView game() throws Exception {
		GameView view = startGame(() -> key('5'));
		awaitState(view, "game");
		return view;
	}

	static void awaitState(GameView view, String state) throws InterruptedException {
		// == compares references; it holds when GameView assigns the same literal, since string
		// literals are interned to one object.
		await("state " + state, () -> view.state == state);
	}

	static int screen(GameView view, int card) {
		BufferedImage img = (BufferedImage) ((J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay()
				.getDisplayImage()).getImage();
		// Samples one pixel 22 right and 21 below a card's corner in the three-column grid, so
		// card 7 reads posX[1] and posY[2]; the mask drops alpha.
		return img.getRGB(view.posX[card % 3] + 22, view.posY[card / 3] + 21) & 0xffffff;
	}

	static int colour(Image img) {
		int[] rgb = new int[1];
		img.getRGB(rgb, 0, 1, 0, 0, 1, 1);
		return rgb[0] & 0xffffff;
	}

	static int face(GameView view, int card) {
		// A face is the image numArray[randval % 4], and its top-left pixel stands for the whole
		// face.
		return colour(view.numArray[view.randval[card] % 4]);
	}

	/** Only the target card shows its face; the others are covered. */
	static void assertCoveredBut(GameView view) throws InterruptedException {
		// Gives the repaint after the state change time to reach the display image before
		// sampling.
		Thread.sleep(100);
		for (int i = 0; i < 12; i++)
			assertEquals("card " + i, i == view.pos, screen(view, i) == face(view, i));
	}

	static int keyFor(int card) {
		// Cards 0 to 8 map to keys '1' to '9', and 9, 10 and 11 to '*', '0' and '#'; for example,
		// card 10 gives '0'.
		return card < 9 ? '1' + card : "*0#".charAt(card - 9);
	}

	/** Presses the card's key and waits until the paint leaves maxtag at the given count. */
	static void pick(GameView view, int card, int maxtag) throws InterruptedException {
		key(keyFor(card));
		await("maxtag " + maxtag, () -> view.maxtag == maxtag);
	}

	static long timerThreads() {
		// Counts threads with java.util.Timer's default name prefix, so the miss test can check
		// that no timer thread is left running after the flip-back.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	@Test
	public void startShowsSplash() throws Exception {
		assertTrue(current(start()) instanceof Splash);
	}

	@Test
	public void keyOnSplashShowsGame() throws Exception {
		startGame(() -> key('#'));
	}

	@Test
	public void pointerOnSplashShowsGame() throws Exception {
		startGame(() -> MIDletBridge.getMIDletAccess().getDisplayAccess().pointerPressed(120, 160));
	}

	@Test
	public void startScreenShowsFacesThenCoversBoard() throws Exception {
		GameView view = startGame(() -> key('5'));
		Thread.sleep(500);
		assertEquals("flip", view.state);
		for (int i = 0; i < 12; i++)
			assertEquals(face(view, i), screen(view, i));
		awaitState(view, "game");
		assertCoveredBut(view);
	}

	@Test
	public void picksHitMissAndIgnoreOpenOrUnmappedKeys() throws Exception {
		GameView view = game();
		int target = view.randval[view.pos] % 4;
		int hit = -1;
		int miss = -1;
		// Cards 0 and 9 last, so that the keys which map to no card find them closed.
		int[] order = { 1, 2, 3, 4, 5, 6, 7, 8, 10, 11, 0, 9 };
		// Finds the first card, other than the target itself, that matches the target's face, and
		// the first card that does not.
		for (int i : order) {
			if (i != view.pos && view.randval[i] % 4 == target && hit < 0)
				hit = i;
			if (view.randval[i] % 4 != target && miss < 0)
				miss = i;
		}
		pick(view, hit, 2);
		assertEquals("100", view.hitText);
		assertEquals(face(view, hit), screen(view, hit));

		long timers = timerThreads();
		key(keyFor(miss));
		await("miss counted", () -> "50".equals(view.hitText));
		assertEquals(face(view, miss), screen(view, miss));
		// 1300 ms lets the flip-back cover the missed card again, so its pixel matches the
		// card-front image.
		Thread.sleep(1300);
		assertEquals(colour(Image.createImage("/Images/card_front_240 by 320.png")), screen(view, miss));
		assertEquals("timer threads after the flip-back", timers, timerThreads());

		int[] board = new int[12];
		for (int i = 0; i < 12; i++)
			board[i] = screen(view, i);
		// The target's own key, -1, ':' and 'a' must leave the score, maxtag and every pixel
		// unchanged.
		for (int code : new int[] { keyFor(view.pos), -1, ':', 'a' }) {
			key(code);
			Thread.sleep(200);
			assertEquals(2, view.maxtag);
			assertEquals("50", view.hitText);
			for (int i = 0; i < 12; i++)
				assertEquals("card " + i + " after key " + code, board[i], screen(view, i));
		}
	}

	@Test
	public void findingAllCardsStartsNextRound() throws Exception {
		GameView view = game();
		int[] first = view.randval;
		for (int group = 0; group < 4; group++) {
			int target = view.pos;
			int found = 0;
			for (int i = 0; i < 12; i++) {
				// Expects maxtag 2 after a group's first match, 1 after its second in groups 0 to
				// 2, and 0 after the last match of group 3.
				if (i != target && view.randval[i] % 4 == view.randval[target] % 4)
					pick(view, i, ++found == 1 ? 2 : group < 3 ? 1 : 0);
			}
		}
		// After the last match the game sits in "init" with press cleared, then deals a fresh
		// randval array and covers again.
		assertEquals("init", view.state);
		assertFalse(view.press);
		awaitState(view, "game");
		assertNotSame(first, view.randval);
		assertCoveredBut(view);
	}

	@Test
	public void leftSoftKeyEndsMidlet() throws Exception {
		MIDlet midlet = game().parent;
		// -6 is the left soft key code sent to the display.
		key(-6);
		await("MIDlet ended", () -> MIDletBridge.getCurrentMIDlet() != midlet);
	}

	@Test
	public void scaledImageSamplesNearestColumns() throws Exception {
		int[] src = { 1, 2, 3, 4, 5, 6, 7, 8 };
		// Scaling 4 by 2 pixels down to 2 by 1 samples source columns 0 and 2 of row 0, giving 1
		// and 3.
		Image scaled = ((Splash) current(start())).CreateScaledImage(Image.createRGBImage(src, 4, 2, false), 2, 1);
		int[] rgb = new int[2];
		scaled.getRGB(rgb, 0, 2, 0, 0, 2, 1);
		assertEquals(1, rgb[0] & 0xffffff);
		assertEquals(3, rgb[1] & 0xffffff);
	}
}
