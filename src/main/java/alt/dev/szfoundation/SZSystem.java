package alt.dev.szfoundation;

public final class SZSystem {
	private static volatile boolean _shouldExit = false;

	static {
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				_shouldExit = true;
			}
		});
	}

	private SZSystem() {
		super();
	}

	/**
	 * True once the JVM has begun to shut down.
	 */
	public static boolean shouldExit() {
		return _shouldExit;
	}
}
