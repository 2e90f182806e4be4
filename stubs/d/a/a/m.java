package d.a.a;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A small stand-in for the terminal-emulator library that no registry serves (package d.a.a, written
 * for this project from its callers): a terminal session.
 *
 * The remote output arrives on the stream given to {@link #a(InputStream)} (setTermIn): from that call
 * on, a daemon thread reads it as UTF-8 (polling every 20 ms) and writes it into the session's
 * screen (a grid of 24 x 80 until {@link #b(int, int)} sizes it), then redraws the views showing
 * the session. Keys typed in a view ({@link e}) are written as UTF-8 bytes to the stream given to
 * {@link #a(OutputStream)} (setTermOut), on the thread that typed them. {@link #a()} (finish) stops
 * the reading and closes both streams; {@link #c()} (isRunning) is true from setTermIn until then.
 */
public class m {
	private final ScreenBuffer screen = new ScreenBuffer(24, 80);
	private final List<e> views = new CopyOnWriteArrayList<e>();
	private InputStream termIn;
	private OutputStream termOut;
	private Thread reader;
	private volatile boolean running;

	/** setTermIn: starts reading the remote output from in. */
	public void a(InputStream in) {
		termIn = in;
		running = true;
		reader = new Thread(new Runnable() {
			@Override
			public void run() {
				readOutput();
			}
		}, "terminal-session");
		reader.setDaemon(true);
		reader.start();
	}

	/** setTermOut: typed keys are written to out. */
	public void a(OutputStream out) {
		termOut = out;
	}

	/** isRunning */
	public boolean c() {
		return running;
	}

	/** finish */
	public void a() {
		running = false;
		if (reader != null) {
			reader.interrupt();
		}
		closeQuietly(termIn);
		closeQuietly(termOut);
	}

	/**
	 * updateSize, rows first (as ShellManager passes them): sets the screen to rows x columns; a size
	 * without rows or columns is ignored.
	 */
	public void b(int rows, int columns) {
		if (rows <= 0 || columns <= 0) {
			return;
		}
		synchronized (screen) {
			screen.resize(rows, columns);
		}
		redraw();
	}

	ScreenBuffer getScreen() {
		return screen;
	}

	void attach(e view) {
		views.add(view);
	}

	void detach(e view) {
		views.remove(view);
	}

	void write(String text) {
		try {
			termOut.write(text.getBytes(StandardCharsets.UTF_8));
			termOut.flush();
		} catch (IOException ex) {
			// A closed session takes no more keys.
		}
	}

	private void readOutput() {
		Reader text = new InputStreamReader(termIn, StandardCharsets.UTF_8);
		char[] buffer = new char[1024];
		try {
			// Polls instead of blocking in read: a piped stream wakes a blocked reader only on flush
			// or after a second, so output would show late.
			while (running) {
				if (!text.ready()) {
					Thread.sleep(20);
					continue;
				}
				int count = text.read(buffer);
				if (count == -1) {
					break;
				}
				synchronized (screen) {
					screen.append(buffer, count);
				}
				redraw();
			}
		} catch (IOException ex) {
			// Closed by finish, or the pipe broke: the output ends.
		} catch (InterruptedException ex) {
			// Interrupted by finish.
		}
		running = false;
	}

	private void redraw() {
		for (e view : views) {
			view.postInvalidate();
		}
	}

	private static void closeQuietly(java.io.Closeable stream) {
		if (stream == null) {
			return;
		}
		try {
			stream.close();
		} catch (IOException ex) {
			// Already closed.
		}
	}
}
