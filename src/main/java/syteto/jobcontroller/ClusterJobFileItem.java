package syteto.jobcontroller;

import java.io.File;

import syteto.execagent.ExecAgentJobFileItem;

/**
 * A file or directory of a cluster job's directory as listed to a client; the same data and
 * transfer format as the exec agent's ExecAgentJobFileItem.
 */
public class ClusterJobFileItem extends ExecAgentJobFileItem {

	public ClusterJobFileItem() {
	}

	public ClusterJobFileItem(File file) {
		super(file);
	}
}
