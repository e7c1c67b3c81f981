/* Stand-in for the unpublished modified xades4j that XadesVerify calls. */
package xades4j.verification;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import xades4j.providers.ValidationData;

public class XAdESVerificationResult {
	private String signatureForm;
	private List<RawDataObjectDesc> signedDataObjects;
	private List<Object> properties;
	private ValidationData validationData;

	public XAdESVerificationResult(String signatureForm, List<RawDataObjectDesc> signedDataObjects,
			List<Object> properties, ValidationData validationData) {
		this.signatureForm = signatureForm;
		this.signedDataObjects = signedDataObjects;
		this.properties = properties;
		this.validationData = validationData;
	}

	public String getSignatureForm() {
		return signatureForm;
	}

	public List<RawDataObjectDesc> getSignedDataObjects() {
		return signedDataObjects;
	}

	/** the verified properties are filtered by the result itself **/
	public XAdESVerificationResult getPropertiesFilter() {
		return this;
	}

	public <T> Collection<T> getOfType(Class<T> type) {
		Collection<T> ofType = new ArrayList<T>();
		for (Object property : properties)
			if (type.isInstance(property))
				ofType.add(type.cast(property));
		return ofType;
	}

	/** the signing certificate chain **/
	public ValidationData getValidationData() {
		return validationData;
	}
}
