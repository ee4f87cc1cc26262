/* Stand-in for a type or individual of the support of the native Cogitant binding (see Environment); not the real product. */
package cogitant.base;

public class SupportObject {
	private final String identifier;
	private final String label;

	SupportObject(String identifier, String label) {
		this.identifier = identifier;
		this.label = label;
	}

	public String identifier() {
		return identifier;
	}

	public String label() {
		return label;
	}
}
