package bindings;

/**
 * TrackCompressedServicesCallback receives the compressed services registered
 * on a Cmix, as JSON.
 * <p>
 * To learn about the proper way to access the bindings-layer types in Go from
 * Java, see the package-level documentation.
 */
public interface TrackCompressedServicesCallback {
	void callback(byte[] marshalData, Exception err);
}
