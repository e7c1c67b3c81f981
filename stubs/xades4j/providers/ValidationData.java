/* Stand-in for the unpublished modified xades4j that XadesVerify calls. */
package xades4j.providers;

import java.security.cert.X509Certificate;
import java.util.List;

public class ValidationData {
	private List<X509Certificate> certs;

	public ValidationData(List<X509Certificate> certs) {
		this.certs = certs;
	}

	/** the validated certificate first, the trusted root last **/
	public List<X509Certificate> getCerts() {
		return certs;
	}
}
