package bindings;

import go.Seq;

import java.util.Arrays;

/**
 * ChannelUpdateJSON is the bindings representation of a channel update,
 * holding whether the channel was deleted.
 * <p>
 * To learn about the proper way to access the bindings-layer types in Go from
 * Java, see the package-level documentation.
 */
public final class ChannelUpdateJSON implements Seq.Proxy {
	static { Bindings.touch(); }
	private final int refnum;
	@Override public final int incRefnum() {
      Seq.incGoRef(refnum, this);
      return refnum;
	}
	/**
	 * Wraps a Go object that already exists. The public constructor below allocates a fresh one
	 * through __New instead.
	 */
	ChannelUpdateJSON(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
	
	public ChannelUpdateJSON() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
	
	private static native int __New();
	
	public final native boolean getDeleted();
	public final native void setDeleted(boolean v);
	
	@Override public boolean equals(Object o) {
		if (o == null || !(o instanceof ChannelUpdateJSON)) {
			return false;
		}
		ChannelUpdateJSON that = (ChannelUpdateJSON)o;
		if(this.getDeleted()!=that.getDeleted()) { return false; }
		return true;
	}
	@Override public int hashCode() {
		// Same hash as any one-boolean array: true gives 1262 and false gives 1268.
		return Arrays.hashCode(new Object[] {getDeleted()});
	}
	@Override public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("ChannelUpdateJSON").append("{");
		b.append("Deleted:").append(getDeleted()).append(",");
		// Output has a trailing comma, e.g. ChannelUpdateJSON{Deleted:true,}.
		return b.append("}").toString();
	}
}
