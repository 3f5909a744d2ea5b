package bindings;

import go.Seq;

/**
 * Connection is the bindings-layer representation of a connection to a
 * partner, made by Cmix.connect.
 * <p>
 * To learn about the proper way to access the bindings-layer types in Go from
 * Java, see the package-level documentation.
 */
public final class Connection implements Seq.Proxy {
	static { Bindings.touch(); }
	private final int refnum;
	@Override public final int incRefnum() {
      Seq.incGoRef(refnum, this);
      return refnum;
	}
	Connection(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
}
