package bindings;

import go.Seq;

import java.util.Arrays;

/**
 * DMShareURL is the bindings representation of a direct message share URL
 * and its password.
 * <p>
 * To learn about the proper way to access the bindings-layer types in Go from
 * Java, see the package-level documentation.
 */
public final class DMShareURL implements Seq.Proxy {
	static { Bindings.touch(); }
	private final int refnum;
	@Override public final int incRefnum() {
      Seq.incGoRef(refnum, this);
      return refnum;
	}
	DMShareURL(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
	
	public DMShareURL() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
	
	private static native int __New();
	
	public final native String getURL();
	public final native void setURL(String v);
	
	public final native String getPassword();
	public final native void setPassword(String v);
	
	@Override public boolean equals(Object o) {
		if (o == null || !(o instanceof DMShareURL)) {
			return false;
		}
		DMShareURL that = (DMShareURL)o;
		{
			// Both fields must match. A null equals only another null; otherwise String.equals
			// decides.
			String x = this.getURL();
			String y = that.getURL();
			if (x == null) {
				if (y != null) {
					return false;
				}
			} else if (!x.equals(y)) { return false; }
		}
		{
			String x = this.getPassword();
			String y = that.getPassword();
			if (x == null) {
				if (y != null) {
					return false;
				}
			} else if (!x.equals(y)) { return false; }
		}
		return true;
	}
	@Override public int hashCode() {
		// URL and password are read from Go on every call, so a setter call changes the hash.
		// Don't mutate an instance while it is a map key.
		return Arrays.hashCode(new Object[] {getURL(), getPassword()});
	}
	@Override public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("DMShareURL").append("{");
		// Output carries both fields and a trailing comma, e.g. DMShareURL{URL:u,Password:p,}.
		b.append("URL:").append(getURL()).append(",");
		b.append("Password:").append(getPassword()).append(",");
		return b.append("}").toString();
	}
}
