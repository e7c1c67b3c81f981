/* Stand-in for the unpublished modified xades4j that XadesVerify calls. */
package xades4j.verification;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.xml.datatype.DatatypeFactory;

import org.apache.xml.security.Init;
import org.apache.xml.security.algorithms.JCEMapper;
import org.apache.xml.security.c14n.Canonicalizer;
import org.apache.xml.security.signature.SignedInfo;
import org.apache.xml.security.signature.XMLSignature;
import org.apache.xml.security.utils.Base64;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.tsp.TimeStampToken;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import xades4j.properties.ObjectIdentifier;
import xades4j.properties.SignatureTimeStampProperty;
import xades4j.properties.SigningTimeProperty;
import xades4j.providers.CertificateValidationProvider;
import xades4j.providers.SignaturePolicyDocumentProvider;
import xades4j.providers.ValidationData;

public class XadesVerifierImpl {
	private CertificateValidationProvider certValidator;
	private SignaturePolicyDocumentProvider policyProvider;
	private SimpleAttributeSet greenStyle = new SimpleAttributeSet();

	XadesVerifierImpl(CertificateValidationProvider certValidator, SignaturePolicyDocumentProvider policyProvider) {
		this.certValidator = certValidator;
		this.policyProvider = policyProvider;
		StyleConstants.setForeground(greenStyle, Color.green);
	}

	/** verifies the signature, writing each step that passes into log; a step that fails throws **/
	public XAdESVerificationResult verify(StyledDocument log, Date validationDate, Element signature, String baseURI)
			throws Exception {
		Init.init();
		first(signature, "SignedProperties").setIdAttribute("Id", true);
		XMLSignature xmlSignature = new XMLSignature(signature, baseURI);
		ok(log, "Signature loading:");

		X509Certificate cert = xmlSignature.getKeyInfo().getX509Certificate();
		ValidationData validationData = certValidator.validate(cert, validationDate);
		ok(log, "Signing certificate:");

		if (!xmlSignature.checkSignatureValue(cert))
			throw new Exception("The signature value or a reference digest does not match");
		ok(log, "Signature value:");

		boolean certFound = false;
		NodeList certDigests = elements(first(signature, "SigningCertificate"), "CertDigest");
		for (int i = 0; i < certDigests.getLength(); i++)
			certFound |= digestMatches((Element) certDigests.item(i), cert.getEncoded());
		if (!certFound)
			throw new Exception("SigningCertificate does not name the signing certificate");
		ok(log, "SigningCertificate:");

		NodeList policyIds = elements(signature, "SigPolicyId");
		if (policyIds.getLength() > 0) {
			String identifier = first((Element) policyIds.item(0), "Identifier").getTextContent().trim();
			InputStream policy = policyProvider.getSignaturePolicyDocumentStream(new ObjectIdentifier(identifier));
			if (policy == null)
				throw new Exception("No signature policy document: " + identifier);
			if (!digestMatches(first(signature, "SigPolicyHash"), policy.readAllBytes()))
				throw new Exception("SigPolicyHash does not match the signature policy document");
			ok(log, "SignaturePolicy:");
		}

		List<Object> properties = new ArrayList<Object>();
		NodeList signingTimes = elements(signature, "SigningTime");
		for (int i = 0; i < signingTimes.getLength(); i++) {
			properties.add(new SigningTimeProperty(DatatypeFactory.newInstance()
					.newXMLGregorianCalendar(signingTimes.item(i).getTextContent().trim()).toGregorianCalendar()));
			ok(log, "SigningTime:");
		}

		NodeList timeStamps = elements(signature, "SignatureTimeStamp");
		for (int i = 0; i < timeStamps.getLength(); i++) {
			Element timeStamp = (Element) timeStamps.item(i);
			TimeStampToken token = new TimeStampToken(new CMSSignedData(
					Base64.decode(first(timeStamp, "EncapsulatedTimeStamp").getTextContent())));
			NodeList c14n = elements(timeStamp, "CanonicalizationMethod");
			ByteArrayOutputStream signatureValue = new ByteArrayOutputStream();
			Canonicalizer.getInstance(c14n.getLength() > 0 ? ((Element) c14n.item(0)).getAttribute("Algorithm")
					: Canonicalizer.ALGO_ID_C14N_OMIT_COMMENTS)
					.canonicalizeSubtree(first(signature, "SignatureValue"), signatureValue);
			if (!MessageDigest.isEqual(token.getTimeStampInfo().getMessageImprintDigest(),
					MessageDigest.getInstance(token.getTimeStampInfo().getMessageImprintAlgOID().getId())
							.digest(signatureValue.toByteArray())))
				throw new Exception("The time-stamp is not of this signature value");
			// the time-stamp's certificate, in the token or in CertificateValues
			List<X509CertificateHolder> tsaCerts = new ArrayList<X509CertificateHolder>(
					token.getCertificates().getMatches(token.getSID()));
			NodeList values = elements(signature, "EncapsulatedX509Certificate");
			for (int j = 0; j < values.getLength(); j++) {
				X509CertificateHolder value = new X509CertificateHolder(Base64.decode(values.item(j).getTextContent()));
				if (token.getSID().match(value))
					tsaCerts.add(value);
			}
			if (tsaCerts.isEmpty())
				throw new Exception("The time-stamp's certificate is missing");
			X509CertificateHolder tsaCert = tsaCerts.get(0);
			token.validate(new JcaSimpleSignerInfoVerifierBuilder().build(tsaCert));
			properties.add(new SignatureTimeStampProperty(token.getTimeStampInfo().getGenTime(), certValidator
					.validate(new JcaX509CertificateConverter().getCertificate(tsaCert), validationDate)));
			ok(log, "SignatureTimeStamp:");
		}

		String form = has(signature, "SignaturePolicyIdentifier") ? "EPES" : "BES";
		if (has(signature, "SignatureTimeStamp")) {
			form = "T";
			if (has(signature, "CompleteCertificateRefs") && has(signature, "CompleteRevocationRefs")) {
				form = "C";
				if (has(signature, "SigAndRefsTimeStamp") || has(signature, "RefsOnlyTimeStamp")) {
					form = "X";
					if (has(signature, "CertificateValues") && has(signature, "RevocationValues")) {
						form = "X_L";
						if (has(signature, "ArchiveTimeStamp"))
							form = "A";
					}
				}
			}
		}

		List<RawDataObjectDesc> signedDataObjects = new ArrayList<RawDataObjectDesc>();
		SignedInfo signedInfo = xmlSignature.getSignedInfo();
		for (int i = 0; i < signedInfo.getLength(); i++)
			if (!"http://uri.etsi.org/01903#SignedProperties".equals(signedInfo.item(i).getType()))
				signedDataObjects.add(new RawDataObjectDesc(signedInfo.item(i)));
		return new XAdESVerificationResult(form, signedDataObjects, properties, validationData);
	}

	private void ok(StyledDocument log, String step) throws BadLocationException {
		log.insertString(log.getLength(), step, null);
		log.insertString(log.getLength(), "\t\tOK\n", greenStyle);
	}

	/** the digest named by the DigestMethod and DigestValue in digest matches data **/
	private static boolean digestMatches(Element digest, byte[] data) throws Exception {
		String algorithm = JCEMapper.translateURItoJCEID(first(digest, "DigestMethod").getAttribute("Algorithm"));
		return MessageDigest.isEqual(MessageDigest.getInstance(algorithm).digest(data),
				Base64.decode(first(digest, "DigestValue").getTextContent()));
	}

	private static NodeList elements(Element parent, String localName) {
		return parent.getElementsByTagNameNS("*", localName);
	}

	private static boolean has(Element parent, String localName) {
		return elements(parent, localName).getLength() > 0;
	}

	private static Element first(Element parent, String localName) throws Exception {
		Element element = (Element) elements(parent, localName).item(0);
		if (element == null)
			throw new Exception(localName + " is missing");
		return element;
	}
}
