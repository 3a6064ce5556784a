import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/** 
 * Cupid2 Main MIDlet starts GameCanvas
 */
public class Cupid2 extends MIDlet implements CommandListener{

	Display display;
	GameCanvas screen;
	// Command to exit.
	private Command exitCommand = new Command("End", Command.SCREEN, 0);
	
	/**
	 *  Constructor of MIDlet
	 */
	public Cupid2() {
		// The display is fetched once here and handed to GameCanvas, so both share the same
		// Display for this MIDlet.
		display = Display.getDisplay(this);
		screen = new GameCanvas(display);
		screen.addCommand(exitCommand);
		screen.setCommandListener(this);
	}
	
	/**
	 * Respond to commands. Exit command destroys and exits app.
	 */
	public final void commandAction(Command c, Displayable s) {
		if (c == exitCommand) {
			// destroyApp is called directly because notifyDestroyed does not invoke it, so the
			// canvas would otherwise keep running.
			destroyApp(false);
			notifyDestroyed();
		}
	}

	/**
	 * Clears the display and stops the canvas.
	 */
	public final void destroyApp(boolean unconditional) {
		display.setCurrent(null);
		screen.stop();
	}

	/**
	 * Shuts the canvas down while paused.
	 */
	public final void pauseApp() {
		screen.shutdown();
	}

	/**
	 * Starts the canvas.
	 */
	public final void startApp() throws MIDletStateChangeException {
		// startApp can run again after pauseApp, so each resume restarts the canvas.
		screen.start();
	}

}
