/* Stand-in for the unpublished modified xades4j that XadesVerify calls. */
package xades4j.verification;

import xades4j.providers.CertificateValidationProvider;
import xades4j.providers.SignaturePolicyDocumentProvider;

public class XadesVerificationProfile {
	private CertificateValidationProvider certValidator;
	private SignaturePolicyDocumentProvider policyProvider;

	public XadesVerificationProfile(CertificateValidationProvider certValidator) {
		this.certValidator = certValidator;
	}

	public XadesVerificationProfile withPolicyDocumentProvider(SignaturePolicyDocumentProvider policyProvider) {
		this.policyProvider = policyProvider;
		return this;
	}

	public XadesVerifierImpl newVerifier() {
		return new XadesVerifierImpl(certValidator, policyProvider);
	}
}
