package bindings;

/**
 * MessageDeliveryCallback is told whether the rounds of a message went out,
 * and the result of each round (in JSON).
 * <p>
 * To learn about the proper way to access the bindings-layer types in Go from
 * Java, see the package-level documentation.
 */
public interface MessageDeliveryCallback {
	void eventCallback(boolean delivered, boolean timedOut, byte[] roundResults);
}
