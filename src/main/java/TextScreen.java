import com.nokia.mid.ui.FullCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextScreen extends FullCanvas {
	public Vector lines = new Vector(1, 1); // holds every line of text to show ;
	public int scrollTop = 0; // Top line on the screen
	public int linesPerPage = 6; // Number of lines to print in one screen page
	public int bottomLimit; // Maximum Y to print .
	public int textTop = 35; // Y position to start printing lines
	public int maxTextWidth = 230; // Maximum width of Text
	public int titleX = getWidth() / 2; // Title positions
	public boolean useFixedTitleX;

	public String title = ""; // name of the screen Contents;
	public tetris midlet; // Main class instance
	public Font smallFont, titleFont; // Variable for fonts

	// Constructor, of the TextScreen class.
	public TextScreen(final String name, final tetris midlet) {
		title = name;
		this.midlet = midlet;
		bottomLimit = 320;
		smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL);
		titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
				Font.SIZE_LARGE);
		// Rows that fit between textTop and bottomLimit, less one. With a 15-pixel font, (320 -
		// 35) / 15 = 19, so 18 lines per page.
		linesPerPage = (bottomLimit - textTop) / smallFont.getHeight();
		linesPerPage = linesPerPage - 1;
	}

	public final void resetScroll() {
		scrollTop = 0;
	}

	/* wrapText method converts a one big string into text lines as needed */
	private void wrapText(final String text) {
		String itemStr = text;
		String word = "";
		String buf = "";
		int pos;

		// Each pass lays out one word, or part of a too-wide word. The trims below empty itemStr
		// once all words are consumed, so an empty input adds no line.
		while (itemStr.equals("") == false) {
			// The trailing space guarantees indexOf finds a space, so the last word is handled
			// like the rest.
			itemStr += " ";
			pos = itemStr.indexOf(" ");
			word = itemStr.substring(0, pos).trim();
			if (smallFont.stringWidth(word) < maxTextWidth) {
				if (smallFont.stringWidth(buf + itemStr.substring(0, itemStr
						.indexOf(" "))
						+ " ") <= maxTextWidth || buf.equals("")) {
					buf += itemStr.substring(0, itemStr.indexOf(" ")) + " ";
					itemStr = itemStr.substring(itemStr.indexOf(" ")).trim();
				} else {
					// The line is full: flush it and retry the same word on an empty buffer in the
					// next pass.
					lines.addElement(buf);
					buf = "";
				}
				itemStr = itemStr.trim();
			} else {
				// Word is too wide for a line: break it character by character
				if (!buf.equals("")) {
					lines.addElement(buf);
				}
				buf = "";
				while (word.equals("") == false) {
					if (smallFont.stringWidth(buf + word.substring(0, 1)) <= maxTextWidth) {

						buf = buf + word.substring(0, 1);
						word = word.substring(1, word.length());
						// itemStr is shortened in step with word, so the unplaced rest of the word
						// stays at its head.
						itemStr = itemStr.substring(1, itemStr.length());

					} else {
						lines.addElement(buf);
						buf = "";
						// Once the remainder of the word fits on one line, leave it in itemStr for
						// the normal word path.
						if (smallFont.stringWidth(word) <= maxTextWidth)
							break;
					}

				}
			}
		}
		// Flush the partial last line, so every addText call starts on a new line.
		if (!buf.equals("")) {
			lines.addElement(buf);
		}
	}

	public final void addText(final String itemStr) {
		wrapText(itemStr);
		repaint();
	}

	// Restarts the menu music when the screen is shown
	public final void showNotify() {
		midlet.stopSound();
		midlet.startSound((byte) 0);
	}

	public final void hideNotify() {
		// Pressing Back sets currentScreen to "menu" before switching displays, so the menu music
		// keeps playing in that case.
		if (midlet.currentScreen != "menu")
			midlet.stopSound();
	}

	// Paints the whole screen
	public final void paint(final Graphics g) {
		int i;

		// Draw background
		g.setColor(199, 217, 233);
		g.fillRect(0, 0, getWidth(), getHeight());

		// Draw banner
		g.setColor(106, 106, 255);
		g.fillRect(0, 0, getWidth(), 25);

		// Print soft key label and title
		g.setColor(0, 0, 0);
		g.setFont(smallFont);
		g.drawString("Back", getWidth(), getHeight() - 2, Graphics.RIGHT
				| Graphics.BOTTOM);

		g.setFont(titleFont);
		g.setColor(199, 217, 233);
		if (useFixedTitleX) {
			g.drawString(title, titleX, -2, Graphics.LEFT | Graphics.TOP);
		} else {
			int titleX = getWidth() / 2 - titleFont.stringWidth(title) / 2;
			g.drawString(title, titleX, -2, Graphics.LEFT | Graphics.TOP);
		}

		// Print contents
		g.setFont(smallFont);
		g.setColor(0, 0, 0);
		int row = 0;
		// Draws at most linesPerPage lines, starting at scrollTop.
		for (i = scrollTop; i < lines.size()
				&& i <= scrollTop + linesPerPage - 1; i++) {
			g.drawString((String) lines.elementAt(i), 10, textTop + row
					* smallFont.getHeight(), Graphics.LEFT | Graphics.TOP);
			row = row + 1;
		}

		// Draw scroll indicators
		if (scrollTop > 0) {
			g.setColor(0, 0, 0);
			// Left edge of the 8-pixel-wide arrow, centred horizontally. The up arrow sits just
			// below the 25-pixel banner.
			i = (getWidth() - 8) / 2;
			g.drawRect(i + 1, 29, 7, 1);
			g.drawRect(i + 2, 28, 5, 1);
			g.drawRect(i + 3, 27, 3, 1);
			g.drawRect(i + 4, 26, 1, 1);
		}
		if (scrollTop + linesPerPage < lines.size()) {
			g.setColor(0, 0, 0);
			i = (getWidth() - 8) / 2;
			g.drawRect(i + 1, 302, 7, 1);
			g.drawRect(i + 2, 303, 5, 1);
			g.drawRect(i + 3, 304, 3, 1);
			g.drawRect(i + 4, 305, 1, 1);
		}

	}

	public final void keyPressed(final int keyCode) {
		// Key code -10 is ignored entirely and causes no repaint.
		if (keyCode == -10) {
			return;
		}
		
		switch (keyCode) {

		case -7: // Right softkey

			midlet.currentScreen = "menu";
			midlet.display.setCurrent(midlet.gameCanvas);
			midlet.gameCanvas.repaint();
			break;
		}
		// Runs for every key, including the softkey handled above.
		switch (getGameAction(keyCode)) {
		case DOWN:
			// Pages down by a whole page only while lines remain past the visible page. The last
			// page may be partly filled.
			if (scrollTop + linesPerPage + linesPerPage < lines.size()) {
				scrollTop += linesPerPage;
			} else if (scrollTop + linesPerPage < lines.size()) {
				scrollTop += linesPerPage;
			}
			break;
		case UP:
			if (scrollTop > 0 && scrollTop <= lines.size() - 1) {
				// Pages up, clamping at the first line.
				if (scrollTop - linesPerPage > 0)
					scrollTop -= linesPerPage;
				else
					scrollTop = 0;
			}
			break;

		default:
		}
		repaint();

	}

}
