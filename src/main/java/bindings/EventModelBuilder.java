package bindings;

/**
 * EventModelBuilder builds the event model that a ChannelsManager stores its
 * events in. It is handed in by the caller.
 * <p>
 * To learn about the proper way to access the bindings-layer types in Go from
 * Java, see the package-level documentation.
 */
public interface EventModelBuilder {
}
