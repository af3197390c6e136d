import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * Nature of Constants, variables & methods, and the whole game
 */

class NumbersCanvas extends Canvas {

	Display display;

	int width;

	int height;

	String closeMessage = new String("");

	static final int KEY_VolumeUp = -13;

	static final int KEY_VolumeDown = -14;

	static final int Key_Record = -6;

	static final int KEY_Play = -63;

	static final int KEY_Close = -12;

	static final int KEY_Call = -11;

	byte i; // counter

	byte level = 3; // array size

	/**
	 * Cells are numbered from 1 and index 0 is unused, so level 3 gives 10.
	 */
	int TopNumber = level * level + 1;

	byte Maxlevel = 7;

	int MaxTopNumber = Maxlevel * Maxlevel + 1;

	byte Modulo = 10; // rem

	int Steps = 4;

	int MaxSteps = 36;

	String statusBar = new String("");

	/**
	 * Sized for the largest board: 7x7 gives 50 entries, with index 0 unused.
	 */
	byte[] N = new byte[MaxTopNumber]; // The moving array (The Map)

	byte[] Original = new byte[MaxTopNumber];

	/**
	 * Holds moves at indexes 1..Steps, hence one more than MaxSteps.
	 */
	byte[] Solution = new byte[MaxSteps + 1];

	byte[] userSteps = new byte[500]; // input also as undo

	/**
	 * Next free slot in userSteps. The number of moves kept for undo is moveCounter - 1.
	 */
	int moveCounter = 1;

	int solutionCounter = 0;

	boolean solutionFirstStep = true;

	boolean confirmRestart = false;

	boolean win = false;

	Random r;

	byte cursorItem = 1;

	/**
	 * Also records the move for undo. Decrement records nothing, so scrambling and undo leave the
	 * history untouched.
	 */
	public void Augment(byte step) {
		/*
		 * Augmenting the element at position step by 1, and its corresponding
		 * row & column.
		 */
		for (byte i = 1; i <= level; i++) {
			// Row start is level * ((step-1)/level). On 3x3, step 5 gives 3, so cells 4..6 change.
			N[level * ((step - 1) / level) + i]++;
		}
		for (byte i = 1; i <= level; i++) {
			// Column is (step-1)%level + 1. On 3x3, step 5 gives column 2, so cells 2, 5 and 8
			// change.
			N[level * (i - 1) + ((step - 1) % level) + 1]++;
		}
		N[step]--; // as it has been included twice
		// Each cell rises by at most 1, so 9 wraps to 0.
		for (byte j = 1; j <= (level * level); j++) {
			N[j] = (byte) (N[j] % Modulo);
		}
		saveUndo(step);
	}

	/**
	 * Inverse of Augment, used to scramble the board in init and to undo a move.
	 */
	public void Decrement(byte step) { // Same as Augmentation, but -1
		for (byte i = 1; i <= level; i++) {
			N[level * ((step - 1) / level) + i]--;
		}
		for (byte i = 1; i <= level; i++) {
			N[level * (i - 1) + ((step - 1) % level) + 1]--;
		}
		N[step]++; // as it has been included twice
		for (byte j = 1; j <= (level * level); j++) {
			// A cell falls by at most 1, so -1 wraps to 9.
			if (N[j] < 0) {
				N[j] = (byte) (N[j] + Modulo);
			}
		}
	}

	/**
	 * Record 1 holds two ints: level, then Steps. When the store is empty, the defaults 3 and 4
	 * are written so that SaveOptions can overwrite record 1.
	 */
	public void LoadOptions() {
		RecordStore rs = null;
		try {
			/* Open up the record store */
			rs = RecordStore.openRecordStore("options", true);
			/* Load Preferences from record store */
			if (rs.getNumRecords() > 0) {
				byte[] data = rs.getRecord(1);
				DataInputStream dis = new DataInputStream(
						new ByteArrayInputStream(data, 0, data.length));
				level = (byte) (dis.readInt());
				Steps = dis.readInt();
				// Only sizes 3..7 are kept, matching the size choices and the array capacity.
				if ((level <= 2) || (level >= 8)) {
					level = 3;
				}
				TopNumber = level * level + 1;
				if ((Steps < 4) | (Steps > MaxSteps)) {
					Steps = 4;
				}
			} /* Save Preferences if no record store was found */
			else {
				// This layout must match SaveOptions and LoadOptions: two 4-byte ints.
				ByteArrayOutputStream baos = new ByteArrayOutputStream(12);
				DataOutputStream dos = new DataOutputStream(baos);
				dos.writeInt(3);
				dos.writeInt(4);
				dos.flush();
				dos.close();
				byte[] data = baos.toByteArray();
				rs.addRecord(data, 0, data.length);
			}
		} catch (Exception e) {
			// On failure the current fields stay as they are.
			System.out.println("Exception in Load");
		} finally {
			/* Close the record store */
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (Exception e) {
				}
			}
		}
	}

	public void Restart() { // clean the undo/redo data, and back to the
							// begining.
		int k = 1;
		// Only the slots used by the last game are cleared.
		while (k <= moveCounter && k < userSteps.length) {
			userSteps[k] = 0;
			k++;
		}
		solutionCounter = 0;
		moveCounter = 1;
		solutionFirstStep = true;
		cursorItem = 1;
		statusBar = "";
	}

	/**
	 * Overwrites record 1, which LoadOptions creates. If it is missing, setRecord throws and the
	 * failure is only printed.
	 */
	public void SaveOptions() {

		RecordStore rs = null;

		try {

			/* Open up the record store */

			rs = RecordStore.openRecordStore("options", true);

			/* Save Preferences into Byte Array */

			ByteArrayOutputStream baos = new ByteArrayOutputStream(12);

			DataOutputStream dos = new DataOutputStream(baos);

			dos.writeInt(level);

			dos.writeInt(Steps);

			dos.flush();

			dos.close();

			byte[] data = baos.toByteArray();

			/* Save Byte Array into record store */

			rs.setRecord(1, data, 0, data.length);

		} catch (Exception e) {

			System.out.println("Exception in save");

		} finally {

			/* Close the record store */

			if (rs != null) {

				try {

					rs.closeRecordStore();

				} catch (Exception e) {

				}

			}

		}

	}

	/**
	 * Starts from a board of all 9s and applies Steps random Decrements. Applying Augment over
	 * Solution[1..Steps] therefore restores all 9s. Original keeps the scrambled board for '#' and
	 * '*'.
	 */
	public void init() { // initialization of the array, solution, original
		// map, ...
		byte i;
		System.gc();
		for (i = 1; i <= (level * level); i++) {
			N[i] = (byte) (Modulo - 1);
		}
		for (i = 1; i <= (level * level); i++) {
			N[i] = (byte) (N[i] % Modulo);
		}
		r = new Random();
		for (i = 1; i <= Steps; i++) {
			// Gives 0..level*level-1, and the next line shifts it to a 1-based cell.
			Solution[i] = (byte) (Math.abs(r.nextInt()) % (TopNumber - 1));
			Solution[i]++;
			Decrement(Solution[i]);
		}

		for (i = 1; i <= (level * level); i++) {
			Original[i] = N[i];
		}
	}

	public void keyPressed(int keyCode) { // keys treatment
		byte key = 0;
		switch (keyCode) {
		case KEY_Close:
			closeMessage = "Close";
			break;
		case KEY_Call:
			break;
		case KEY_VolumeUp:
			break;
		case KEY_VolumeDown:
			break;
		case Key_Record:
			break;
		case KEY_Play:
			break;
		case '0':
			// Undo reverses the last recorded move and puts the cursor on the cell of the move
			// before it.
			if (moveCounter > 1) {
				moveCounter--;
				Decrement(userSteps[moveCounter]);
				if (moveCounter > 1) {
					cursorItem = userSteps[moveCounter - 1];
				} else {
					cursorItem = 1;
				}
			}
			break;
		case ('*'):
			// The first press restores the scrambled board and clears the move history. Each later
			// press applies one solution step through Augment, which also records it for undo.
			if (solutionFirstStep) { // initialization of the solution
				Restart();
				solutionFirstStep = false;
				solutionCounter = 1;
				cursorItem = Solution[1]; // cursor is at first solution step
				for (int i = 1; i <= (level * level); i++) {
					N[i] = Original[i]; // get back to the original (unsolved)
					// map
				}
			} else if (solutionCounter <= Steps) {
				Augment(Solution[solutionCounter]);
				if (solutionCounter < (Steps)) {
					cursorItem = Solution[solutionCounter + 1];
				}
				solutionCounter++;
			}
			break;
		case ('#'):

			// paint sets confirmRestart while the board is won. Then '#' builds a new puzzle;
			// otherwise it restarts the same one.
			if (confirmRestart) {
				confirmRestart = false;
				statusBar = "";
				Restart();
				init();
				repaint();
			} else {
				Restart();
				for (int i = 1; i <= (level * level); i++) {
					N[i] = Original[i]; // get back to the original (unsolved)
					// map
				}
			}
			break;
		case ('1'):
			// Digits select cells 1..9 directly, but they take effect only on a 3x3 board.
			key = 1;
			break;
		case ('2'):
			key = 2;
			break;
		case ('3'):
			key = 3;
			break;
		case ('4'):
			key = 4;
			break;
		case ('5'):
			key = 5;
			break;
		case ('6'):
			key = 6;
			break;
		case ('7'):
			key = 7;
			break;
		case ('8'):
			key = 8;
			break;
		case ('9'):
			key = 9;
			break;
		default: // for character changing, making one step at a time
			int action = getGameAction(keyCode);
			switch (action) {
			case Canvas.RIGHT:
				// Cells in the last column have index % level == 0, so the cursor stops at the
				// right edge.
				if ((cursorItem % level) != 0) {
					cursorItem++;
				}
				break;
			case Canvas.LEFT:
				if (((cursorItem - 1) % level) != 0) {
					cursorItem--;
				}
				break;
			case Canvas.FIRE:
				Augment(cursorItem);
				break;
			case Canvas.DOWN:
				// Moves down only when the cursor is not in the bottom row.
				if (cursorItem <= (level * level - level)) {
					cursorItem = (byte) (cursorItem + level);
				}
				break;
			case Canvas.UP:
				if (cursorItem > level) {
					cursorItem = (byte) (cursorItem - level);
				}
				break;
			}
		}
		if ((level == 3) && (key != 0)) {
			Augment(key);
		}
		repaint();
	}

	public void paint(Graphics g) { // paint the map and status
		width = getWidth();
		height = getHeight();
		Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_UNDERLINED,
				Font.SIZE_SMALL);

		g.setColor(0xffffff);
		g.fillRect(0, 0, width, height);
		g.setColor(0x000000);

		g.setColor(0x000000);
		g.setFont(f);

		// Recomputed on every repaint. The game is won when all cells equal cell 1.
		win = true;
		for (i = 1; i <= (level * level); i++) {
			if (i != cursorItem) {
				// The bottom 10 pixels are reserved for the status bar. Row r's baseline sits at
				// (r+1)*(height-10)/level.
				g.drawString(String.valueOf(N[i]), ((i - 1) % level) * width
						/ level, ((i - 1) / level + 1) * (height - 10) / level,
						Graphics.BASELINE | Graphics.LEFT);
			} else {
				// The cursor cell is drawn in the background color, so it appears blank.
				g.setColor(0xffffff);
				g.drawString(String.valueOf(N[i]), ((i - 1) % level) * width
						/ level, ((i - 1) / level + 1) * (height - 10) / level,
						Graphics.BASELINE | Graphics.LEFT);
				g.setColor(0x000000);
			}
			win = win & (N[i] == N[1]);
		}
		if (win) {
			confirmRestart = true;
			statusBar = "# for new game";
		} else {
			confirmRestart = false;
			statusBar = "";
		}
		g.setColor(0x000000);
		g.fillRect(0, height - 10, width - 10, height);
		g.setColor(0xffffff);
		g.drawString("m:" + String.valueOf(moveCounter - 1) + "/"
				+ String.valueOf(Steps) + statusBar, 0, height, Graphics.BASELINE
				| Graphics.LEFT);
	}

	public void saveUndo(byte step) {
		// When all slots are used, the oldest move is dropped to make room for this one.
		if (moveCounter == userSteps.length) {
			System.arraycopy(userSteps, 2, userSteps, 1, userSteps.length - 2);
			moveCounter--;
		}
		userSteps[moveCounter++] = step;
	}
}
