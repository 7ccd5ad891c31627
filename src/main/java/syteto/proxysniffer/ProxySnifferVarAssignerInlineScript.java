/*
 * Carries an inline script assigner through the var's stream: the base record comes first, then
 * the script's unique key and the input parameter number, and both fields are set only by
 * readObject. sortByInputParamNr orders such assigners by that number.
 */
package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Hands the value of its var to an inline script as input parameter inputParamNr.
 */
public class ProxySnifferVarAssignerInlineScript extends ProxySnifferVarAssignerDataInstance {

	private String varSourceInlineScriptUniqueKey;
	private int inputParamNr;

	/* for readObject */
	public ProxySnifferVarAssignerInlineScript() {
		// Type 41 is the case that newInstance maps back to this class.
		super(41);
	}

	public String getVarSourceInlineScriptUniqueKey() {
		return varSourceInlineScriptUniqueKey;
	}

	public int getInputParamNr() {
		return inputParamNr;
	}

	/* sorts in place by input parameter number */
	public static void sortByInputParamNr(ProxySnifferVarAssignerInlineScript[] assigners) {
		Arrays.sort(assigners, new Comparator<ProxySnifferVarAssignerInlineScript>() {
			public int compare(ProxySnifferVarAssignerInlineScript a1, ProxySnifferVarAssignerInlineScript a2) {
				// Integer.compare cannot overflow as a subtraction could; numbers 3, 1, 2 end up
				// as 1, 2, 3, and equal numbers keep their order because the object sort is
				// stable.
				return Integer.compare(a1.getInputParamNr(), a2.getInputParamNr());
			}
		});
	}

	public void writeObject(DataOutputStream dos) throws IOException {
		super.writeObject(dos);
		ObjectTransfer.writeObjectString(dos, varSourceInlineScriptUniqueKey);
		dos.writeInt(inputParamNr);
	}

	public void readObject(DataInputStream dis) throws IOException {
		super.readObject(dis);
		varSourceInlineScriptUniqueKey = ObjectTransfer.readObjectString(dis);
		inputParamNr = dis.readInt();
	}
}
