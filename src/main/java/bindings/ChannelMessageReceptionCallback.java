package bindings;

/**
 * ChannelMessageReceptionCallback lets a Java thread listen directly to
 * channel messages.
 * <p>
 * To learn about the proper way to access the bindings-layer types in Go from
 * Java, see the package-level documentation.
 */
public interface ChannelMessageReceptionCallback {
	/**
	 * Callback is called on listener event (in JSON)
	 * Callback must not block.
	 */
	long callback(byte[] bytes, Exception err);
}
