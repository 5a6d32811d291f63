/*
 * Sends all program messages to the one java.util.logging logger "alt.dev", at FINE, WARNING or
 * SEVERE.
 */
package alt.dev.szfoundation;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes debug, warning and error messages through java.util.logging.
 */
public final class SZLog {
	private static final Logger _logger = Logger.getLogger("alt.dev");

	private SZLog() {
		super();
	}

	private static void log(Level aLevel,Object anObject) {
		// A Throwable is logged with its stack trace attached; anything else becomes text, so null
		// logs as "null".
		if (anObject instanceof Throwable) {
			_logger.log(aLevel,anObject.toString(),(Throwable)anObject);
		} else {
			_logger.log(aLevel,String.valueOf(anObject));
		}
	}

	public static void debug(Object anObject) {
		// FINE is below the logging default of INFO, so these messages show only when the
		// configuration lowers the level.
		log(Level.FINE,anObject);
	}

	public static void warning(Object anObject) {
		log(Level.WARNING,anObject);
	}

	public static void error(Object anObject) {
		log(Level.SEVERE,anObject);
	}
}
