/*
 * Tests the Numbers MIDlet by starting it headless in MicroEmulator before each test and driving
 * it through commands, key presses and paints run on the emulator's event thread. Each test then
 * checks the game canvas's fields, the painted pixels or the "options" record store. Cells are
 * read from indices 1 to level*level of the board arrays. The shows helper waits for screen
 * switches, so the tests can assert on them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Drives the MIDlet as MicroEmulator starts it, each test on a new emulator with an empty
 * in-memory record store.
 */
public class NumbersTest {

	Numbers m;

	NumbersCanvas c;

	@Before
	public void launch() {
		// The "--rms memory" option keeps record stores in memory, so store() and stored() see
		// only what this test wrote.
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "Numbers" });
		m = (Numbers) MIDletBridge.getCurrentMIDlet();
		c = m.c;
	}

	/** Runs r on the emulator's event thread, as it runs key presses, commands and paints. */
	void serially(Runnable r) throws InterruptedException {
		// If the event thread hangs, the await returns false after 5 seconds and the assertTrue
		// fails instead of blocking the test.
		CountDownLatch done = new CountDownLatch(1);
		m.display.callSerially(() -> {
			r.run();
			done.countDown();
		});
		assertTrue(done.await(5, TimeUnit.SECONDS));
	}

	void command(String label) throws InterruptedException {
		// Each call builds a new Command with only this label and passes it with the current
		// screen, as if the user had picked it.
		Command cmd = new Command(label, Command.SCREEN, 0);
		serially(() -> m.commandAction(cmd, m.display.getCurrent()));
	}

	void key(int keyCode) throws InterruptedException {
		serially(() -> c.keyPressed(keyCode));
	}

	void shows(Displayable d) throws InterruptedException {
		// Screen changes may land after commandAction returns, so this polls every 20 ms for up to
		// about 2 seconds before asserting.
		for (int i = 0; i < 100 && m.display.getCurrent() != d; i++) {
			Thread.sleep(20);
		}
		assertSame(d, m.display.getCurrent());
	}

	/** The commands that the emulator offers on the current screen. */
	Command[] commands() {
		// The commands come in the order the emulator holds them, which the splash test checks as
		// "Start Exit About Help ".
		Vector v = MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrentUI().getCommandsUI();
		Command[] cmds = new Command[v.size()];
		for (int i = 0; i < cmds.length; i++) {
			cmds[i] = ((CommandUI) v.elementAt(i)).getCommand();
		}
		return cmds;
	}

	void press(int gameAction) throws InterruptedException {
		key(c.getKeyCode(gameAction));
	}

	String cells(byte[] a) {
		String s = "";
		// Index 0 is skipped. Each byte is appended in decimal, so single-digit cells give one
		// character each, for example 9 characters at level 3.
		for (int i = 1; i <= c.level * c.level; i++) {
			s += a[i];
		}
		return s;
	}

	String board() {
		return cells(c.N);
	}

	void fill(int v) {
		for (int i = 1; i <= c.level * c.level; i++) {
			c.N[i] = (byte) v;
		}
	}

	boolean even() {
		// Every copy of the first character is removed, so the result is empty only when all cells
		// match. For example, "999999999" gives true, while "010111010" leaves "11111" and gives
		// false.
		return board().replace(board().substring(0, 1), "").length() == 0;
	}

	/** Paints canvas over a black image. */
	Image paint(Canvas canvas) throws InterruptedException {
		Image img = Image.createImage(canvas.getWidth(), canvas.getHeight());
		// A new mutable image starts white and its Graphics draws in black, so this fill makes the
		// whole background black before painting.
		img.getGraphics().fillRect(0, 0, img.getWidth(), img.getHeight());
		serially(() -> {
			// Any canvas other than the game canvas is painted as the splash.
			if (canvas == c) {
				c.paint(img.getGraphics());
			} else {
				m.ac.paint(img.getGraphics());
			}
		});
		return img;
	}

	/** Whether the box x0 <= x < x1, y0 <= y < y1 of img holds a pixel of the given colour. */
	boolean has(Image img, int rgb, int x0, int y0, int x1, int y1) {
		int[] px = new int[(x1 - x0) * (y1 - y0)];
		// The scan length equals the box width, so px holds the box row by row.
		img.getRGB(px, 0, x1 - x0, x0, y0, x1 - x0, y1 - y0);
		for (int i = 0; i < px.length; i++) {
			// The alpha byte is masked off, so 0 matches opaque black.
			if ((px[i] & 0xffffff) == rgb) {
				return true;
			}
		}
		return false;
	}

	void store(int level, int steps) throws Exception {
		RecordStore rs = RecordStore.openRecordStore("options", true);
		// Level goes in byte 3 and steps in byte 7, and all other bytes are zero. stored() reads
		// back the same two positions.
		byte[] data = { 0, 0, 0, (byte) level, 0, 0, 0, (byte) steps };
		// In an empty store, the first added record gets ID 1, which both branches and stored()
		// use.
		if (rs.getNumRecords() == 0) {
			rs.addRecord(data, 0, data.length);
		} else {
			rs.setRecord(1, data, 0, data.length);
		}
		rs.closeRecordStore();
	}

	String stored() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("options", false);
		byte[] data = rs.getRecord(1);
		rs.closeRecordStore();
		return data[3] + "/" + data[7];
	}

	@Test
	public void splashOnWhiteWithItsCommands() throws Exception {
		shows(m.ac);
		String labels = "";
		for (Command cmd : commands()) {
			labels += cmd.getLabel() + " ";
		}
		assertEquals("Start Exit About Help ", labels);
		Image img = paint(m.ac);
		// The splash must paint over the black background with white at the top-left pixel, yet
		// still show some black in the top 70 rows.
		assertTrue(has(img, 0xffffff, 0, 0, 1, 1));
		assertTrue(has(img, 0, 0, 0, img.getWidth(), 70));
	}

	@Test
	public void startLoadsSavedOptionsAndScrambles() throws Exception {
		store(5, 18);
		command("Start");
		shows(c);
		assertEquals(5, c.level);
		assertEquals(18, c.Steps);
		// TopNumber is expected to be level*level+1 here: 5*5+1 = 26. Level 7 gives 50 and level 3
		// gives 10 elsewhere.
		assertEquals(26, c.TopNumber);
		assertEquals(1, c.moveCounter);
		assertEquals(cells(c.Original), board());
		assertFalse(even());
	}

	@Test
	public void playMovesCursorAugmentsAndWins() throws Exception {
		command("Start");
		fill(0);
		press(Canvas.RIGHT);
		press(Canvas.DOWN);
		// From cell 1 on the default 3x3 board, right then down lands on cell 5.
		assertEquals(5, c.cursorItem);
		press(Canvas.FIRE);
		// Cell 5 raises its whole row (cells 4–6) and column (cells 2, 8). Key '1' then raises
		// cells 1, 2, 3, 4 and 7, giving "121211110".
		assertEquals("010111010", board());
		key('1');
		assertEquals("121211110", board());
		// The counter starts at 1 and counts each of the two moves.
		assertEquals(3, c.moveCounter);
		fill(7);
		paint(c);
		assertEquals("# for new game", c.statusBar);
	}

	@Test
	public void undoStopsAtTheFirstMove() throws Exception {
		command("Start");
		fill(0);
		press(Canvas.FIRE);
		key('5');
		key('0');
		// The '0' key undoes the move made by '5', leaving the FIRE move on cell 1.
		assertEquals("111100100", board());
		assertEquals(1, c.cursorItem);
		key('0');
		key('0');
		assertEquals("000000000", board());
		// The third '0' finds nothing left to undo, so the board and counter stay put.
		assertEquals(1, c.moveCounter);
	}

	@Test
	public void solutionRestoresThenSolves() throws Exception {
		command("Start");
		press(Canvas.FIRE);
		key('*');
		assertEquals(cells(c.Original), board());
		assertEquals(c.Solution[1], c.cursorItem);
		// This loop gives Steps + 1 further presses after the first one.
		for (int i = 0; i <= c.Steps; i++) {
			key('*');
		}
		assertEquals("999999999", board());
		paint(c);
		assertEquals("# for new game", c.statusBar);
	}

	@Test
	public void restartReplaysThenRenewsAfterWin() throws Exception {
		command("Start");
		String puzzle = board();
		press(Canvas.RIGHT);
		press(Canvas.FIRE);
		key('#');
		assertEquals(puzzle, board());
		assertEquals(1, c.moveCounter);
		assertEquals(1, c.cursorItem);
		fill(3);
		paint(c);
		// Once the paint has shown the win, '#' is expected to clear the status and build a new,
		// non-uniform puzzle rather than replay the old one.
		key('#');
		assertEquals("", c.statusBar);
		assertEquals(cells(c.Original), board());
		assertFalse(even());
	}

	@Test
	public void settingsOkStartsChosenGameAndCancelKeepsIt() throws Exception {
		command("Start");
		command("Settings");
		shows(m.settingsform);
		// Selecting index 2 in cg2 and index 3 in cg is expected to give level 5 and 36 steps.
		m.cg2.setSelectedIndex(2, true);
		m.cg.setSelectedIndex(3, true);
		command("Ok");
		shows(c);
		assertEquals(5, c.level);
		assertEquals(36, c.Steps);
		assertEquals(1, c.moveCounter);
		assertEquals(cells(c.Original), board());
		command("Settings");
		m.cg2.setSelectedIndex(0, true);
		command("Cancel");
		shows(c);
		assertEquals(5, c.level);
	}

	@Test
	public void settingsPreselectsLevelAndSteps() throws Exception {
		// Each case is level, steps, expected cg2 index and expected cg index. Level 9 lies
		// outside the choices and maps to index 0.
		int[][] cases = { { 4, 10, 1, 1 }, { 7, 18, 4, 2 }, { 9, 36, 0, 3 } };
		for (int[] k : cases) {
			c.level = (byte) k[0];
			c.Steps = k[1];
			command("Settings");
			assertEquals(k[2], m.cg2.getSelectedIndex());
			assertEquals(k[3], m.cg.getSelectedIndex());
		}
		// After Settings has been opened with level 9, the level is expected back at 3.
		assertEquals(3, c.level);
	}

	@Test
	public void statusShowsMemoryAndClosesBackToTheSameGame() throws Exception {
		store(5, 18);
		command("Start");
		String game = board();
		command("Status");
		shows(m.statusform);
		assertTrue(m.so.getText().matches("\\d+/\\d+"));
		Command[] cmds = commands();
		assertEquals(1, cmds.length);
		// The Status screen's single command is taken from the emulator instead of built by label.
		m.commandAction(cmds[0], m.statusform);
		shows(c);
		assertEquals(5, c.level);
		assertEquals(18, c.Steps);
		assertEquals(game, board());
	}

	@Test
	public void helpAndAboutQuitToSplash() throws Exception {
		command("Help");
		shows(m.myform);
		assertTrue(m.si.getText().startsWith("Numbers 0.7 is a simple number game."));
		command("Quit");
		shows(m.ac);
		command("About");
		shows(m.myform);
		assertTrue(m.si.getText().indexOf("written By Alex Example") > 0);
		command("Quit");
		shows(m.ac);
	}

	@Test
	public void newGameKeepsSettings() throws Exception {
		command("Start");
		press(Canvas.FIRE);
		command("New");
		shows(c);
		assertEquals(3, c.level);
		assertEquals(1, c.moveCounter);
		assertEquals(cells(c.Original), board());
		assertFalse(even());
	}

	@Test
	public void exitSavesOptionsForTheNextStart() throws Exception {
		command("Start");
		command("Settings");
		m.cg2.setSelectedIndex(3, true);
		m.cg.setSelectedIndex(1, true);
		command("Ok");
		command("Exit");
		assertNotSame(m, MIDletBridge.getCurrentMIDlet());
		// Exit must have written level 6 and 12 steps, matching cg2 index 3 and cg index 1, before
		// the emulator dropped this MIDlet.
		assertEquals("6/12", stored());
		c.level = 3;
		c.LoadOptions();
		assertEquals(6, c.level);
		assertEquals(12, c.Steps);
	}

	@Test
	public void augmentAndDecrementWrapOnRowAndColumn() {
		fill(9);
		c.Augment((byte) 5);
		// Cell 5 adds 1 across row 2 and column 2, and 9 wraps to 0 on cells 2, 4, 5, 6 and 8.
		assertEquals("909000909", board());
		assertEquals(2, c.moveCounter);
		c.Decrement((byte) 5);
		assertEquals("999999999", board());
		// Decrement is expected to leave moveCounter unchanged.
		assertEquals(2, c.moveCounter);
		c.level = 5;
		fill(0);
		c.Decrement((byte) 7);
		// On 5x5, cell 7 is row 2, column 2, so cells 6–10 and 2, 12, 17 and 22 wrap from 0 to 9.
		assertEquals("0900099999090000900009000", board());
		c.Augment((byte) 7);
		assertEquals("0000000000000000000000000", board());
	}

	@Test
	public void scrambleIsUndoneBySolution() {
		c.level = 7;
		c.TopNumber = 50;
		c.Steps = 36;
		c.init();
		// Applying Augment to each Solution entry in order must turn the scrambled board into all
		// 9s.
		for (int i = 1; i <= c.Steps; i++) {
			c.Augment(c.Solution[i]);
		}
		assertEquals("9999999999999999999999999999999999999999999999999", board());
	}

	@Test
	public void cursorStopsAtEachEdge() throws Exception {
		c.level = 4;
		press(Canvas.LEFT);
		press(Canvas.UP);
		assertEquals(1, c.cursorItem);
		for (int i = 0; i < 5; i++) {
			press(Canvas.RIGHT);
			press(Canvas.DOWN);
		}
		// From cell 1, five right-and-down pairs stop at cell 16, the bottom-right of 4x4. Five
		// lefts then stop at 13, the first cell of the bottom row.
		assertEquals(16, c.cursorItem);
		for (int i = 0; i < 5; i++) {
			press(Canvas.LEFT);
		}
		assertEquals(13, c.cursorItem);
	}

	@Test
	public void digitsIgnoredOffThreeByThree() throws Exception {
		c.level = 4;
		fill(0);
		key('5');
		assertEquals("0000000000000000", board());
		assertEquals(1, c.moveCounter);
	}

	@Test
	public void loadOptionsDefaultsReadsBackAndBounds() throws Exception {
		c.LoadOptions();
		// With no record, LoadOptions is expected to write the defaults: level 3 and 4 steps.
		assertEquals("3/4", stored());
		c.level = 7;
		c.Steps = 36;
		c.SaveOptions();
		c.level = 3;
		c.LoadOptions();
		assertEquals(7, c.level);
		assertEquals(36, c.Steps);
		assertEquals(50, c.TopNumber);
		store(9, 6);
		c.LoadOptions();
		// Level 9 is out of range and is expected to fall back to 3, while 6 steps is kept. In the
		// next case, 40 steps falls back to 4.
		assertEquals(3, c.level);
		assertEquals(10, c.TopNumber);
		assertEquals(6, c.Steps);
		store(5, 40);
		c.LoadOptions();
		assertEquals(4, c.Steps);
	}

	@Test
	public void gameScreenShowsFirstColumnAndStatusLine() throws Exception {
		command("Start");
		Image img = paint(c);
		Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_UNDERLINED, Font.SIZE_SMALL);
		int w = f.stringWidth("m:0/4");
		int h = img.getHeight();
		// The status line sits in the bottom 10 rows. Some white must appear there between half
		// and all of the width of "m:0/4".
		assertTrue(has(img, 0xffffff, w / 2 + 1, h - 10, w, h));
		int y = 2 * (h - 10) / 3;
		int dw = f.charWidth((char) ('0' + c.N[4]));
		// The box spans one digit width of cell 4 at the left edge, around the line two thirds of
		// the way down the area above the status line. It must hold a black pixel.
		assertTrue(has(img, 0, dw / 2 + 1, y - f.getHeight(), dw + 1, y + 2));
	}
}
