package bindings;

/**
 * DMReceiverBuilder builds a DMReceiver for the given public key.
 * <p>
 * To learn about the proper way to access the bindings-layer types in Go from
 * Java, see the package-level documentation.
 */
public interface DMReceiverBuilder {
	/**
	 * The public key arrives as a String, not as the byte arrays DMClient uses.
	 */
	DMReceiver build(String dmPubKey);
}
