package bindings;

import go.Seq;

import java.util.Arrays;

/**
 * AdminKeysUpdateJSON is the bindings representation of an admin key update,
 * holding whether the user is an admin.
 * <p>
 * To learn about the proper way to access the bindings-layer types in Go from
 * Java, see the package-level documentation.
 */
public final class AdminKeysUpdateJSON implements Seq.Proxy {
	static { Bindings.touch(); }
	/**
	 * Handle to the Go-side object. The class has no Java field for IsAdmin, so every getter and
	 * setter reads or writes through this handle.
	 */
	private final int refnum;
	@Override public final int incRefnum() {
      Seq.incGoRef(refnum, this);
      return refnum;
	}
	AdminKeysUpdateJSON(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
	
	public AdminKeysUpdateJSON() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
	
	private static native int __New();
	
	public final native boolean getIsAdmin();
	public final native void setIsAdmin(boolean v);
	
	@Override public boolean equals(Object o) {
		if (o == null || !(o instanceof AdminKeysUpdateJSON)) {
			return false;
		}
		AdminKeysUpdateJSON that = (AdminKeysUpdateJSON)o;
		if(this.getIsAdmin()!=that.getIsAdmin()) { return false; }
		return true;
	}
	@Override public int hashCode() {
		// Hashes a one-element array: true gives 31 + 1231 = 1262, and false gives 31 + 1237 =
		// 1268.
		return Arrays.hashCode(new Object[] {getIsAdmin()});
	}
	@Override public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("AdminKeysUpdateJSON").append("{");
		b.append("IsAdmin:").append(getIsAdmin()).append(",");
		return b.append("}").toString();
	}
}
