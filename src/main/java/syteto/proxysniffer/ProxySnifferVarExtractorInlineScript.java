package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Takes the value of its var from output parameter outputParameterNr of an inline script.
 */
public class ProxySnifferVarExtractorInlineScript extends ProxySnifferVarExtractorDataInstance {

	private int outputParameterNr;

	/* for readObject */
	public ProxySnifferVarExtractorInlineScript() {
		super(71);
	}

	public int getOutputParameterNr() {
		return outputParameterNr;
	}

	/* sorts in place by output parameter number */
	public static void sortByOutputParameterNr(ProxySnifferVarExtractorInlineScript[] extractors) {
		Arrays.sort(extractors, new Comparator<ProxySnifferVarExtractorInlineScript>() {
			public int compare(ProxySnifferVarExtractorInlineScript e1, ProxySnifferVarExtractorInlineScript e2) {
				return Integer.compare(e1.getOutputParameterNr(), e2.getOutputParameterNr());
			}
		});
	}

	public void writeObject(DataOutputStream dos) throws IOException {
		super.writeObject(dos);
		dos.writeInt(outputParameterNr);
	}

	public void readObject(DataInputStream dis) throws IOException {
		super.readObject(dis);
		outputParameterNr = dis.readInt();
	}
}
