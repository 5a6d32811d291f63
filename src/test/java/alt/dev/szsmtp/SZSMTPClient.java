package alt.dev.szsmtp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Starts SZSMTP.main with the shipped settings on a free port and talks to it over a socket.
 */
class SZSMTPClient {
	private static int _port = 0;
	private Socket _socket = null;
	private BufferedReader _reader = null;
	private List _greeting = null;

	/**
	 * Starts the server once per JVM, leaving out the settings lines that begin with aSkippedPrefix.
	 */
	static synchronized void startServer(String aSkippedPrefix) throws Exception {
		if (_port == 0) {
			try (ServerSocket aServerSocket = new ServerSocket(0)) {
				_port = aServerSocket.getLocalPort();
			}
			File aFile = File.createTempFile("szsmtp",".properties");
			aFile.deleteOnExit();
			try (FileWriter aWriter = new FileWriter(aFile)) {
				for (String aLine : Files.readAllLines(Paths.get("szsmtp.properties"))) {
					if (!aLine.startsWith(aSkippedPrefix)) {
						aWriter.write(aLine.replaceFirst("^port=.*","port=" + _port) + "\n");
					}
				}
			}
			Thread aThread = new Thread(() -> {
				try {
					SZSMTP.main(new String[] {aFile.getPath()});
				} catch (Exception anException) {
					throw new RuntimeException(anException);
				}
			});
			aThread.setDaemon(true);
			aThread.start();
		}
	}

	SZSMTPClient() throws Exception {
		for (int anIdx = 0; _socket == null; anIdx++) {
			try {
				_socket = new Socket("localhost",_port);
			} catch (Exception anException) {
				if (anIdx > 100) {
					throw anException;
				}
				Thread.sleep(100);
			}
		}
		_socket.setSoTimeout(10000);
		setSocket(_socket);
		_greeting = reply();
	}

	List greeting() {
		return _greeting;
	}

	Socket socket() {
		return _socket;
	}

	void setSocket(Socket aSocket) throws Exception {
		_socket = aSocket;
		_reader = new BufferedReader(new InputStreamReader(aSocket.getInputStream(),"ASCII"));
	}

	/**
	 * Reads one reply, each of its lines with the CRLF that ends it.
	 */
	List reply() throws Exception {
		List someLines = new ArrayList();
		String aLine = null;
		do {
			StringBuilder aBuilder = new StringBuilder();
			int aChar;
			while ((aChar = _reader.read()) != -1) {
				aBuilder.append((char)aChar);
				if (aChar == '\n') {
					break;
				}
			}
			aLine = aBuilder.toString();
			someLines.add(aLine);
		} while (aLine.length() > 3 && aLine.charAt(3) == '-');
		return someLines;
	}

	void send(String aLine) throws Exception {
		OutputStream anOutputStream = _socket.getOutputStream();
		anOutputStream.write((aLine + "\r\n").getBytes("ASCII"));
		anOutputStream.flush();
	}

	/**
	 * Sends aLine and returns the first line of the reply, without its CRLF.
	 */
	String command(String aLine) throws Exception {
		send(aLine);
		return ((String)reply().get(0)).trim();
	}

	String login(String aUser,String aPassword) throws Exception {
		return command("AUTH PLAIN " + Base64.getEncoder().encodeToString(("\0" + aUser + "\0" + aPassword).getBytes("UTF-8")));
	}
}
