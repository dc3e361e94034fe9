/*
 * Sets up the game's screens, plays two looping sound tracks, and routes main-menu and mode
 * choices between the canvases through the shared Display. startApp fills a config table and hands
 * it with this MIDlet to VSERV_BCI_CLASS_000. VSERV_BCI_orgApp_Start_000 does the setup in order:
 * display, sounds, score store, the two text screens, the game canvas, a splash pause, the canvas
 * thread, the remaining screens, and the sound setting. The canvases and this class share the
 * currentScreen string, and select and selectMode change it before repainting.
 */
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class tetris extends MIDlet implements CommandListener {
	public ScoreEntry gameCanvas;
	public NameEntryCanvas nameEntryScreen;
	public Player menuPlayer;
	public Player gamePlayer;
	public InputStream soundStream;
	public int initialLevel;
	public boolean showHighScores;
	static Hashtable vservConfigHashTable;
	public String currentScreen;
	public int selectedOption;

	public boolean soundEnabled;
	public TextScreen instructionsScreen;
	public TextScreen aboutScreen;

	public Display display;

	public HighScoreStore scoreStore;
	public HighScoreCanvas highScoreScreen;

	/**
	 * Type 0 is the menu track and type 1 the in-game track. A count of -1 makes both loop without
	 * end. If a load fails, that player stays null, and setLoopCount prints the resulting
	 * exception instead of throwing it.
	 */
	public void loadsound() {
		try {
			loadPlayer("menu.mid", (byte) 0);
			loadPlayer("ingame.mid", (byte) 1);
			setLoopCount(-1);

		} catch (Exception e) {
			System.out.println("Exception1111111:" + e);
		}
	}

	// Loads a sound resource into the menu (0) or in-game (1) player
	public void loadPlayer(final String file, final byte type) {
		try {
			// The field is overwritten on each call, so it only refers to the most recently opened
			// resource.
			soundStream = this.getClass().getResourceAsStream(file);
			String ctype = contentType(file);

			System.out.println(ctype + "    ctype");
			switch (type) {
			case 0:

				menuPlayer = Manager.createPlayer(soundStream, ctype);
				menuPlayer.realize();
				menuPlayer.getControl("VolumeControl");
				break;

			case 1:
				gamePlayer = Manager.createPlayer(soundStream, ctype);
				gamePlayer.realize();
				gamePlayer.getControl("VolumeControl");
				break;
			}

		} catch (final Exception e) {
			System.out.println("Exception  in sound " + e.toString());
		}
	}

	/**
	 * Matches on the suffix only. For example, "ingame.mid" ends with "mid" and gives
	 * "audio/midi". Any other suffix prints a message and returns null.
	 */
	private static String contentType(final String url) {
		String ctype = null;
		if (url.endsWith("wav")) {
			ctype = "audio/x-wav";
		} else if (url.endsWith("jts")) {
			ctype = "audio/x-tone-seq";
		} else if (url.endsWith("mid")) {
			ctype = "audio/midi";
		} else {
			System.out.println("Cannot guess content type from URL: " + url);
		}
		return ctype;
	}

	/**
	 * Both players share one try, so if the menu player throws, the in-game player's count is
	 * never set.
	 */
	public void setLoopCount(final int count) {
		try {

			menuPlayer.setLoopCount(count);
			gamePlayer.setLoopCount(count);

		} catch (final Exception e2) {

			System.out.println("Error set loop" + e2.toString());

		}

	}

	/**
	 * Does nothing while soundEnabled is false, or for a type other than 0 or 1.
	 */
	public void startSound(final byte type) {
		try {
			if (soundEnabled) {
				switch (type) {
				case 0:
					menuPlayer.start();

					break;
				case 1:
					gamePlayer.start();

				}
			}
		} catch (final Exception e) {

			System.out.println("Error sound" + e.toString());
		}

	}

	/**
	 * Both players are stopped whichever one is playing. A failure on the menu player skips
	 * stopping the in-game one.
	 */
	public void stopSound() {
		try {
			menuPlayer.stop();
			gamePlayer.stop();
		} catch (final Exception e) {

			System.out.println("Error stop sound" + e.toString());
		}
	}

	// Initializes the game . All the data structures of a single game are
	// initialized here.
	public void initiate() {
		// Runs after gameCanvas has been created in the start sequence.
		highScoreScreen = new HighScoreCanvas(this);
		nameEntryScreen = new NameEntryCanvas(this);

		System.gc();

	}

	public void pauseApp() {

	}

	// Called before the MIDlet is Terminated
	public void destroyApp(final boolean unconditional) {
		try {
			this.stopSound();
			scoreStore.save();
		} catch (final Exception e) {
			System.out.println(e);
		}
		// Closing has its own try, so the players are still closed when saving the scores fails.
		try {
			menuPlayer.close();
			gamePlayer.close();
		} catch (final Exception e) {
		}
		// Null checks cover a shutdown that comes before these screens are built.
		if (gameCanvas != null) {
			gameCanvas.running = false;
		}
		if (nameEntryScreen != null) {
			nameEntryScreen.running = false;
		}
	}

	// Stores the score under the name entered in the input text box
	public void submit(final String playerName) {
		// An empty name stores nothing but still marks the score as submitted. selectMode then
		// shows the high scores instead of starting a new game.
		if (playerName.equals("") == false) {
			scoreStore.submitScore(playerName,
					gameCanvas.score, gameCanvas.table);
			highScoreScreen.highlightEntry(gameCanvas, playerName);
		}
		gameCanvas.nameEntryActive = false;
		gameCanvas.scoreSubmitted = true;
	}

	/*
	 * Handles a main menu selection. With gamePaused set the ids are
	 * shifted by one and id 0 resumes the game.
	 */
	public void select(final int id, final boolean gamePaused) {

		// Unpaused ids are 0 play, 1 about, 2 instructions, 5 high scores and 6 exit; ids 3 and 4
		// do nothing. For example, id 2 opens the instructions here but opens the about screen
		// when paused.
		if (gamePaused == false) {
			if (id == 6) {
				gameCanvas.exitRequested = true;
				gameCanvas.repaint();
				return;
			}
			if (id == 1) {
				// currentScreen is set before the switch; TextScreen.hideNotify reads it to decide
				// whether to stop the sound.
				currentScreen = "abtscreen";

				display.setCurrent(aboutScreen);

				aboutScreen.repaint();

				return;
			}
			if (id == 2) {
				currentScreen = "instscreen";

				// Only the instructions screen goes back to its first page on each visit; the
				// about screen keeps its scroll position.
				instructionsScreen.resetScroll();
				display.setCurrent(instructionsScreen);

				instructionsScreen.repaint();

				return;
			}
			// Ids 5 and 0 both set currentScreen to "Lev" and differ only in showHighScores.
			// selectMode later reads that flag to choose between the score table and a new game.
			if (id == 5) {
				showHighScores = true; // going to level

				currentScreen = "Lev";
				gameCanvas.repaint();
				return;
			}

			if (id == 0) {

				showHighScores = false;
				currentScreen = "Lev";
				gameCanvas.repaint();
			}
		} else {
			if (id == 7) {
				gameCanvas.exitRequested = true;

				gameCanvas.repaint();
				return;
			}
			if (id == 2) {
				currentScreen = "abtscreen";

				display.setCurrent(aboutScreen);

				aboutScreen.repaint();

				return;
			}
			if (id == 3) {
				currentScreen = "instscreen";

				instructionsScreen.resetScroll();
				display.setCurrent(instructionsScreen);

				instructionsScreen.repaint();

				return;
			}
			if (id == 6) {
				showHighScores = true; // going to level
				currentScreen = "Lev";

				gameCanvas.repaint();

				return;
			}
			if (id == 1) {

				showHighScores = false;
				currentScreen = "Lev";
				gameCanvas.repaint();

				return;
			}

			// Id 0 is handled only when gamePaused is set.
			if (id == 0) {
				// Resuming switches to the in-game track and restores table from pausedTable
				// before the canvas repaints.
				stopSound();
				startSound((byte) 1);
				currentScreen = "canvas";
				gameCanvas.table = gameCanvas.pausedTable;
				gameCanvas.repaint();

				return;
			}

		}
	}

	public void selectMode(final int id) {
		// Any id other than 0 or 1 keeps the current value of table.
		if (id == 1) {
			gameCanvas.table = 2;
		} else if (id == 0) {
			gameCanvas.table = 1;
		}

		// showHighScores takes precedence over gameCanvas.scoreSubmitted.
		if (showHighScores == true) {
			// Mode 1 loads table 2 and mode 0 loads table 1, so each mode has its own score list.
			highScoreScreen.loadScores(gameCanvas.table);

			display.setCurrent(highScoreScreen);

		} else if (gameCanvas.scoreSubmitted == false) {

			// The menu track is stopped before the game track starts, so the two never play
			// together.
			stopSound();

			startSound((byte) 1);
			gameCanvas.startGame();

			currentScreen = "canvas";

			gameCanvas.repaint();
		} else if (gameCanvas.scoreSubmitted == true) {
			highScoreScreen.loadScores(gameCanvas.table);
			display.setCurrent(highScoreScreen);
		}
	}

	/**
	 * No Command is processed here.
	 */
	public void commandAction(final Command c, final Displayable d1) {

	}

	public void VSERV_BCI_orgApp_Start_000() {
		showHighScores = false;
		initialLevel = 26;
		selectedOption = 0;
		currentScreen = "";

		display = Display.getDisplay(this);

		try {
			loadsound();
			// If opening the store throws, scoreStore stays null; the sound check at the end then
			// leaves soundEnabled false.
			scoreStore = HighScoreStore.open(this);

		} catch (final Exception e) {
			System.out.println(e);
		}

		aboutScreen = new TextScreen("ABOUT", this);
		instructionsScreen = new TextScreen("INSTRUCTIONS", this);
		// Each addText call wraps its string separately, so an entry of " " yields a blank line
		// while an entry of "" adds no line at all.
		aboutScreen.addText("Copyright :");
		aboutScreen.addText("Example Studio");
		aboutScreen.addText(" ");
		aboutScreen.addText("URL :");
		aboutScreen.addText("www.studio.example");
		aboutScreen.addText(" ");
		aboutScreen.addText("SUPPORT :");
		aboutScreen.addText("support@studio.example");
		aboutScreen.addText(" ");
		aboutScreen.addText("Stack'D 2 :");
		aboutScreen.addText("Version 1.0");
		aboutScreen.addText(" ");
		instructionsScreen
				.addText("Stack'D 2 is an arcade game, where the player has to stack different pieces to form horizontal lines. When a line is completely formed it disappears from the screen. There are two modes of play a normal mode and a timed mode in which you are given 180 seconds to create as many horizontal lines as possible.");
		instructionsScreen.addText(" ");
		instructionsScreen.addText("---------Game Keys--------- ");
		instructionsScreen.addText("");
		instructionsScreen
				.addText("To move the piece use the left/right arrow keys or 4 (left) key, 6(right) key. To rotate the piece clockwise use up arrow or 2(up) key and to rotate the piece anticlock wise use down arrow or 8(down) key. Use OK or 5(Fire) key to move the piece down.");

		// Built after both text screens, because the canvas switches to them from the menu.
		gameCanvas = new ScoreEntry(this);

		// The canvas shows the "javalogo" state for a blocking three-second sleep, then moves to
		// "logo" and starts its thread.
		currentScreen = "javalogo";

		display.setCurrent(gameCanvas);

		try {
			Thread.sleep(3000);
		} catch (final Exception f) {
		}
		currentScreen = "logo";

		gameCanvas.startThread();
		display.setCurrent(gameCanvas);

		initiate();
		try {
			// Sound is on only when soundSetting is 0. If the store failed to load, the exception is
			// caught and sound stays off.
			if (scoreStore.soundSetting == 0)
				soundEnabled = true;
			else
				soundEnabled = false;
		} catch (final Exception e) {
			System.out.println(e);
		}
	}

	public void VSERV_BCI_orgApp_Start_001() throws MIDletStateChangeException {
	}

	protected void startApp() {
		// A new table is built on every call to startApp, then passed with this MIDlet to
		// VSERV_BCI_CLASS_000 before showAtStart is called.
		vservConfigHashTable = new Hashtable();

		vservConfigHashTable.put("showAt", "both");
		vservConfigHashTable.put("appId_start", "YOUR_APP_ID");
		vservConfigHashTable.put("categoryId", "23");

		vservConfigHashTable.put("viewMandatory_start", "true");

		VSERV_BCI_CLASS_000 st = new VSERV_BCI_CLASS_000(this,vservConfigHashTable);

		st.showAtStart();

	}

}
