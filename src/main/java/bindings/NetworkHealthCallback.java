package bindings;

/**
 * NetworkHealthCallback hears every change of the network's health.
 * <p>
 * To learn about the proper way to access the bindings-layer types in Go from
 * Java, see the package-level documentation.
 */
public interface NetworkHealthCallback {
	void callback(boolean isHealthy);
}
