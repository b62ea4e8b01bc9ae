/*
 * Draws a scrolling page of text. moveCursor and reset set topLine, the first line shown. draw
 * paints the title and then the lines from topLine down, as long as a whole line still fits above
 * the soft-key strip.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A page of text, the help and about screens: its title, then as many lines as fit from the
 * current line, on black above the soft-key strip.
 */
final class MenuPanel {
	private final String title;

	private final String[] lines;

	private final int width;

	// the soft-key strip takes the last 20 pixels
	private final int height;

	private int topLine = 0;

	MenuPanel(String title, String[] lines, int width, int height) {
		this.title = title;
		this.lines = lines;
		this.width = width;
		this.height = height - 20;
	}

	void reset() {
		topLine = 0;
	}

	// Moves the first shown line by step, kept within the text.
	void moveCursor(int step) {
		// With 9 lines, twelve steps down stop at 8, so the last line alone can be shown. On an
		// empty page, min gives -1 and max lifts it back to 0.
		topLine = Math.max(0, Math.min(lines.length - 1, topLine + step));
	}

	void draw(Graphics g) {
		int lineHeight = g.getFont().getHeight();
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, width, height);
		g.setColor(255, 255, 255);
		g.drawString(title, width / 2, 4, Graphics.HCENTER | Graphics.TOP);
		// The title is drawn from y 4 and ends at 4 plus the line height, so the text starts 4
		// pixels below it.
		int y = 8 + lineHeight;
		for (int i = topLine; i < lines.length && y + lineHeight <= height; i++) {
			g.drawString(lines[i], 4, y, Graphics.LEFT | Graphics.TOP);
			y += lineHeight;
		}
	}
}
