package alt.dev.szsmtp;

import java.io.PrintWriter;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One SMTP command; one instance of each serves every session.
 */
abstract class SZSMTPCommand {
	private static Map _commands = null;

	abstract String name();

	/**
	 * The least session state in which the command may run.
	 */
	abstract int state();

	/**
	 * Returns true when the session's state allows the command; else writes a 530 reply and
	 * returns false.
	 */
	boolean execute(SZSMTPSession aSMTPSession,PrintWriter aWriter,List someTokens) {
		if (aSMTPSession.state() >= state()) {
			return true;
		}
		aWriter.println("530 Invalid state");
		return false;
	}

	public String toString() {
		return name();
	}

	private static synchronized Map commands() {
		if (_commands == null) {
			SZSMTPCommand[] someCommands = new SZSMTPCommand[] {new SZSMTPHelo(),new SZSMTPEhlo(),new SZSMTPStarttls(),new SZSMTPAuth(),new SZSMTPMail(),new SZSMTPRcpt(),new SZSMTPRset(),new SZSMTPNoop(),new SZSMTPQuit(),new SZSMTPUnknown()};
			_commands = new TreeMap(String.CASE_INSENSITIVE_ORDER);
			for (int anIdx = 0; anIdx < someCommands.length; anIdx++) {
				_commands.put(someCommands[anIdx].name(),someCommands[anIdx]);
			}
		}
		return _commands;
	}

	/**
	 * Finds the command by name without regard to case; a name no command has gives UNKNOWN.
	 */
	static SZSMTPCommand commandWithName(String aName) {
		SZSMTPCommand aCommand = (SZSMTPCommand)commands().get(aName);
		if (aCommand == null) {
			aCommand = (SZSMTPCommand)commands().get(SZSMTPUnknown.Name);
		}
		return aCommand;
	}
}
