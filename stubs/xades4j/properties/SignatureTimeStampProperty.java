/* Stand-in for the unpublished modified xades4j that XadesVerify calls. */
package xades4j.properties;

import java.util.Date;

import xades4j.providers.ValidationData;

public class SignatureTimeStampProperty {
	private Date time;
	private ValidationData validationData;

	public SignatureTimeStampProperty(Date time, ValidationData validationData) {
		this.time = time;
		this.validationData = validationData;
	}

	public Date getTime() {
		return time;
	}

	/** the time-stamp certificate chain **/
	public ValidationData getValidationData() {
		return validationData;
	}
}
