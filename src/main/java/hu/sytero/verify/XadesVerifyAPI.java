/*
 * Verifies a XAdES-signed XML file with no user interface and returns the xades4j verification
 * result, or null when any step throws. It loads trust anchors from a bundled keystore resource
 * and parses the file namespace-aware with the bundled all.xsd schema attached. It then gathers
 * the CRLs and certificates embedded in the signature into one CertStore. The latest CRL issue
 * time becomes the validation date, which goes both to the PKIX certificate validator and to the
 * verifier. Signature policy documents are looked up among bundled resources by the last path
 * segment of their identifier.
 */
package hu.sytero.verify;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertStore;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509CRL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import javax.swing.text.DefaultStyledDocument;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.apache.xml.security.utils.Base64;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSResourceResolver;

import xades4j.properties.ObjectIdentifier;
import xades4j.providers.SignaturePolicyDocumentProvider;
import xades4j.providers.impl.PKIXCertificateValidationProvider;
import xades4j.verification.XAdESVerificationResult;
import xades4j.verification.XadesVerificationProfile;

/** the verification of XadesVerify without a window **/
public class XadesVerifyAPI {

	/** the result of verifying file, null when it can't be loaded or verified **/
	public static XAdESVerificationResult verify(File file) {
		// Every exception below ends in the catch and becomes null, from a missing resource to a
		// failed check inside the verifier, so a caller cannot tell a malformed file from a bad
		// signature.
		try {
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// A missing resource gives a null stream, and KeyStore.load with a null stream creates
			// an empty keystore rather than failing; try-with-resources skips closing a null
			// resource.
			try (InputStream fis = XadesVerifyAPI.class.getResourceAsStream(".keystore-eszamla")) {
				keyStore.load(fis, "123456".toCharArray());
			}
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			// With this feature on, any DOCTYPE in the input makes the parse throw, so such a file
			// yields null.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			// The DOM implementation is used only to create the LSInput objects the resolver
			// returns.
			DOMImplementationLS ls = (DOMImplementationLS) factory.newDocumentBuilder().getDOMImplementation();
			SchemaFactory schemaFactory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
			// Each schema import or include is answered by loading its systemId as a resource
			// beside this class, so every schema that all.xsd refers to must be bundled under that
			// same relative name.
			schemaFactory.setResourceResolver(new LSResourceResolver() {
				@Override
				public LSInput resolveResource(String type, String namespaceURI, String publicId, String systemId,
						String baseURI) {
					LSInput input = ls.createLSInput();
					input.setByteStream(XadesVerifyAPI.class.getResourceAsStream(systemId));
					return input;
				}
			});
			// The schema is set on the factory before the parsing builder is created, so that
			// builder carries it.
			factory.setSchema(schemaFactory.newSchema(new StreamSource(XadesVerifyAPI.class.getResourceAsStream("all.xsd"))));
			Document document = factory.newDocumentBuilder().parse(file);

			// CRLs and certificates of the unsigned properties, validation at the latest CRL
			Date validationDate = null;
			// Certificates and CRLs go into one list so that a single Collection CertStore can
			// hand both to the path validation.
			Collection<Object> crlsAndCerts = new ArrayList<Object>();
			CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
			// The "*" namespace matches the element in any namespace, whatever prefix the document
			// uses.
			NodeList nodes = document.getElementsByTagNameNS("*", "EncapsulatedCRLValue");
			for (int i = 0; i < nodes.getLength(); i++) {
				// Bad Base64 or bytes that are not an X.509 CRL throw here, and the method returns
				// null.
				X509CRL crl = (X509CRL) certFactory.generateCRL(new ByteArrayInputStream(Base64.decode(nodes.item(i).getTextContent())));
				crlsAndCerts.add(crl);
				// Keeps the greatest thisUpdate: CRLs with thisUpdate t2 and then t1, where t1 is
				// earlier, leave t2. With no CRL at all, the date stays null.
				if (validationDate == null || crl.getThisUpdate().after(validationDate))
					validationDate = crl.getThisUpdate();
			}
			nodes = document.getElementsByTagNameNS("*", "EncapsulatedX509Certificate");
			for (int i = 0; i < nodes.getLength(); i++)
				crlsAndCerts.add(certFactory.generateCertificate(new ByteArrayInputStream(Base64.decode(nodes.item(i).getTextContent()))));
			CertStore certStore = CertStore.getInstance("Collection", new CollectionCertStoreParameters(crlsAndCerts));

			// The keystore, the validation date and the CertStore built above all go into the
			// certificate validator that this profile uses.
			XadesVerificationProfile profile = new XadesVerificationProfile(
					new PKIXCertificateValidationProvider(validationDate, keyStore, true, certStore));
			profile.withPolicyDocumentProvider(new SignaturePolicyDocumentProvider() {
				@Override
				public InputStream getSignaturePolicyDocumentStream(ObjectIdentifier sigPolicyId) {
					String url = sigPolicyId.getIdentifier();
					// The text after the last '/' picks the file: an identifier a/b/p1 gives
					// policies/p1. An identifier with no '/' gives lastIndexOf -1, so the whole
					// identifier is used. A policy that is not bundled yields a null stream.
					return XadesVerifyAPI.class.getResourceAsStream("policies/" + url.substring(url.lastIndexOf('/') + 1));
				}
			});
			// Only the first ds:Signature in document order is verified; with none, item(0) gives
			// null.
			Element signature = (Element) document.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature").item(0);
			// The styled document only receives the verifier's step log and is then dropped. The
			// base URI is passed as null.
			return profile.newVerifier().verify(new DefaultStyledDocument(), validationDate, signature, null);
		} catch (Exception e) {
			return null;
		}
	}
}
