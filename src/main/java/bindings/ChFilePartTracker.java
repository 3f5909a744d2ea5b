package bindings;

import go.Seq;

import java.util.Arrays;

/**
 * ChFilePartTracker tracks the status of the parts of a file transfer.
 * <p>
 * To learn about the proper way to access the bindings-layer types in Go from
 * Java, see the package-level documentation.
 */
public final class ChFilePartTracker implements Seq.Proxy {
	static { Bindings.touch(); }
	private final int refnum;
	@Override public final int incRefnum() {
      Seq.incGoRef(refnum, this);
      return refnum;
	}
	ChFilePartTracker(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
	
	public ChFilePartTracker() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
	
	private static native int __New();
	
	public native long getNumParts();
	
	public native long getPartStatus(long partNum);
	
	@Override public boolean equals(Object o) {
		if (o == null || !(o instanceof ChFilePartTracker)) {
			return false;
		}
		// No state is compared, so any two trackers are equal whatever their part statuses.
		// hashCode stays constant to match.
		return true;
	}
	@Override public int hashCode() {
		// Hashing an empty array always yields 1.
		return Arrays.hashCode(new Object[] {});
	}
	@Override public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("ChFilePartTracker").append("{");
		return b.append("}").toString();
	}
}
