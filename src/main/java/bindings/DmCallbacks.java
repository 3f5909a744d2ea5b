package bindings;

/**
 * DmCallbacks receives EventUpdate signals from the DMClient, such as a
 * partner being blocked.
 * <p>
 * To learn about the proper way to access the bindings-layer types in Go from
 * Java, see the package-level documentation.
 */
public interface DmCallbacks {
	void eventUpdate(long eventType, byte[] jsonData);
}
