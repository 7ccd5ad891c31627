/*
 * Mirrors System.out and System.err into a Swing text area and keeps the frame title showing how
 * many requests the listener handler has reported. The constructor builds the frame, redirects
 * both streams, registers as listener and then starts the thread, so output is captured from the
 * start. The thread checks the counter once a second and ends when the frame is no longer
 * displayable or the thread is interrupted.
 */
package syteto.proxysniffer;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * The recorder's console window (option -window): shows the recorder's log (System.out and
 * System.err) and counts the proxied requests in its title. Built and started by its
 * constructor; without a display the constructor fails.
 */
class ProxySnifferWindowThread extends Thread implements ProxySnifferListenerHandler.Listener {

	/**
	 * Upper bound on the characters kept in the text area; older text is cut from the front.
	 */
	private static final int MAX_TEXT_LENGTH = 500000;

	private final JFrame frame;
	private final JTextArea textArea = new JTextArea();
	private volatile int requestCount = 0;

	ProxySnifferWindowThread(ProxySnifferListenerHandler listenerHandler, String[] args) {
		super("prx-window");
		setDaemon(true);
		frame = new JFrame("Proxy Recorder Console");
		textArea.setEditable(false);
		textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		frame.getContentPane().add(new JScrollPane(textArea), BorderLayout.CENTER);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setSize(900, 600);
		frame.setVisible(true);

		PrintStream console = new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				write(new byte[] { (byte) b }, 0, 1);
			}

			@Override
			public void write(byte[] b, int off, int len) {
				append(new String(b, off, len));
			}
		}, true);
		System.setOut(console);
		System.setErr(console);
		listenerHandler.addListener(this);
		start();
	}

	private void append(final String text) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				textArea.append(text);
				int length = textArea.getDocument().getLength();
				// Trims from the start, e.g. at 500010 characters the range 0 to 10 is removed,
				// leaving the newest 500000.
				if (length > MAX_TEXT_LENGTH)
					textArea.replaceRange("", 0, length - MAX_TEXT_LENGTH);
				textArea.setCaretPosition(textArea.getDocument().getLength());
			}
		});
	}

	@Override
	public void requestReceived(HttpRequest httpRequest, int requestId) {
		requestCount++;
	}

	@Override
	public void responseReceived(HttpResponse httpResponse, int requestId) {
	}

	@Override
	public void run() {
		// Starts at -1, which differs from any count, so the first pass sets the title even with
		// zero requests.
		int shownCount = -1;
		while (frame.isDisplayable()) {
			if (shownCount != requestCount) {
				shownCount = requestCount;
				final String title = "Proxy Recorder Console - " + shownCount + " requests";
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						frame.setTitle(title);
					}
				});
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
