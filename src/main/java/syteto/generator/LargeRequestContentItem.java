package syteto.generator;

/**
 * A request content too large for one string constant of the generated program, by the test
 * index (the number in the names of the generated request variables).
 */
public class LargeRequestContentItem {

	private String testIndexString;
	private byte[] content;

	public LargeRequestContentItem(String testIndexString, byte[] content) {
		this.testIndexString = testIndexString;
		this.content = content;
	}

	public String getTestIndexString() {
		return testIndexString;
	}

	public byte[] getContent() {
		return content;
	}
}
