/*
 * Java proxy for a Go direct-message client. It sends text, replies, reactions, invites, silent
 * and typed messages to partners, and it manages blocking, nicknames and per-partner notification
 * levels. The public constructor builds the Go object from an E2E ID, a receiver builder ID,
 * private identity bytes, a DMReceiverBuilder and DmCallbacks. After that, each method is a native
 * call on the object behind refnum. Send and delete calls address a partner by public key bytes
 * plus an int token and return their results as bytes.
 */
package bindings;

import go.Seq;

import java.util.Arrays;

/**
 * DMClient is a bindings layer client for sending and managing direct
 * messages.
 * <p>
 * To learn about the proper way to access the bindings-layer types in Go from
 * Java, see the package-level documentation.
 */
public final class DMClient implements Seq.Proxy {
	static { Bindings.touch(); }
	private final int refnum;
	@Override public final int incRefnum() {
      Seq.incGoRef(refnum, this);
      return refnum;
	}
	
	/**
	 * The DMReceiverBuilder is passed to the native side together with receiverBuilderID; its
	 * build method returns a DMReceiver for a given public key string.
	 */
	public  DMClient(long e2eID, long receiverBuilderID, byte[] privateIdentity, DMReceiverBuilder receiverBuilder, DmCallbacks dmCallbacks) { this.refnum = __NewDMClient(e2eID, receiverBuilderID, privateIdentity, receiverBuilder, dmCallbacks); Seq.trackGoRef(refnum, this); }
	private static native int __NewDMClient(long e2eID, long receiverBuilderID, byte[] privateIdentity, DMReceiverBuilder receiverBuilder, DmCallbacks dmCallbacks);
	
	/**
	 * Wraps an existing Go reference number instead of creating a new client.
	 */
	DMClient(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
	
	public native void blockPartner(byte[] pubKey);
	
	/**
	 * Takes the same public key and token pair as the send methods, plus cMix parameters as JSON
	 * bytes.
	 */
	public native byte[] deleteMessage(byte[] pubKey, int token, byte[] messageToDelete, byte[] cmixParamsJSON) throws Exception;
	
	public native byte[] exportPrivateIdentity(String password) throws Exception;
	
	public native byte[] getBlockedPartners();
	
	public native long getID();
	
	public native byte[] getIdentity();
	
	public native String getNickname() throws Exception;
	
	public native long getNotificationLevel(byte[] pubKey) throws Exception;
	
	public native byte[] getPublicKey();
	
	public native byte[] getShareURL(String host) throws Exception;
	
	public native long getToken();
	
	public native boolean isBlocked(byte[] pubKey);
	
	/**
	 * send takes an explicit message type and plaintext bytes, whereas sendText, sendReply and
	 * sendReaction take their content as strings.
	 */
	public native byte[] send(byte[] pubkey, int token, long messageType, byte[] msgPlaintext, long leaseTimeMS, byte[] cmixParamsJSON) throws Exception;
	
	public native byte[] sendInvite(byte[] pubkey, int token, byte[] inviteURL, String channelDescription, String message, byte[] cmixParamsJSON) throws Exception;
	
	public native byte[] sendReaction(byte[] pubkey, int token, String reaction, byte[] messageToReactTo, byte[] cmixParamsJSON) throws Exception;
	
	public native byte[] sendReply(byte[] pubkey, int token, String msg, byte[] replyTo, long leaseTimeMS, byte[] cmixParamsJSON) throws Exception;
	
	public native byte[] sendSilent(byte[] pubkey, int token, byte[] cmixParamsJSON) throws Exception;
	
	public native byte[] sendText(byte[] pubkey, int token, String msg, long leaseTimeMS, byte[] cmixParamsJSON) throws Exception;
	
	public native void setMobileNotificationsLevel(byte[] partnerKey, long notificationLevel) throws Exception;
	
	public native void setNickname(String nickname) throws Exception;
	
	public native void unblockPartner(byte[] pubKey);
	
	/**
	 * No fields are compared, so any two clients are equal, and the empty-array hashCode gives
	 * every instance the same value.
	 */
	@Override public boolean equals(Object o) {
		if (o == null || !(o instanceof DMClient)) {
			return false;
		}
		return true;
	}
	@Override public int hashCode() {
		return Arrays.hashCode(new Object[] {});
	}
	@Override public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("DMClient").append("{");
		return b.append("}").toString();
	}
}
