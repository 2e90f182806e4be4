package d.a.a;

/**
 * A small stand-in for the terminal-emulator library that no registry serves (package d.a.a, written
 * for this project from its callers): the library's terminal-wide settings.
 */
public class n {
	/**
	 * Terminal-wide flag; RemoteShellFragment switches it off for Windows hosts. What the library did
	 * with it is not known, so the stand-in keeps the value and reads it nowhere.
	 */
	public static boolean Y;
}
