/*
 * Keeps one Shell per remote session reported by SessionRequests and moves text both ways between
 * them. Output events collect text in a Shell's pending buffer. A flush event writes that text
 * into the Shell's pipes, whose inner ends go to the Shell's m object, and requests updates again.
 * A 250 ms poll on handler reads what comes out of the active Shell's pipe and sends it as keys.
 * ShellTracker keeps connection order and the active session, and currentSession is the first
 * argument of every source call.
 */
package app.prompt;

import android.os.Handler;
import android.view.MotionEvent;

import app.client.rpc.SessionRequests;
import app.util.ActionHub;
import app.util.ByteArray;
import app.util.Logger;
import app.util.events.ValueNotifier;
import app.util.events.ChangeNotifier;
import app.util.events.Lifecycle;
import app.util.events.Listener3;
import app.util.events.Listener4;
import app.util.events.PairCallback;

import d.a.a.m;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShellManager implements ResultHandler.Callback {

	/**
	 * Fires the failure message of a connect that did not succeed.
	 */
	public ValueNotifier<String> errorSignal = new ValueNotifier<String>();
	/**
	 * Fires the newly active session, or null once the last shell closes; only activateSession
	 * fires it.
	 */
	public ValueNotifier<ByteArray> activeShellSignal = new ValueNotifier<ByteArray>();
	public ValueNotifier<Integer> keySignal = new ValueNotifier<Integer>();
	/**
	 * Fires after each closed session is removed.
	 */
	public ChangeNotifier clearSignal = new ChangeNotifier();
	public ChangeNotifier threeFingerTapSignal = new ChangeNotifier();

	/**
	 * Keeps sessions in connection order in a list for index access, plus a map for lookup. Lookup
	 * and removal rely on ByteArray's equals and hashCode. getSessionIds returns the live list,
	 * not a copy.
	 */
	public class ShellTracker {
		private final ArrayList<ByteArray> sessionIds = new ArrayList<ByteArray>();
		private final HashMap<ByteArray, Shell> shellsById = new HashMap<ByteArray, Shell>();
		private ByteArray activeSession;

		public void addShell(Shell s) {
			sessionIds.add(s.getSession());
			shellsById.put(s.getSession(), s);
		}

		public Shell getShellAt(int index) {
			return getShell(sessionIds.get(index));
		}

		public Shell removeShell(ByteArray s) {
			sessionIds.remove(s);
			return shellsById.remove(s);
		}

		/**
		 * Unfocuses the previous shell and focuses the new one; a null or untracked id is accepted
		 * and leaves no tracked shell focused.
		 */
		public void setActive(ByteArray s) {
			if (shellsById.get(activeSession) != null) {
				shellsById.get(activeSession).setFocused(false);
			}
			activeSession = s;
			if (shellsById.get(s) != null) {
				shellsById.get(s).setFocused(true);
			}
		}

		public ArrayList<ByteArray> getSessionIds() {
			return sessionIds;
		}

		@Override
		public String toString() {
			return "Ids: " + sessionIds.toString() + " Shells: " + shellsById.toString();
		}

		public int indexOfSession(ByteArray s) {
			return sessionIds.indexOf(s);
		}

		public Shell getShell(ByteArray s) {
			return shellsById.get(s);
		}

		public ByteArray getActiveSession() {
			return activeSession;
		}

		/**
		 * Returns -1 when no session is active.
		 */
		public int getActiveIndex() {
			return sessionIds.indexOf(activeSession);
		}

		public ByteArray getSessionAt(int index) {
			return sessionIds.get(index);
		}

		public Shell getActiveShell() {
			return shellsById.get(activeSession);
		}

		public int size() {
			return sessionIds.size();
		}
	}

	/**
	 * Per-session buffer and pipe pair; as an inner class it uses the manager's source and
	 * currentSession.
	 */
	public class Shell {
		private m terminal;

		private Pipes pipes;
		private int columns;
		private int rows;
		private ByteArray session;
		private StringBuilder pending;

		Shell(ByteArray session) {
			this.session = session;
			this.terminal = new m();
			this.pipes = new Pipes();
			this.pending = new StringBuilder();
			pipes.attachTerminal(terminal);
		}

		/**
		 * Writes and empties the pending text, encoded with the platform default charset, then
		 * requests updates for this session again, as handleConnect does on connect.
		 */
		public void flush() {
			byte[] pendingData = pending.toString().getBytes();
			pending.setLength(0);
			try {
				pipes.getOutWriter().write(pendingData);
			} catch (IOException e) {
				Logger.logError(this, e);
			}
			source.requestUpdates(currentSession, session);
		}

		public ByteArray getSession() {
			return session;
		}

		public m getTerminal() {
			return terminal;
		}

		public int getColumns() {
			return columns;
		}

		public int getRows() {
			return rows;
		}

		public PipedInputStream getInputStream() {
			return pipes.getOutReader();
		}

		public void closeTerminal() {
			if (terminal.c()) {
				terminal.a();
			}
		}

		public void setFocused(boolean focused) {

		}

		/**
		 * Stores the size last parsed from output; nothing else is resized here.
		 */
		public void setSize(int w, int h) {
			this.columns = w;
			this.rows = h;
		}

		/**
		 * Text waits here until the next flush event.
		 */
		public void append(String text) {
			pending.append(text);
		}

	}

	/**
	 * Two crossed pipe pairs: bytes written to outWriter come out of inReader, and bytes written
	 * to inWriter come out of outReader.
	 */
	public static class Pipes {
		private PipedInputStream inReader;
		private PipedOutputStream inWriter;
		private PipedInputStream outReader;
		private PipedOutputStream outWriter;

		public Pipes() {
			this.inReader = new PipedInputStream();
			this.outReader = new PipedInputStream();
			this.inWriter = new PipedOutputStream();
			this.outWriter = new PipedOutputStream();

			try {
				inWriter.connect(outReader);
				inReader.connect(outWriter);
			} catch (IOException e) {
				Logger.logError(this, e);
			}
		}

		/**
		 * The m object gets inReader and inWriter, the inner ends, while outWriter and outReader
		 * stay with Shell and the poll.
		 */
		public void attachTerminal(m terminal) {
			terminal.a(inReader);
			terminal.a(inWriter);
		}

		public PipedOutputStream getOutWriter() {
			return outWriter;
		}

		public PipedInputStream getOutReader() {
			return outReader;
		}

	}

	/**
	 * Set only by setCurrentSession, and null until then.
	 */
	private ByteArray currentSession;
	/**
	 * The outReader of the shell that was last activated; the poll reads only this stream.
	 */
	private PipedInputStream pipeInput;
	private ShellTracker shells = new ShellTracker();
	/**
	 * Prevents a second poll chain: set when polling starts, and cleared when the last shell
	 * closes.
	 */
	private volatile boolean running = false;
	private SessionRequests source;
	/**
	 * The lookbehind stops a match from starting inside a longer number; without it,
	 * "1234567890;24Z" would yield 234567890.
	 */
	private Pattern sizePattern = Pattern.compile("(?<!\\d)(\\d{1,9});(\\d{1,9})Z");
	/**
	 * new Handler() binds to the constructing thread's Looper and throws if that thread has none,
	 * so the manager must be built on a looper thread, where the poll also runs.
	 */
	private Handler handler = new Handler();
	/**
	 * Reposts itself first while running, so a read error does not end the chain. It reads at most
	 * 256 bytes per 250 ms tick, so at most 1024 bytes per second go to the active session.
	 */
	private Runnable pollTask = new Runnable() {
		private byte[] buffer = new byte[256];

		@Override
		public void run() {
			if (running) {
				handler.postDelayed(pollTask, 250);
			}
			try {
				// Checking available() keeps read from blocking the handler thread when no input
				// is waiting.
				if (pipeInput.available() > 0) {
					int bytes = pipeInput.read(buffer);
					if (bytes != -1) {
						String data = new String(buffer, 0, bytes);
						source.sendKeys(currentSession, shells.getActiveSession(), data);
					}
				}
			} catch (IOException e) {
				Logger.logError(this, e);
			}
		}
	};
	private ResultHandler gestures;

	/**
	 * A failed connect only fires errorSignal, and no shell is added.
	 */
	public void handleConnect(ByteArray session, boolean success, String msg) {
		if (!success) {
			errorSignal.fire(msg);
		} else {
			shells.addShell(new Shell(session));
			source.requestUpdates(currentSession, session);
			// startPolling set to true starts polling if it is not already running.
			activateSession(session, true);
		}
	}

	public ShellTracker getShells() {
		return shells;
	}

	/**
	 * The session must be tracked, or this throws. With several shells, the second becomes active
	 * if the first closes, otherwise the one just before the closed one: closing C or A of [A, B,
	 * C] activates B.
	 */
	public void closeSession(ByteArray session) {
		ByteArray s = null;
		if (shells.size() > 1) {
			ByteArray current = shells.getSessionAt(0);

			if (current.equals(session)) {
				s = shells.getSessionAt(1);
			} else {
				s = shells.getSessionAt(shells.indexOfSession(session) - 1);
			}
		} else {
			// When the last shell closes, polling stops with the pending tick taken off, so a shell
			// connecting next starts one polling chain; s stays null, so no shell is left active.
			running = false;
			handler.removeCallbacks(pollTask);
		}

		shells.getShell(session).closeTerminal();
		shells.removeShell(session);
		clearSignal.fire();
		// Passes false, so closing never starts polling itself.
		activateSession(s, false);

	}

	public void setCurrentSession(ByteArray s) {
		this.currentSession = s;
	}

	/**
	 * A null session skips the pipe swap and polling, but it still clears the active shell and
	 * fires null.
	 */
	public void activateSession(ByteArray session, boolean startPolling) {
		if (session != null) {
			pipeInput = shells.getShell(session).getInputStream();
			if (startPolling && !running) {
				running = true;
				handler.post(pollTask);
			}
		}
		shells.setActive(session);
		activeShellSignal.fire(session);
	}

	/**
	 * Always closes index 0; each call removes one shell, so the loop ends, and the last call
	 * stops polling.
	 */
	public void closeAll() {
		while (shells.size() > 0) {
			closeSession(shells.getSessionAt(0));
		}
	}

	/**
	 * Each subscription ends with lf. Each event carries the caller's session first and the
	 * shell's session second, and only the second is used.
	 */
	public ShellManager(Lifecycle lf, SessionRequests source, ActionHub hub) {

		this.source = source;
		gestures = new ResultHandler(hub, this);
		source.started.subscribe(lf, new Listener4<ByteArray, ByteArray, Boolean, String>() {
			@Override
			public void onEvent(ByteArray current, ByteArray session, Boolean isSuccess, String msg) {
				handleConnect(session, isSuccess, msg);
			}
		});

		source.stopped.subscribe(lf, new Listener3<ByteArray, ByteArray, String>() {
			@Override
			public void onEvent(ByteArray current, ByteArray session, String message) {
				closeSession(session);
			}
		});

		source.output.subscribe(lf, new Listener3<ByteArray, ByteArray, String>() {
			@Override
			public void onEvent(ByteArray current, ByteArray session, String data) {
				// Takes the first "cols;rows" followed by Z, so data containing "80;24Z" sets 80
				// columns and 24 rows; numbers of more than 9 digits, which an int may not hold, are
				// no size. The full data is still appended, to a shell that is tracked.
				Matcher matcher = sizePattern.matcher(data);
				if (matcher.find() && getShells().getShell(session) != null) {
					String wString = matcher.group(1);
					String hString = matcher.group(2);
					getShells().getShell(session).setSize(Integer.valueOf(wString), Integer.valueOf(hString));
				}
				if (getShells().getShell(session) != null)
					getShells().getShell(session).append(data);
			}
		});

		source.flush.subscribe(lf, new PairCallback<ByteArray, ByteArray>() {
			@Override
			public void onPair(ByteArray p, ByteArray s) {
				if (getShells().getShell(s) != null)
					getShells().getShell(s).flush();
			}
		});

		source.terminalSizeSync.subscribe(lf, new Listener4<ByteArray, ByteArray, Integer, Integer>() {
			@Override
			public void onEvent(ByteArray current, ByteArray s, Integer x, Integer y) {
				if (getShells().getShell(s) != null)
					getShells().getShell(s).terminal.b(y, x);
			}
		});
	}

	/**
	 * Unlike activateSession, this always starts polling and fires no activeShellSignal.
	 */
	public void switchToSession(ByteArray session) {
		// The session must be tracked, or getShell returns null and this throws.
		pipeInput = shells.getShell(session).getInputStream();
		if (!running) {
			running = true;
			handler.post(pollTask);
		}
		shells.setActive(session);
	}

	public void pressKey(int keyCode) {
		keySignal.fire(keyCode);
	}

	/**
	 * A zero dimension sends nothing, e.g. 80 by 0.
	 */
	public void resizeSession(int x, int y, ByteArray s) {
		if (x != 0 && y != 0)
			source.sendTerminalSize(currentSession, s, x, y);
	}

	/**
	 * Sends x and y to source as a scroll position, not as a size.
	 */
	public void notifyResize(Integer x, Integer y, ByteArray s) {
		source.sendScrollPosition(currentSession, s, x, y);
	}

	public void onTouch(MotionEvent e) {
		gestures.onTouchEvent(e);
	}

	/**
	 * Called by the ResultHandler built around this manager, and relays the trigger as
	 * threeFingerTapSignal.
	 */
	@Override
	public void onTrigger() {
		threeFingerTapSignal.fire();
	}
}
