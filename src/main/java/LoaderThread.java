/**
 * Started by GameScreen.startMoreGames: has the MIDlet open the more-games page off the run loop.
 */
final class LoaderThread extends Thread {
	private final GameScreen screen;

	LoaderThread(GameScreen screen) {
		this.screen = screen;
	}

	public void run() {
		try {
			// The call runs on this thread, not the run loop. A failure, such as openMoreGames'
			// ConnectionNotFoundException, is only printed and the thread then ends.
			GameScreen.getMain(screen).openMoreGames();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
