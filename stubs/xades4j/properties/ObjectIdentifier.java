/* Stand-in for the unpublished modified xades4j that XadesVerify calls. */
package xades4j.properties;

public class ObjectIdentifier {
	private String identifier;

	public ObjectIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getIdentifier() {
		return identifier;
	}
}
