import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game canvas. It paints what midlet.currentScreen names: the start screens, the main menu
 * ("menu"), the mode choice ("Lev") and the game ("canvas"). Its thread leaves the logo for the
 * menu and drives the falling piece.
 */
public final class ScoreEntry extends FullCanvas implements Runnable {
	public tetris midlet;
	public int score; // rows cleared in this game
	public int table; // 1 normal, 2 timed
	public int pausedTable; // table of the paused game, 0 when no game is paused
	public int selectedIndex; // highlighted menu entry
	public int modeIndex; // highlighted mode: 0 normal, 1 timed
	public boolean scoreSubmitted, nameEntryActive;
	public boolean exitRequested; // set by Exit: the thread ends the MIDlet
	public boolean running; // keeps the thread running

	// Menu entries; without a paused game the list starts at "New Game" as id 0.
	public static final String[] MENU = { "Resume", "New Game", "About",
			"Instructions", "Sound On", "Sound Off", "High Scores", "Exit" };
	// The seven pieces as four x, y cell offsets from the piece's pivot.
	public static final int[][] SHAPES = { { -1, 0, 0, 0, 1, 0, 2, 0 },
			{ 0, 0, 1, 0, 0, 1, 1, 1 }, { -1, 0, 0, 0, 1, 0, 0, 1 },
			{ 0, 0, 1, 0, -1, 1, 0, 1 }, { -1, 0, 0, 0, 0, 1, 1, 1 },
			{ -1, 0, 0, 0, 1, 0, 1, 1 }, { -1, 0, 0, 0, 1, 0, -1, 1 } };
	public static final int[] COLORS = { 0x00c0c0, 0xe0e000, 0xa000c0,
			0x00c000, 0xe00000, 0x0000e0, 0xe08000 };

	public int[][] well = new int[20][10]; // 0 empty, else the piece number + 1
	public int piece, pieceX, pieceY;
	public int[] cells; // offsets of the falling piece, turned
	public int timeLeft; // milliseconds left in the timed mode
	public FrameTimer fallTimer; // steps the piece down every 10 frames
	public Random random = new Random();

	public ScoreEntry(final tetris m) {
		midlet = m;
	}

	// Starts the thread that leaves the logo and runs the game.
	public final void startThread() {
		running = true;
		new Thread(this).start();
	}

	// Starts a new game in the mode set in table.
	public final synchronized void startGame() {
		well = new int[20][10];
		score = 0;
		timeLeft = 180000;
		fallTimer = new FrameTimer(10, 0, this);
		newPiece();
	}

	// Every 50 ms: the logo counts 20 frames, the falling piece steps down every 10.
	public final void run() {
		FrameTimer logoTimer = new FrameTimer(20, 0, this);
		long last = System.currentTimeMillis();
		while (running) {
			try {
				Thread.sleep(50);
			} catch (final Exception e) {
			}
			long now = System.currentTimeMillis();
			if (exitRequested) {
				midlet.destroyApp(true);
				midlet.notifyDestroyed();
			} else if ("logo".equals(midlet.currentScreen)) {
				logoTimer.tick();
				if (logoTimer.frame >= logoTimer.limit) {
					showMenu();
				}
			} else if ("canvas".equals(midlet.currentScreen)) {
				tick((int) (now - last));
			}
			last = now;
		}
	}

	private synchronized void tick(final int elapsed) {
		if (table == 2 && (timeLeft -= elapsed) <= 0) {
			gameOver();
			return;
		}
		fallTimer.tick();
		if (fallTimer.frame >= fallTimer.limit) {
			fallTimer.frame = 0;
			stepDown();
		}
		repaint();
	}

	private void showMenu() {
		midlet.currentScreen = "menu";
		midlet.stopSound();
		midlet.startSound((byte) 0);
		repaint();
	}

	private void newPiece() {
		piece = random.nextInt(7);
		cells = SHAPES[piece];
		pieceX = 4;
		pieceY = 0;
		if (!fits(cells, pieceX, pieceY)) {
			gameOver();
		}
	}

	private void gameOver() {
		pausedTable = 0;
		if (midlet.scoreStore.qualifies(score, table)) {
			nameEntryActive = true;
			midlet.currentScreen = "scorescreen";
			midlet.nameEntryScreen.begin(score);
			midlet.display.setCurrent(midlet.nameEntryScreen);
		} else {
			showMenu();
		}
	}

	private boolean fits(final int[] shape, final int x, final int y) {
		for (int i = 0; i < 8; i += 2) {
			int col = x + shape[i], row = y + shape[i + 1];
			if (col < 0 || col >= 10 || row < 0 || row >= 20
					|| well[row][col] != 0) {
				return false;
			}
		}
		return true;
	}

	// Moves or turns the piece only where it fits.
	private boolean move(final int[] shape, final int dx, final int dy) {
		if (!fits(shape, pieceX + dx, pieceY + dy)) {
			return false;
		}
		cells = shape;
		pieceX += dx;
		pieceY += dy;
		return true;
	}

	// 1 turns clockwise, -1 anticlockwise. The square looks the same every way.
	private void rotate(final int sign) {
		if (piece == 1) {
			return;
		}
		int[] turned = new int[8];
		for (int i = 0; i < 8; i += 2) {
			turned[i] = -sign * cells[i + 1];
			turned[i + 1] = sign * cells[i];
		}
		move(turned, 0, 0);
	}

	// A piece that cannot fall lands; full rows go and the rows above drop.
	private void stepDown() {
		if (move(cells, 0, 1)) {
			return;
		}
		for (int i = 0; i < 8; i += 2) {
			well[pieceY + cells[i + 1]][pieceX + cells[i]] = piece + 1;
		}
		for (int row = 19; row >= 0; row--) {
			int col = 0;
			while (col < 10 && well[row][col] != 0) {
				col++;
			}
			if (col == 10) {
				for (int r = row; r > 0; r--) {
					well[r] = well[r - 1];
				}
				well[0] = new int[10];
				score++;
				row++;
			}
		}
		newPiece();
	}

	public final synchronized void keyPressed(final int keyCode) {
		int action = getGameAction(keyCode);
		boolean up = action == UP || keyCode == KEY_NUM2;
		boolean down = action == DOWN || keyCode == KEY_NUM8;
		boolean fire = action == FIRE || keyCode == KEY_NUM5;
		if ("canvas".equals(midlet.currentScreen)) {
			if (keyCode == -6 || keyCode == -7) {
				pausedTable = table;
				selectedIndex = 0;
				showMenu();
				return;
			}
			if (action == LEFT || keyCode == KEY_NUM4) {
				move(cells, -1, 0);
			} else if (action == RIGHT || keyCode == KEY_NUM6) {
				move(cells, 1, 0);
			} else if (up) {
				rotate(1);
			} else if (down) {
				rotate(-1);
			} else if (fire) {
				stepDown();
			}
		} else if ("menu".equals(midlet.currentScreen)) {
			int first = pausedTable == 0 ? 1 : 0, count = MENU.length - first;
			if (up) {
				selectedIndex = (selectedIndex + count - 1) % count;
			} else if (down) {
				selectedIndex = (selectedIndex + 1) % count;
			} else if (fire || keyCode == -6) {
				choose(selectedIndex, first);
			}
		} else if ("Lev".equals(midlet.currentScreen)) {
			if (up || down) {
				modeIndex = 1 - modeIndex;
			} else if (fire) {
				midlet.selectMode(modeIndex);
			} else if (keyCode == -7) {
				midlet.currentScreen = "menu";
			}
		}
		repaint();
	}

	// The sound entries are handled here and kept in the store; the rest go to the MIDlet.
	private void choose(final int id, final int first) {
		if (id + first == 4 || id + first == 5) {
			midlet.soundEnabled = id + first == 4;
			midlet.scoreStore.soundSetting = midlet.soundEnabled ? 0 : 1;
			midlet.stopSound();
			midlet.startSound((byte) 0);
		} else {
			midlet.select(id, first == 0);
		}
	}

	public final void paint(final Graphics g) {
		String screen = midlet.currentScreen;
		int w = getWidth(), hgt = getHeight();
		g.setColor(0xc7d9e9);
		g.fillRect(0, 0, w, hgt);
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		g.setFont(font);
		if ("javalogo".equals(screen) || "logo".equals(screen)) {
			// Placeholder: no art exists for the start screens.
			g.setColor(0x6a6aff);
			g.fillRect(w / 4, hgt / 3, w / 2, hgt / 3);
		} else if ("menu".equals(screen) || "Lev".equals(screen)) {
			boolean menu = "menu".equals(screen);
			int first = pausedTable == 0 ? 1 : 0;
			int count = menu ? MENU.length - first : 2;
			int sel = menu ? selectedIndex : modeIndex;
			g.setColor(0x6a6aff);
			g.fillRect(0, 0, w, 25);
			g.fillRect(10, 40 + sel * 25, w - 20, 22);
			g.setColor(0);
			if (menu) {
				g.drawString("Select", 1, hgt, Graphics.BOTTOM | Graphics.LEFT);
			} else {
				g.drawString("Back", w, hgt, Graphics.BOTTOM | Graphics.RIGHT);
			}
			for (int i = 0; i < count; i++) {
				String item = menu ? MENU[i + first] : i == 0 ? "Normal" : "Timed";
				g.drawString(item, w / 2, 44 + i * 25, Graphics.TOP | Graphics.HCENTER);
			}
			g.setColor(0xc7d9e9);
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
			g.drawString(menu ? "MENU" : "MODE", w / 2, -2, Graphics.TOP | Graphics.HCENTER);
		} else if ("canvas".equals(screen)) {
			int size = Math.min((w - 60) / 10, hgt / 20);
			g.setColor(0);
			g.fillRect(0, 0, size * 10, size * 20);
			for (int row = 0; row < 20; row++) {
				for (int col = 0; col < 10; col++) {
					if (well[row][col] != 0) {
						g.setColor(COLORS[well[row][col] - 1]);
						g.fillRect(col * size, row * size, size - 1, size - 1);
					}
				}
			}
			g.setColor(COLORS[piece]);
			for (int i = 0; i < 8; i += 2) {
				g.fillRect((pieceX + cells[i]) * size, (pieceY + cells[i + 1]) * size,
						size - 1, size - 1);
			}
			g.setColor(0);
			int x = size * 10 + 5;
			g.drawString("Score", x, 10, Graphics.TOP | Graphics.LEFT);
			g.drawString("" + score, x, 25, Graphics.TOP | Graphics.LEFT);
			if (table == 2) {
				g.drawString("Time", x, 50, Graphics.TOP | Graphics.LEFT);
				g.drawString("" + (timeLeft + 999) / 1000, x, 65, Graphics.TOP | Graphics.LEFT);
			}
			g.drawString("Pause", w, hgt, Graphics.BOTTOM | Graphics.RIGHT);
		}
	}
}
