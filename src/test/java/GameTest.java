/*
 * Tests launch the tetris MIDlet once, headless inside MicroEmulator, and drive it by calling each
 * screen's keyPressed directly, then poll until the screen or display state changes. Every test
 * shares the static midlet, so each must leave the app at the menu with no paused game, as the
 * @Before check demands. startGame freezes the falling piece so only key presses move it, and lose
 * packs the well so the next piece cannot spawn. The exit test relaunches the MIDlet and replaces
 * the shared instance.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.IntConsumer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Drives the running MIDlet inside MicroEmulator through its screens' key handlers. */
public class GameTest {
	/**
	 * SOFT_LEFT and SOFT_RIGHT match the literal -6 and -7 that ScoreEntry.keyPressed tests; the
	 * others are expected to resolve through getGameAction on the emulated device to the named
	 * actions.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	static tetris midlet;

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("java.awt.headless", "true");
		// The record store lives in files under a fresh home, so a restart reads what exit saved.
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		launch();
	}

	/**
	 * RMS is kept in files and the device is 240x320; calling launch again starts a fresh MIDlet
	 * that reads the same files.
	 */
	static void launch() throws Exception {
		Headless.main(new String[] { "--appclassloader", "system", "--rms", "file",
				"--resizableDevice", "240", "320", "tetris" });
		midlet = (tetris) MIDletBridge.getCurrentMIDlet();
	}

	@Before
	public void atMenu() throws Exception {
		waitFor(() -> "menu".equals(midlet.currentScreen) && midlet.display.getCurrent() == midlet.gameCanvas);
		// This runs before every test, so a test that ends with a game paused or off the menu
		// fails the next one.
		assertEquals("no paused game", 0, midlet.gameCanvas.pausedTable);
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The loop polls up to 200 times at 50 ms, about 10 s, then asserts once more so a stuck
		// state fails rather than hangs.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	static void press(IntConsumer keyPressed, int... keys) {
		for (int key : keys) {
			keyPressed.accept(key);
		}
	}

	/**
	 * DOWN wraps modulo the visible count, so this ends only when id is below that count; ids
	 * shift by one while Resume heads the list.
	 */
	static void menu(int id) {
		while (midlet.gameCanvas.selectedIndex != id) {
			press(midlet.gameCanvas::keyPressed, DOWN);
		}
		press(midlet.gameCanvas::keyPressed, FIRE);
	}

	/** New Game, then the mode (0 normal, 1 timed); the piece is then held still. */
	static ScoreEntry startGame(int mode) {
		ScoreEntry canvas = midlet.gameCanvas;
		// New Game is id 0 with no paused game and id 1 when Resume comes first.
		menu(canvas.pausedTable == 0 ? 0 : 1);
		assertEquals("Lev", midlet.currentScreen);
		// UP or DOWN flips modeIndex between 0 and 1, so one press always reaches the other mode.
		if (canvas.modeIndex != mode) {
			press(canvas::keyPressed, DOWN);
		}
		press(canvas::keyPressed, FIRE);
		assertEquals("canvas", midlet.currentScreen);
		assertEquals(mode + 1, canvas.table);
		// The frame count never reaches this limit, so stepDown runs only on FIRE.
		canvas.fallTimer.limit = Integer.MAX_VALUE;
		return canvas;
	}

	/** Fills the well below the top row, leaving column 0 open, and drops until the game ends. */
	static void lose(ScoreEntry canvas) {
		// Columns 1 to 9 of rows 1 to 19 are filled, so no row is complete; the piece lands in row
		// 0 and the next newPiece fails fits and calls gameOver. The 50 presses bound the loop.
		for (int row = 1; row < 20; row++) {
			Arrays.fill(canvas.well[row], 1, 10, 1);
		}
		for (int i = 0; i < 50 && "canvas".equals(midlet.currentScreen); i++) {
			press(canvas::keyPressed, FIRE);
		}
	}

	@Test
	public void startLeavesTheLogoForTheMenuWithItsMusic() {
		assertTrue(midlet.soundEnabled);
		// showMenu started the menu music when the logo timer ran out.
		assertEquals(Player.STARTED, midlet.menuPlayer.getState());
	}

	@Test(timeout = 30000)
	public void aboutAndInstructionsOpenAndBackReturnsToTheMenu() throws Exception {
		menu(1);
		TextScreen about = midlet.aboutScreen;
		waitFor(() -> midlet.display.getCurrent() == about);
		// The word grows until adding a space would pass the width, so the word alone fits.
		String word = ""; // fits a line only without its trailing space
		while (about.smallFont.stringWidth(word + " ") <= about.maxTextWidth) {
			word += "i";
		}
		assertTrue(about.smallFont.stringWidth(word) < about.maxTextWidth);
		about.addText(word);
		// addText is expected to keep the trailing space on the stored line.
		assertEquals(word + " ", about.lines.lastElement());
		while (about.lines.size() <= about.linesPerPage) { // one line more than a page
			about.addText("x");
		}
		// With one line past a page, DOWN moves scrollTop by a whole page.
		press(about::keyPressed, DOWN);
		assertEquals(about.linesPerPage, about.scrollTop);
		press(about::keyPressed, SOFT_RIGHT);
		atMenu();
		menu(2);
		waitFor(() -> midlet.display.getCurrent() == midlet.instructionsScreen);
		press(midlet.instructionsScreen::keyPressed, SOFT_RIGHT);
		atMenu();
	}

	@Test
	public void normalGameMovesTurnsDropsAndClearsFullRows() throws Exception {
		ScoreEntry canvas = startGame(0);
		assertEquals(0, canvas.score);
		canvas.fallTimer.limit = 30;
		waitFor(() -> canvas.pieceY >= 1); // falls by itself, also past 23 frames
		// tick only subtracts time when table is 2.
		assertEquals("no clock in the normal mode", 180000, canvas.timeLeft);
		canvas.fallTimer.limit = Integer.MAX_VALUE;
		int x = canvas.pieceX, y = canvas.pieceY;
		// Two left moves and one right give x - 1; the spawn at x 4 leaves room.
		press(canvas::keyPressed, LEFT, Canvas.KEY_NUM4, RIGHT);
		assertEquals(x - 1, canvas.pieceX);
		// FIRE and KEY_NUM5 each step down once, giving y + 2.
		press(canvas::keyPressed, Canvas.KEY_NUM6, FIRE, Canvas.KEY_NUM5);
		assertEquals(x, canvas.pieceX);
		assertEquals(y + 2, canvas.pieceY);

		// The copy is needed because rotate replaces cells. Turning clockwise maps (x, y) to (-y,
		// x), so (-1, 0) becomes (0, -1); the square returns early, hence the guard.
		int[] cells = canvas.cells.clone();
		press(canvas::keyPressed, UP);
		if (canvas.piece != 1) {
			assertArrayEquals(new int[] { -cells[1], cells[0], -cells[3], cells[2], -cells[5], cells[4], -cells[7],
					cells[6] }, canvas.cells);
		}
		// rotate(-1) maps (x, y) to (y, -x), undoing the turn: (0, -1) goes back to (-1, 0).
		press(canvas::keyPressed, Canvas.KEY_NUM8);
		assertArrayEquals(cells, canvas.cells);
		press(canvas::keyPressed, Canvas.KEY_NUM2, DOWN);
		assertArrayEquals(cells, canvas.cells);

		for (int i = 0; i < 10; i++) {
			press(canvas::keyPressed, LEFT);
		}
		int left = canvas.pieceX; // the wall stops it
		// move refuses any shift that puts a cell below column 0, so the leftmost cell stops at
		// column 0.
		assertEquals(0, left + Math.min(Math.min(cells[0], cells[2]), Math.min(cells[4], cells[6])));

		// Row 19 is full, but rows clear only when a piece lands; clearing then shifts row 18
		// down, carrying the 3 at column 9 into row 19.
		Arrays.fill(canvas.well[19], 1);
		canvas.well[18][9] = 3;
		for (int i = 0; i < 25 && canvas.score == 0; i++) {
			press(canvas::keyPressed, FIRE);
		}
		assertEquals(1, canvas.score);
		assertEquals("the row above dropped", 3, canvas.well[19][9]);
		assertEquals(0, canvas.well[18][9]);
		assertEquals(0, canvas.pieceY);

		// The score goes back to 0 so the loss does not depend on the row cleared here.
		canvas.score = 0;
		lose(canvas);
		midlet.nameEntryScreen.keyPressed(SOFT_RIGHT);
	}

	@Test
	public void pausedMenuPutsResumeFirstAndResumeRestoresTheMode() throws Exception {
		ScoreEntry canvas = startGame(0);
		press(canvas::keyPressed, SOFT_RIGHT);
		assertEquals("menu", midlet.currentScreen);
		// Pausing copies table into pausedTable and resets selectedIndex to 0.
		assertEquals(1, canvas.pausedTable);
		assertEquals(0, canvas.selectedIndex);

		// With Resume shown, id 5 plus first 0 hits the Sound Off branch of choose, which sets
		// soundSetting to 1.
		menu(5); // Sound Off, shifted by Resume
		assertFalse(midlet.soundEnabled);
		assertEquals(1, midlet.scoreStore.soundSetting);
		assertNotEquals(Player.STARTED, midlet.menuPlayer.getState());
		menu(4);
		assertTrue(midlet.soundEnabled);
		assertEquals(0, midlet.scoreStore.soundSetting);
		assertEquals(Player.STARTED, midlet.menuPlayer.getState());

		menu(6); // High Scores, then the timed table
		press(canvas::keyPressed, DOWN, FIRE);
		waitFor(() -> midlet.display.getCurrent() == midlet.highScoreScreen);
		// Viewing a score table overwrites table, so the check below shows Resume restores the
		// paused mode.
		assertEquals(2, canvas.table);
		press(midlet.highScoreScreen::keyPressed, SOFT_LEFT);
		waitFor(() -> midlet.display.getCurrent() == canvas);
		menu(0);
		assertEquals("canvas", midlet.currentScreen);
		assertEquals(1, canvas.table);

		lose(canvas);
		midlet.nameEntryScreen.keyPressed(SOFT_RIGHT);
	}

	@Test
	public void timedGameCountsDownOnlyWhilePlayingAndEndsAtZero() throws Exception {
		ScoreEntry canvas = startGame(1);
		waitFor(() -> canvas.timeLeft < 180000);
		press(canvas::keyPressed, SOFT_LEFT);
		int left = canvas.timeLeft;
		// 300 ms is about six ticks; run only ticks on the canvas screen, so timeLeft must stay
		// unchanged.
		Thread.sleep(300);
		assertEquals(left, canvas.timeLeft);
		menu(0);
		assertEquals(2, canvas.table);

		// tick subtracts from timeLeft under the canvas lock on the game thread; the write takes
		// the same lock, and the next tick drops it to zero or below and calls gameOver.
		synchronized (canvas) {
			canvas.timeLeft = 1;
		}
		waitFor(() -> midlet.display.getCurrent() == midlet.nameEntryScreen);
		assertEquals("scorescreen", midlet.currentScreen);
		assertTrue(canvas.nameEntryActive);
		midlet.nameEntryScreen.keyPressed(SOFT_RIGHT);
	}

	@Test
	public void losingWithAQualifyingScoreStoresTheTypedNameInThatTable() throws Exception {
		ScoreEntry canvas = startGame(0);
		// 1000 is meant to beat every stored normal score so the loss qualifies.
		canvas.score = 1000;
		lose(canvas);
		waitFor(() -> midlet.display.getCurrent() == midlet.nameEntryScreen);
		assertTrue(canvas.nameEntryActive);
		press(midlet.nameEntryScreen::keyPressed, FIRE, RIGHT, FIRE, SOFT_LEFT);
		waitFor(() -> midlet.display.getCurrent() == midlet.highScoreScreen);
		assertFalse(canvas.nameEntryActive);
		assertTrue(midlet.highScoreScreen.highlight);
		// The typed name lands only in table 1, the table of the game played.
		int at = Arrays.asList(midlet.scoreStore.names1).indexOf("Ab");
		assertEquals(1000, midlet.scoreStore.scores1[at]);
		assertTrue(Arrays.asList(midlet.scoreStore.names2).indexOf("Ab") < 0);
		press(midlet.highScoreScreen::keyPressed, SOFT_LEFT);
		assertFalse(canvas.scoreSubmitted);
	}

	@Test
	public void losingWithoutAQualifyingScoreGoesBackToTheMenu() throws Exception {
		for (int i = 0; i < 5; i++) {
			// Five entries of 50 fill table 1, so a score of 0 does not qualify and gameOver goes
			// straight to the menu.
			midlet.scoreStore.submitScore("P" + i, 50, 1);
		}
		ScoreEntry canvas = startGame(0);
		lose(canvas);
		assertEquals("menu", midlet.currentScreen);
		assertFalse(canvas.nameEntryActive);
		assertEquals(0, canvas.pausedTable);
	}

	@Test
	public void highScoresShowTheTableOfTheChosenMode() throws Exception {
		// The field is private, so reflection reads it; assertSame checks which of the store's
		// arrays the screen holds.
		Field names = HighScoreCanvas.class.getDeclaredField("names");
		names.setAccessible(true);
		// Without a paused game, id 5 is High Scores.
		menu(5);
		press(midlet.gameCanvas::keyPressed, FIRE);
		waitFor(() -> midlet.display.getCurrent() == midlet.highScoreScreen);
		assertSame(midlet.scoreStore.names1, names.get(midlet.highScoreScreen));
		press(midlet.highScoreScreen::keyPressed, SOFT_RIGHT);
		waitFor(() -> midlet.display.getCurrent() == midlet.gameCanvas);
		assertEquals("Lev", midlet.currentScreen);
		press(midlet.gameCanvas::keyPressed, DOWN, FIRE);
		waitFor(() -> midlet.display.getCurrent() == midlet.highScoreScreen);
		assertSame(midlet.scoreStore.names2, names.get(midlet.highScoreScreen));
		press(midlet.highScoreScreen::keyPressed, SOFT_LEFT);
	}

	@Test
	public void exitSavesScoresAndSoundSettingForTheNextStart() throws Exception {
		tetris first = midlet;
		// Without a paused game, id 4 is Sound Off and id 6 below is Exit, which sets
		// exitRequested for the game thread.
		menu(4); // Sound Off
		first.scoreStore.submitScore("Keep", 500, 1);
		menu(6);
		waitFor(() -> MIDletBridge.getCurrentMIDlet() != first);
		assertFalse(first.gameCanvas.running);

		// The new instance reads the files the first one saved on exit.
		launch();
		assertNotEquals(first, midlet);
		atMenu();
		assertFalse(midlet.soundEnabled);
		assertTrue(Arrays.asList(midlet.scoreStore.names1).contains("Keep"));
		menu(3); // Sound On
		assertTrue(midlet.soundEnabled);
	}

	@Test
	public void storeKeepsFiveBestSkipsRepeatsAndReloadsItsTables() throws Exception {
		HighScoreStore store = midlet.scoreStore;
		// Submitting the same name and score twice keeps one entry.
		store.submitScore("Ann", 10, 3);
		store.submitScore("Ann", 10, 3);
		assertEquals(1, Arrays.stream(store.names3).filter("Ann"::equals).count());
		store.submitScore("Bob", 20, 3);
		store.submitScore("Cid", 30, 3);
		store.submitScore("Dan", 40, 9); // any other table is table 3
		store.submitScore("Eve", 50, 3);
		assertTrue(Arrays.asList(store.names3).contains("Dan"));
		assertFalse(store.qualifies(50, 3));
		store.submitScore("Low", 5, 3);
		assertFalse(Arrays.asList(store.names3).contains("Low"));
		// Top at 60 enters the full table and Ann, the lowest at 10, drops out.
		store.submitScore("Top", 60, 3);
		assertTrue(Arrays.asList(store.names3).contains("Top"));
		assertFalse(Arrays.asList(store.names3).contains("Ann"));

		store.save();
		// Opening a second store reads the saved records back, so equal arrays show the tables
		// round-trip.
		HighScoreStore reloaded = HighScoreStore.open(midlet);
		assertArrayEquals(store.names3, reloaded.names3);
		assertArrayEquals(store.scores3, reloaded.scores3);
		assertArrayEquals(store.names1, reloaded.names1);
	}
}
