package bindings;

/**
 * ClientError hears of errors that happen after the call that caused them
 * returned.
 * <p>
 * To learn about the proper way to access the bindings-layer types in Go from
 * Java, see the package-level documentation.
 */
public interface ClientError {
	void report(String source, String message, String trace);
}
