package bindings;

/**
 * ChannelUICallbacks provides an interface for the user to receive
 * EventUpdate signals from the channel manager
 * <p>
 * To learn about the proper way to access the bindings-layer types in Go from
 * Java, see the package-level documentation.
 */
public interface ChannelUICallbacks {
	/**
	 * EventUpdate informs the UI of events. updateType identifies the kind of
	 * event, represented as a long, and jsonData carries its details.
	 */
	void eventUpdate(long updateType, byte[] jsonData);
}
