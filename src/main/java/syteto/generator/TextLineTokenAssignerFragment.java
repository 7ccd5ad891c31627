package syteto.generator;

/**
 * A piece of a request content line: type 1 = recorded text, type 2 = Java code (a var) whose
 * value replaces a token.
 */
public class TextLineTokenAssignerFragment {

	private int fragmentType;
	private String fragmentValue;

	public TextLineTokenAssignerFragment(int fragmentType, String fragmentValue) {
		this.fragmentType = fragmentType;
		this.fragmentValue = fragmentValue;
	}

	public int getFragmentType() {
		return fragmentType;
	}

	public String getFragmentValue() {
		return fragmentValue;
	}
}
