/*
 * Java proxy for a Go-held record of a channel's name, description and ID. Each getter and setter
 * is a native call that reads or writes the Go object identified by refnum, so no field values are
 * stored in Java. equals, hashCode and toString read all three values through those getters each
 * time they run, so their results reflect any later setter calls.
 */
package bindings;

import go.Seq;

import java.util.Arrays;

/**
 * ChannelInfo is the bindings representation of a channel's public
 * information: its name, description and ID.
 * <p>
 * To learn about the proper way to access the bindings-layer types in Go from
 * Java, see the package-level documentation.
 */
public final class ChannelInfo implements Seq.Proxy {
	static { Bindings.touch(); }
	private final int refnum;
	@Override public final int incRefnum() {
      Seq.incGoRef(refnum, this);
      return refnum;
	}
	/**
	 * Wraps an existing Go reference number instead of creating a new object; Seq.trackGoRef
	 * registers this proxy against that reference.
	 */
	ChannelInfo(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
	
	/**
	 * Creates a new Go-side object through __New and registers its reference the same way as the
	 * package constructor.
	 */
	public ChannelInfo() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
	
	private static native int __New();
	
	public final native String getName();
	public final native void setName(String v);
	
	public final native String getDescription();
	public final native void setDescription(String v);
	
	public final native String getChannelID();
	public final native void setChannelID(String v);
	
	@Override public boolean equals(Object o) {
		if (o == null || !(o instanceof ChannelInfo)) {
			return false;
		}
		ChannelInfo that = (ChannelInfo)o;
		{
			String x = this.getName();
			String y = that.getName();
			// Two null names match, but a null against a non-null does not; the same null-safe
			// check repeats below for description and channel ID.
			if (x == null) {
				if (y != null) {
					return false;
				}
			} else if (!x.equals(y)) { return false; }
		}
		{
			String x = this.getDescription();
			String y = that.getDescription();
			if (x == null) {
				if (y != null) {
					return false;
				}
			} else if (!x.equals(y)) { return false; }
		}
		{
			String x = this.getChannelID();
			String y = that.getChannelID();
			if (x == null) {
				if (y != null) {
					return false;
				}
			} else if (!x.equals(y)) { return false; }
		}
		return true;
	}
	@Override public int hashCode() {
		// Hashes the same three values that equals compares, so instances that are equal also hash
		// alike.
		return Arrays.hashCode(new Object[] {getName(), getDescription(), getChannelID()});
	}
	@Override public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("ChannelInfo").append("{");
		b.append("Name:").append(getName()).append(",");
		b.append("Description:").append(getDescription()).append(",");
		b.append("ChannelID:").append(getChannelID()).append(",");
		return b.append("}").toString();
	}
}
