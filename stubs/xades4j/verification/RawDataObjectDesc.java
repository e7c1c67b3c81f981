/* Stand-in for the unpublished modified xades4j that XadesVerify calls. */
package xades4j.verification;

import org.apache.xml.security.signature.Reference;

public class RawDataObjectDesc {
	private Reference reference;

	public RawDataObjectDesc(Reference reference) {
		this.reference = reference;
	}

	public Reference getReference() {
		return reference;
	}
}
