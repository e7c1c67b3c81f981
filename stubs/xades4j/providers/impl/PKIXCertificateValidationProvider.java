/* Stand-in for the unpublished modified xades4j that XadesVerify calls. */
package xades4j.providers.impl;

import java.security.KeyStore;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import xades4j.providers.CertificateValidationProvider;
import xades4j.providers.ValidationData;

public class PKIXCertificateValidationProvider implements CertificateValidationProvider {
	private Date validationDate;
	private KeyStore trustAnchors;
	private boolean revocationEnabled;
	private CertStore[] certStores;

	public PKIXCertificateValidationProvider(Date validationDate, KeyStore trustAnchors, boolean revocationEnabled,
			CertStore... certStores) {
		this.validationDate = validationDate;
		this.trustAnchors = trustAnchors;
		this.revocationEnabled = revocationEnabled;
		this.certStores = certStores;
	}

	@Override
	public ValidationData validate(X509Certificate cert, Date validationDate) throws Exception {
		X509CertSelector selector = new X509CertSelector();
		selector.setCertificate(cert);
		PKIXBuilderParameters params = new PKIXBuilderParameters(trustAnchors, selector);
		params.setDate(validationDate != null ? validationDate : this.validationDate);
		params.setRevocationEnabled(revocationEnabled);
		for (CertStore certStore : certStores)
			params.addCertStore(certStore);
		params.addCertStore(CertStore.getInstance("Collection",
				new CollectionCertStoreParameters(Collections.singleton(cert))));
		PKIXCertPathBuilderResult result;
		try {
			result = (PKIXCertPathBuilderResult) CertPathBuilder.getInstance("PKIX").build(params);
		} catch (CertPathBuilderException e) {
			// the JDK's reason, e.g. a revocation, is the innermost cause
			Throwable reason = e;
			while (reason.getCause() != null)
				reason = reason.getCause();
			throw new Exception(cert.getSubjectX500Principal() + ": " + reason.getMessage(), e);
		}
		List<X509Certificate> certs = new ArrayList<X509Certificate>();
		for (Object c : result.getCertPath().getCertificates())
			certs.add((X509Certificate) c);
		certs.add(result.getTrustAnchor().getTrustedCert());
		return new ValidationData(certs);
	}
}
