package syteto.utils;

import java.util.Vector;

/**
 * The external resources of a recorded session (input files, plugins, jar files) that a load
 * test needs next to its compiled program.
 */
public class LoadtestExternalResources extends Vector {

	public LoadtestExternalResources() {
	}
}
