package bindings;

/**
 * TrackServicesCallback receives the services registered on a Cmix, as JSON.
 * <p>
 * To learn about the proper way to access the bindings-layer types in Go from
 * Java, see the package-level documentation.
 */
public interface TrackServicesCallback {
	void callback(byte[] marshalData, Exception err);
}
