/* Stand-in for the input/output settings of the native Cogitant binding (see Environment); not the real product. */
package cogitant.base;

public class IOHandler {
	public enum ConfigPropertyBool { AUTOCREATEINDIVIDUALS, KEEPGRAPHOBJECTIDENTIFIERS }

	public enum Format { COGXML }
}
