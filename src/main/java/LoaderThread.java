/**
 * Started by GameScreen.startLoading: has the MIDlet open the more-games page off the run loop.
 */
final class LoaderThread extends Thread {
	private final GameScreen screen;

	LoaderThread(GameScreen screen) {
		this.screen = screen;
	}

	public void run() {
		try {
			GameScreen.getMain(screen).activate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
