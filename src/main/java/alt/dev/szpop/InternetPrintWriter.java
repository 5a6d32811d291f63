package alt.dev.szpop;

import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * A PrintWriter that ends each line with CRLF, as Internet protocols ask, whatever the platform.
 */
public class InternetPrintWriter extends PrintWriter {
	private boolean _autoFlush = false;

	public InternetPrintWriter(OutputStream anOutputStream,boolean autoFlush) {
		super(anOutputStream,autoFlush);
		_autoFlush = autoFlush;
	}

	private boolean autoFlush() {
		return _autoFlush;
	}

	public void println() {
		synchronized (lock) {
			print("\r\n");
			if (autoFlush()) {
				flush();
			}
		}
	}
}
