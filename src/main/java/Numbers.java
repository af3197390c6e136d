/*
 * Runs the game as a MIDlet: startApp builds the text, status and settings forms, attaches
 * commands to them and to the two canvases, then shows the about canvas. Every command reaches
 * commandAction, which picks an action by label and switches screens. The settings form writes
 * size and difficulty into the game canvas's level, TopNumber and Steps before the game restarts.
 * Start loads the stored options instead, and destroyApp stores them before the MIDlet ends.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

public class Numbers extends MIDlet implements CommandListener {

	Display display;

	static Numbers numbers;

	Form myform, statusform, settingsform;

	String ENTER = "\n";

	ChoiceGroup cg, cg2;

	private static final String strHelp = "Numbers 0.7 is a simple number game. It consists of an "
			+ "array of numbers. To win the game, you should make all the "
			+ " equal to 9. If you press Fire on any selected element "
			+ "then  all elements of the corresponding row & column will increase by 1.\n"
			+ " The game's intial options are the easiest: 3x3 and depth is 6. Interface is easy:\n"
			+ " You can navigate using the navigation keys, then press "
			+ "Fire to increase the elements of the row & column by 1. Only if the array is 3x3 then you "
			+ "can use the keypad (for example:if you press 8 "
			+ "then you will increase all elements of the second row and the third column.\n"
			+ " #: restart\n 0: undo (up to 500)\n *: solution (keep pressing * to see the whole solution)\n Hope you will enjoy it.";

	private static final String strAbout = "Numbers 0.7 is a simple number game  written By Alex Example. All java sources are copyrighted to me. I saw the "
			+ "game once when i was a kid in an old calc, and i programmed it in one day.\n"
			+ " The original idea of the game is registered to their authors\n "
			+ "This software can be distributed for personal use only (No modification is allowed). If you enjoy this game, "
			+ "please drop me an email or send me a SMS & tell me your comments and suggestions (This will encourage me a lot). To Contact the author:\n"
			+ " Email:author@mail.example\n"
			+ " mobile: +000-00-000001\n"
			+ " Tel: +000-00-000002.\n";

	StringItem si, so;

	/**
	 * This is the one game canvas used by every command, and its fields hold the board settings
	 * that Settings reads and Ok writes.
	 */
	NumbersCanvas c = new NumbersCanvas();

	AboutCanvas ac = new AboutCanvas();

	protected void destroyApp(boolean unconditional) {
		// Stores the current level and Steps in the options record store, so that a later Start
		// restores them.
		c.SaveOptions();
		display.setCurrent(null);
		notifyDestroyed();
	}

	protected void pauseApp() {
	}

	/**
	 * Implementation of CommandListener.
	 */

	public void commandAction(Command cmd, Displayable disp) {
		// The action is chosen by the command's label, so a label changed in startApp must be
		// changed here as well.
		String label = cmd.getLabel();
		if (label == "Start") {
			// LoadOptions reads size and step count from the record store, or writes the defaults
			// 3 and 4 when the store is empty. init then scrambles a board with them.
			c.LoadOptions();
			c.init();
			display.setCurrent(c);
		} else if (label == "Ok") {
			// Size index 0 to 4 maps to level 3 to 7. For example, 5x5 (index 2) gives level 5 and
			// TopNumber 26, one more than the 25 cells, since cells are counted from 1.
			c.level = (byte) (cg2.getSelectedIndex() + 3);
			c.TopNumber = c.level * c.level + 1;
			switch (cg.getSelectedIndex()) {
			case 0:
				c.Steps = 6;
				break;

			case 1:
				c.Steps = 12;
				break;

			case 2:
				c.Steps = 18;
				break;

			case 3:
				// SuperHard uses the canvas's MaxSteps of 36, which is also the size the Solution
				// array was built for.
				c.Steps = c.MaxSteps;
				break;

			default:
				c.Steps = 6;
				break;
			}
			// Restart runs before init so that the old board's undo history and solution cursor
			// are cleared before a new board is scrambled.
			c.Restart();
			c.init();
			c.repaint();
			display.setCurrent(c);
		} else if (label == "Cancel") {
			display.setCurrent(c);
		} else if (label == "Exit") {
			destroyApp(false);
		} else if (label == "Quit") {
			display.setCurrent(ac);
		} else if (label == "Status") {
			System.gc();

			so.setText(String.valueOf(Runtime.getRuntime().freeMemory())
					+ "/" + String.valueOf(Runtime.getRuntime().totalMemory()));
			display.setCurrent(statusform);
		} else if (label == "About") {
			si.setText(strAbout);
			display.setCurrent(myform);
		} else if (label == "Help") {
			si.setText(strHelp);
			display.setCurrent(myform);
		} else if (label == "Settings") {
			// Preselects the current size. A level outside 3 to Maxlevel is reset to 3 so the
			// index stays within the five choices.
			if (c.level >= 3 && c.level <= c.Maxlevel) {
				cg2.setSelectedIndex(c.level - 3, true);
			} else {
				c.level = 3;
				cg2.setSelectedIndex(0, true);
			}
			// Maps Steps back to a difficulty index by range. The stored default of 4 falls under
			// Easy, and a value above MaxSteps leaves the previous choice selected.
			if (c.Steps <= 6) {
				cg.setSelectedIndex(0, true);
			}

			if ((c.Steps > 6) && (c.Steps <= 12)) {
				cg.setSelectedIndex(1, true);

			}
			if ((c.Steps > 12) && (c.Steps <= 18)) {
				cg.setSelectedIndex(2, true);
			}
			if ((c.Steps > 18) && (c.Steps <= c.MaxSteps)) {
				cg.setSelectedIndex(3, true);
			}
			display.setCurrent(settingsform);
		} else if (label == "New") {
			c.Restart();
			c.init();
			c.repaint();
			display.setCurrent(c);
		}

	}

	/**
	 * Builds the forms, choice groups and commands, then shows the about
	 * screen.
	 */

	protected void startApp() {

		display = Display.getDisplay(this);

		myform = new Form(null);
		statusform = new Form("Status");
		settingsform = new Form("Settings");
		si = new StringItem(null, "");
		so = new StringItem("Memory", "");

		String[] sg2 = { "3x3", "4x4", "5x5", "6x6", "7x7" };
		String[] sg = { "Easy (6)", "Medium (12)", "Hard (18)",
				"SuperHard (36)" };
		cg = new ChoiceGroup("Difficulty", Choice.EXCLUSIVE, sg, null);
		cg2 = new ChoiceGroup("Size", Choice.EXCLUSIVE, sg2, null);

		// The settings and status forms offer Cancel back to the game, and the text form offers
		// Quit to the about canvas.
		Command exit = new Command("Exit", Command.SCREEN, 2);
		Command ok = new Command("Ok", Command.BACK, 0);
		Command quit = new Command("Quit", Command.SCREEN, 2);
		Command cancel = new Command("Cancel", Command.SCREEN, 1);
		Command status = new Command("Status", Command.SCREEN, 3);
		Command help = new Command("Help", Command.SCREEN, 4);
		Command about = new Command("About", Command.SCREEN, 4);
		Command start = new Command("Start", Command.SCREEN, 0);
		Command settings = new Command("Settings", Command.SCREEN, 1);
		Command newgame = new Command("New", Command.SCREEN, 0);

		ac.addCommand(about);
		ac.addCommand(start);
		ac.addCommand(help);
		ac.addCommand(exit);
		ac.setCommandListener(this);
		c.addCommand(exit);
		c.addCommand(settings);
		c.addCommand(status);
		c.setCommandListener(this);
		c.addCommand(newgame);
		settingsform.addCommand(ok);
		settingsform.addCommand(cancel);
		settingsform.setCommandListener(this);
		settingsform.append(cg);
		settingsform.append(cg2);

		myform.addCommand(quit);
		myform.setCommandListener(this);
		myform.append(si);
		statusform.append(so);
		statusform.setCommandListener(this);
		statusform.addCommand(cancel);

		// The about canvas is the entry screen, and its Start command opens the game.
		display.setCurrent(ac);
	}
}
