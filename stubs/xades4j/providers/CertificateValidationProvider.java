/* Stand-in for the unpublished modified xades4j that XadesVerify calls. */
package xades4j.providers;

import java.security.cert.X509Certificate;
import java.util.Date;

public interface CertificateValidationProvider {
	/** validates cert at validationDate, throws with the reason when it can't **/
	ValidationData validate(X509Certificate cert, Date validationDate) throws Exception;
}
