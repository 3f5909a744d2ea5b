package bindings;

import go.Seq;

import java.util.Arrays;

/**
 * ChannelSendReport contains information about the sending of a channel message.
 * <p>
 * To learn about the proper way to access the bindings-layer types in Go from
 * Java, see the package-level documentation.
 */
public final class ChannelSendReport implements Seq.Proxy {
	static { Bindings.touch(); }
	private final int refnum;
	@Override public final int incRefnum() {
      Seq.incGoRef(refnum, this);
      return refnum;
	}
	/**
	 * Adopts an existing Go object by its reference number rather than allocating one. trackGoRef
	 * ties that object's release to this proxy being collected.
	 */
	ChannelSendReport(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
	
	public ChannelSendReport() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
	
	private static native int __New();
	
	public final native byte[] getMessageID();
	public final native void setMessageID(byte[] v);
	
	public final native long getEphId();
	public final native void setEphId(long v);
	
	public native byte[] marshal() throws Exception;
	
	@Override public boolean equals(Object o) {
		if (o == null || !(o instanceof ChannelSendReport)) {
			return false;
		}
		ChannelSendReport that = (ChannelSendReport)o;
		{
			byte[] x = this.getMessageID();
			byte[] y = that.getMessageID();
			if (x == null) {
				if (y != null) {
					return false;
				}
			} else if (!Arrays.equals(x, y)) { return false; }
		}
		// EphId is checked only after the IDs match. Both must be equal.
		if(this.getEphId()!=that.getEphId()) { return false; }
		return true;
	}
	@Override public int hashCode() {
		// deepHashCode hashes the message ID by content, matching equals
		return Arrays.deepHashCode(new Object[] {getMessageID(), getEphId()});
	}
	@Override public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("ChannelSendReport").append("{");
		b.append("MessageID:").append(getMessageID()).append(",");
		b.append("EphId:").append(getEphId()).append(",");
		return b.append("}").toString();
	}
}
