package bindings;

import go.Seq;

/**
 * AuthenticatedConnection is a Connection whose partner was authenticated,
 * made by Cmix.connectWithAuthentication.
 * <p>
 * To learn about the proper way to access the bindings-layer types in Go from
 * Java, see the package-level documentation.
 */
public final class AuthenticatedConnection implements Seq.Proxy {
	static { Bindings.touch(); }
	private final int refnum;
	@Override public final int incRefnum() {
      Seq.incGoRef(refnum, this);
      return refnum;
	}
	AuthenticatedConnection(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
}
