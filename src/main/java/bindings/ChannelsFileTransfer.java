/*
 * Java proxy for a Go object that handles channel file transfer: uploading file data, sending a
 * file link to a channel, downloading, retrying an upload and reporting progress through
 * callbacks. Every operation is a native call on the Go object behind refnum, and the Java side
 * keeps no other state. The limits for name length, type length, file size and preview size are
 * read from the native side. Methods that declare Exception can fail in the native call.
 */
package bindings;

import go.Seq;

import java.util.Arrays;

/**
 * ChannelsFileTransfer is the bindings-layer representation of channel file
 * transfer.
 * <p>
 * To learn about the proper way to access the bindings-layer types in Go from
 * Java, see the package-level documentation.
 */
public final class ChannelsFileTransfer implements Seq.Proxy {
	static { Bindings.touch(); }
	private final int refnum;
	@Override public final int incRefnum() {
      Seq.incGoRef(refnum, this);
      return refnum;
	}
	ChannelsFileTransfer(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
	
	/**
	 * Creates a new Go object through __New; Seq.trackGoRef ties this proxy to that reference.
	 */
	public ChannelsFileTransfer() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
	
	private static native int __New();
	
	public native long getExtensionBuilderID();
	
	public native void closeSend(byte[] fileID) throws Exception;
	
	public native long maxFileNameLen();
	
	public native long maxFileSize();
	
	public native long maxFileTypeLen();
	
	public native long maxPreviewSize();
	
	/**
	 * download, retryUpload, upload and the two register methods each take a progress callback
	 * together with a period in milliseconds that is passed along with it.
	 */
	public native byte[] download(byte[] sendJSON, FtReceivedProgressCallback progressCallback, long periodMS) throws Exception;
	
	public native void registerReceivedProgressCallback(byte[] fileID, FtReceivedProgressCallback progressCallback, long periodMS) throws Exception;
	
	public native void registerSentProgressCallback(byte[] fileID, FtSentProgressCallback progressCallback, long periodMS) throws Exception;
	
	public native void retryUpload(byte[] sentFileTransferJSON, FtSentProgressCallback progressCallback, long periodMS) throws Exception;
	
	/**
	 * Takes the channel ID, file link, cMix parameters and pings as raw bytes and validUntilMS in
	 * milliseconds, and returns its result as bytes.
	 */
	public native byte[] send(byte[] channelID, byte[] fileLinkJSON, String fileName, String fileType, byte[] preview, long validUntilMS, byte[] cmixParamsJSON, byte[] pingsJSON) throws Exception;
	
	public native byte[] upload(byte[] fileData, float retry, FtSentProgressCallback progressCallback, long callbackPeriodMS) throws Exception;
	
	/**
	 * No fields are compared, so any two instances are equal; hashCode hashes an empty array to
	 * match and gives every instance the same value.
	 */
	@Override public boolean equals(Object o) {
		if (o == null || !(o instanceof ChannelsFileTransfer)) {
			return false;
		}
		return true;
	}
	@Override public int hashCode() {
		return Arrays.hashCode(new Object[] {});
	}
	@Override public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("ChannelsFileTransfer").append("{");
		return b.append("}").toString();
	}
}
