package bindings;

import go.Seq;

/**
 * RemoteKV is the bindings-layer representation of a Cmix's remote key-value
 * store.
 * <p>
 * To learn about the proper way to access the bindings-layer types in Go from
 * Java, see the package-level documentation.
 */
public final class RemoteKV implements Seq.Proxy {
	static { Bindings.touch(); }
	private final int refnum;
	@Override public final int incRefnum() {
      Seq.incGoRef(refnum, this);
      return refnum;
	}
	RemoteKV(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
}
