package bindings;

/**
 * FtReceivedProgressCallback is called with the progress of a file download
 * (in JSON) and a ChFilePartTracker of its parts.
 * <p>
 * To learn about the proper way to access the bindings-layer types in Go from
 * Java, see the package-level documentation.
 */
public interface FtReceivedProgressCallback {
	void callback(byte[] payload, ChFilePartTracker t, Exception err);
}
