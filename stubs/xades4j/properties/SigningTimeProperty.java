/* Stand-in for the unpublished modified xades4j that XadesVerify calls. */
package xades4j.properties;

import java.util.Calendar;

public class SigningTimeProperty {
	private Calendar signingTime;

	public SigningTimeProperty(Calendar signingTime) {
		this.signingTime = signingTime;
	}

	public Calendar getSigningTime() {
		return signingTime;
	}
}
