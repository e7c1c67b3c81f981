/* Stand-in for the unpublished modified xades4j that XadesVerify calls. */
package xades4j.providers;

import java.io.InputStream;

import xades4j.properties.ObjectIdentifier;

public interface SignaturePolicyDocumentProvider {
	InputStream getSignaturePolicyDocumentStream(ObjectIdentifier sigPolicyId);
}
