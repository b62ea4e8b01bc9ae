/*
 * Runs the game as a MIDlet. startApp builds one GameScreen, starts it as a Runnable on a thread
 * of its own and shows it. shutdown and openMoreGames are what the screen's side uses to end the
 * MIDlet or to hand a page to the platform.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates the one GameScreen, makes it current and runs its loop on a thread of its own.
 */
public class Main extends MIDlet {
	private GameScreen screen;

	protected void startApp() {
		// startApp runs again after pauseApp; the loop is started only once.
		if (screen == null) {
			screen = new GameScreen(this);
			new Thread(screen).start();
		}
		Display.getDisplay(this).setCurrent(screen);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	void shutdown() {
		// destroyApp does nothing here, so shutdown's only effect on the host is the
		// notifyDestroyed signal that follows.
		destroyApp(true);
		notifyDestroyed();
	}

	// Asks the platform to open the more-games page; the JAD attribute More-Games-URL names it.
	void openMoreGames() throws ConnectionNotFoundException {
		// platformRequest returns whether the MIDlet must exit first, and this call ignores that
		// answer.
		platformRequest(getAppProperty("More-Games-URL"));
	}
}
