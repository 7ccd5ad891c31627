package syteto.proxysniffer;

/**
 * The token occurrences of a recorded value in a response content.
 */
public class UniqueSearchPatternsVarExtractorContentTokenPattern {

	private int[] recordedValuesAbsolutePositions;

	public UniqueSearchPatternsVarExtractorContentTokenPattern(int[] recordedValuesAbsolutePositions) {
		this.recordedValuesAbsolutePositions = recordedValuesAbsolutePositions;
	}

	/* char positions of the recorded value's token occurrences, in content order */
	public int[] getRecordedValuesAbsolutePositions() {
		return recordedValuesAbsolutePositions;
	}
}
