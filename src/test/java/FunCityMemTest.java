import static org.junit.Assert.*;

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

	static void await(String what, Condition c) throws InterruptedException {
		for (int i = 0; i < 200 && !c.holds(); i++)
			Thread.sleep(50);
		assertTrue(what, c.holds());
	}

	static MIDlet start() throws Exception {
		Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "240", "320", "FunCityMem" });
		final MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		await("splash shown", new Condition() {
			public boolean holds() {
				return current(midlet) instanceof Splash;
			}
		});
		return midlet;
	}

	static Displayable current(MIDlet midlet) {
		return Display.getDisplay(midlet).getCurrent();
	}

	static void key(int code) {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
	}

	/** Starts the MIDlet, leaves the splash and waits until the board is covered. */
	static GameView game() throws Exception {
		final MIDlet midlet = start();
		key('5');
		await("game shown", new Condition() {
			public boolean holds() {
				return current(midlet) instanceof GameView;
			}
		});
		GameView view = (GameView) current(midlet);
		awaitState(view, "game");
		return view;
	}

	static void awaitState(final GameView view, final String state) throws InterruptedException {
		await("state " + state, new Condition() {
			public boolean holds() {
				return view.state == state;
			}
		});
	}

	static int screen(GameView view, int card) {
		java.awt.image.BufferedImage img = (java.awt.image.BufferedImage) ((J2SEMutableImage) DeviceFactory
				.getDevice().getDeviceDisplay().getDisplayImage()).getImage();
		return img.getRGB(view.posX[card % 3] + 22, view.posY[card / 3] + 21) & 0xffffff;
	}

	static int colour(Image img) {
		int[] rgb = new int[1];
		img.getRGB(rgb, 0, 1, 0, 0, 1, 1);
		return rgb[0] & 0xffffff;
	}

	static int face(GameView view, int card) {
		return colour(view.numArray[view.randval[card] % 4]);
	}

	@Test
	public void startShowsSplash() throws Exception {
		assertTrue(current(start()) instanceof Splash);
	}

	@Test
	public void startScreenShowsFacesThenCoversBoard() throws Exception {
		MIDlet midlet = start();
		key('5');
		Thread.sleep(500);
		GameView view = (GameView) current(midlet);
		assertEquals("flip", view.state);
		for (int i = 0; i < 12; i++)
			assertEquals(face(view, i), screen(view, i));
		awaitState(view, "game");
		Thread.sleep(100);
		for (int i = 0; i < 12; i++)
			assertEquals(i == view.pos, screen(view, i) == face(view, i));
	}

	static MIDlet startAndAwaitGame(Runnable press) throws Exception {
		final MIDlet midlet = start();
		press.run();
		await("game shown", new Condition() {
			public boolean holds() {
				return current(midlet) instanceof GameView;
			}
		});
		return midlet;
	}

	@Test
	public void keyOnSplashShowsGame() throws Exception {
		startAndAwaitGame(new Runnable() {
			public void run() {
				key('#');
			}
		});
	}

	@Test
	public void pointerOnSplashShowsGame() throws Exception {
		startAndAwaitGame(new Runnable() {
			public void run() {
				MIDletBridge.getMIDletAccess().getDisplayAccess().pointerPressed(120, 160);
			}
		});
	}

	@Test
	public void leftSoftKeyEndsMidlet() throws Exception {
		GameView view = game();
		final MIDlet midlet = view.parent;
		key(-6);
		await("MIDlet ended", new Condition() {
			public boolean holds() {
				return MIDletBridge.getCurrentMIDlet() != midlet;
			}
		});
	}

	@Test
	public void scaledImageSamplesNearestColumns() throws Exception {
		int[] src = { 1, 2, 3, 4, 5, 6, 7, 8 };
		Image scaled = ((Splash) current(start())).CreateScaledImage(Image.createRGBImage(src, 4, 2, false), 2, 1);
		int[] rgb = new int[2];
		scaled.getRGB(rgb, 0, 2, 0, 0, 2, 1);
		assertEquals(1, rgb[0] & 0xffffff);
		assertEquals(3, rgb[1] & 0xffffff);
	}

	static int keyFor(int card) {
		return card < 9 ? '1' + card : "*0#".charAt(card - 9);
	}

	/** Presses the card's key and waits until the paint leaves maxtag at the given count. */
	static void pick(final GameView view, int card, final int maxtag) throws InterruptedException {
		key(keyFor(card));
		await("maxtag " + maxtag, new Condition() {
			public boolean holds() {
				return view.maxtag == maxtag;
			}
		});
	}

	@Test
	public void picksHitMissAndIgnoreOpenOrUnmappedKeys() throws Exception {
		final GameView view = game();
		int target = view.randval[view.pos] % 4;
		int hit = -1;
		int miss = -1;
		// Cards 0 and 9 last, so that the keys which map to no card find them closed.
		int[] order = { 1, 2, 3, 4, 5, 6, 7, 8, 10, 11, 0, 9 };
		for (int j = 0; j < 12; j++) {
			int i = order[j];
			if (i != view.pos && view.randval[i] % 4 == target && hit < 0)
				hit = i;
			if (view.randval[i] % 4 != target && miss < 0)
				miss = i;
		}
		pick(view, hit, 2);
		assertEquals("100", view.hitText);
		assertEquals(face(view, hit), screen(view, hit));

		key(keyFor(miss));
		await("miss counted", new Condition() {
			public boolean holds() {
				return "50".equals(view.hitText);
			}
		});
		assertEquals(face(view, miss), screen(view, miss));
		Thread.sleep(1300);
		int back = colour(Image.createImage("/Images/card_front_240 by 320.png"));
		assertEquals(back, screen(view, miss));

		int[] board = new int[12];
		for (int i = 0; i < 12; i++)
			board[i] = screen(view, i);
		int[] ignored = { keyFor(view.pos), -1, ':', 'a' };
		for (int j = 0; j < ignored.length; j++) {
			key(ignored[j]);
			Thread.sleep(200);
			assertEquals(2, view.maxtag);
			assertEquals("50", view.hitText);
			for (int i = 0; i < 12; i++)
				assertEquals("card " + i + " after key " + ignored[j], board[i], screen(view, i));
		}
	}

	@Test
	public void findingAllCardsStartsNextRound() throws Exception {
		final GameView view = game();
		int[] first = view.randval;
		for (int group = 0; group < 4; group++) {
			int target = view.pos;
			int found = 0;
			for (int i = 0; i < 12; i++) {
				if (i != target && view.randval[i] % 4 == view.randval[target] % 4)
					pick(view, i, ++found == 1 ? 2 : group < 3 ? 1 : 0);
			}
		}
		assertEquals("init", view.state);
		assertFalse(view.press);
		awaitState(view, "game");
		assertNotSame(first, view.randval);
		Thread.sleep(100);
		for (int i = 0; i < 12; i++)
			assertEquals(i == view.pos, screen(view, i) == face(view, i));
	}
}
