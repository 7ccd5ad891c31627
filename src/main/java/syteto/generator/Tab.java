package syteto.generator;

import java.io.PrintWriter;

/**
 * Writes the code of one recorded request, each line indented by the inner loops open at it.
 * While "write in memory" is on, the lines are kept instead (the response checks of a URL that
 * runs in a parallel thread, written later into the page's asynch response check method).
 */
public class Tab {

	private PrintWriter pw;
	private InnerLoopStack innerLoopStack;
	private boolean writeInMemory = false;
	private StringBuffer memory = new StringBuffer();
	private boolean lineStart = true;

	public Tab(PrintWriter pw, InnerLoopStack innerLoopStack) {
		this.pw = pw;
		this.innerLoopStack = innerLoopStack;
	}

	public void setWriteInMemory(boolean writeInMemory) {
		this.writeInMemory = writeInMemory;
	}

	public boolean hasDataInMemory() {
		return memory.length() > 0;
	}

	public String getAndClearMemory() {
		String s = memory.toString();
		memory = new StringBuffer();
		return s;
	}

	public void print(String s) {
		String text = (lineStart ? innerLoopStack.getTabs() : "") + s;
		if (writeInMemory) {
			memory.append(text);
		}
		else {
			pw.print(text);
		}
		lineStart = false;
	}

	public void println(String s) {
		print(s);
		println();
	}

	public void println() {
		if (writeInMemory) {
			memory.append(System.lineSeparator());
		}
		else {
			pw.println();
		}
		lineStart = true;
	}
}
