/*
 * Draws a fixed about screen: a white background, then four lines of black text centred
 * horizontally at baselines 15, 30, 45 and 70 pixels, with the font size and style changed before
 * each line.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class AboutCanvas extends Canvas {

	public void paint(Graphics g) {

		// Fills the whole canvas first, because paint must cover every pixel it owns.
		g.setColor(0xffffff);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
				Font.SIZE_LARGE));
		g.setColor(0);
		g.drawString("Numbers", getWidth() / 2, 15, Graphics.BASELINE
				| Graphics.HCENTER);
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
				Font.SIZE_SMALL));

		g.drawString("Version 0.7", getWidth() / 2, 30, Graphics.BASELINE
				| Graphics.HCENTER);
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
				Font.SIZE_SMALL));

		g.drawString("Written By", getWidth() / 2, 45, Graphics.BASELINE
				| Graphics.HCENTER);

		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
				Font.SIZE_LARGE));
		g.drawString("Alex Example", getWidth() / 2, 70, Graphics.BASELINE
				| Graphics.HCENTER);
		return;
	}

}
