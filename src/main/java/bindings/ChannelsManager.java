/*
 * Java proxy for a Go channels manager. It covers creating, joining, leaving and replaying
 * channels, sending messages, replies, reactions, invites and admin messages, muting users,
 * pinning messages, nicknames, admin keys, direct-message settings and notification levels. One of
 * two public constructors creates the Go object, either from an EventModelBuilder or from a path
 * string, and every later method is a native call on the object behind refnum. Channels are
 * addressed by raw byte IDs, and most send methods return their results as bytes. Methods that
 * declare Exception can fail in the native call.
 */
package bindings;

import go.Seq;

import java.util.Arrays;

/**
 * ChannelsManager is a bindings-layer object for managing channels.
 * <p>
 * To learn about the proper way to access the bindings-layer types in Go from
 * Java, see the package-level documentation.
 */
public final class ChannelsManager implements Seq.Proxy {
	static { Bindings.touch(); }
	/**
	 * Reference number of the Go object; it is final, so a proxy refers to the same object for its
	 * whole life.
	 */
	private final int refnum;
	/**
	 * Calls Seq.incGoRef on the reference before returning the number.
	 */
	@Override public final int incRefnum() {
      Seq.incGoRef(refnum, this);
      return refnum;
	}
	
	/**
	 * Both public constructors take the cMix object ID, private identity bytes, name service
	 * bytes, a cipher ID and UI callbacks. They differ only in the event model argument: an
	 * EventModelBuilder here, and a path string in the mobile variant below.
	 */
	public  ChannelsManager(long cmixID, byte[] privateIdentity, EventModelBuilder el, byte[] nameService, long cipherID, ChannelUICallbacks uiCallbacks) { this.refnum = __NewChannelsManager(cmixID, privateIdentity, el, nameService, cipherID, uiCallbacks); Seq.trackGoRef(refnum, this); }
	private static native int __NewChannelsManager(long cmixID, byte[] privateIdentity, EventModelBuilder el, byte[] nameService, long cipherID, ChannelUICallbacks uiCallbacks);
	
	public  ChannelsManager(long cmixID, byte[] privateIdentity, String path, byte[] nameService, long cipherID, ChannelUICallbacks uiCallbacks) { this.refnum = __NewChannelsManagerMobile(cmixID, privateIdentity, path, nameService, cipherID, uiCallbacks); Seq.trackGoRef(refnum, this); }
	private static native int __NewChannelsManagerMobile(long cmixID, byte[] privateIdentity, String path, byte[] nameService, long cipherID, ChannelUICallbacks uiCallbacks);
	
	/**
	 * Wraps an existing Go reference number instead of creating a new manager.
	 */
	ChannelsManager(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
	
	public native boolean areDMsEnabled(byte[] token) throws Exception;
	
	public native void deleteChannelAdminKey(byte[] chID) throws Exception;
	
	public native byte[] deleteMessage(byte[] chID, byte[] msgToDelete, byte[] validationSignature) throws Exception;
	
	public native void deleteNickname(byte[] chID) throws Exception;
	
	public native void disableDirectMessages(byte[] chID) throws Exception;
	
	public native void enableDirectMessages(byte[] chID) throws Exception;
	
	/**
	 * Exporting an admin key takes a password string and returns bytes. importChannelAdminKey and
	 * verifyChannelAdminKey take both a password string and passphrase bytes.
	 */
	public native byte[] exportChannelAdminKey(byte[] chID, String encryptionPassword) throws Exception;
	
	public native byte[] exportPrivateIdentity(String password) throws Exception;
	
	/**
	 * Channel creation and joining use strings: generateChannel takes a name, a description and a
	 * numeric privacy level, and joinChannel takes the pretty form of the channel and returns
	 * bytes.
	 */
	public native String generateChannel(String name, String description, long privacyLevel) throws Exception;
	
	public native byte[] getChannels() throws Exception;
	
	public native long getID();
	
	public native byte[] getIdentity() throws Exception;
	
	public native byte[] getMutedUsers(byte[] chID) throws Exception;
	
	public native String getNickname(byte[] chID) throws Exception;
	
	public native long getNotificationLevel(byte[] chID) throws Exception;
	
	public native long getNotificationStatus(byte[] chID) throws Exception;
	
	public native byte[] getShareURL(long cmixID, String host, long maxUses, byte[] chID) throws Exception;
	
	public native String getStorageTag();
	
	public native void importChannelAdminKey(byte[] chID, String encryptionPassword, byte[] encryptionPassphrase) throws Exception;
	
	public native boolean isChannelAdmin(byte[] chID) throws Exception;
	
	public native byte[] joinChannel(String channelPretty) throws Exception;
	
	public native void leaveChannel(byte[] chID) throws Exception;
	
	public native byte[] muteUser(byte[] chID, byte[] mutedUserPubKey, boolean unmute, long validUntilMS, byte[] validationSignature) throws Exception;
	
	public native boolean muted(byte[] chID) throws Exception;
	
	public native byte[] pinMessage(byte[] chID, byte[] messageToPin, boolean unpin, long validUntilMS, byte[] validationSignature) throws Exception;
	
	/**
	 * The three booleans select asynchronous database writes, asynchronous services and rate
	 * limiting; pings are passed as a string, not as bytes.
	 */
	public native void registerReceiveHandler(long cmixID, ChannelMessageReceptionCallback listener, String pingsStr, boolean asyncDBWrite, boolean asyncServices, boolean rateLimit) throws Exception;
	
	public native void replayChannel(byte[] chID) throws Exception;
	
	/**
	 * Each send method takes a lease time in milliseconds. sendAdminGeneric adds a storeMessage
	 * flag, sendGeneric adds leaseTimeOnly, and most of them also accept a validation signature.
	 */
	public native byte[] sendAdminGeneric(byte[] chID, long type, byte[] msg, long leaseTimeMS, boolean storeMessage, byte[] validationSignature) throws Exception;
	
	public native byte[] sendGeneric(byte[] chID, long type, byte[] msg, long leaseTimeMS, boolean leaseTimeOnly, byte[] cmixParams, byte[] validationSignature) throws Exception;
	
	public native byte[] sendInvite(byte[] chID, byte[] msg, String pingsJSON, String fakeMessage, long leaseTimeMS, byte[] cmixParams, byte[] validationSignature) throws Exception;
	
	public native byte[] sendMessage(byte[] chID, String msg, long leaseTimeMS, byte[] cmixParams, byte[] validationSignature) throws Exception;
	
	public native byte[] sendReaction(byte[] chID, String reaction, byte[] messageToReactTo, long leaseTimeMS, byte[] cmixParams) throws Exception;
	
	public native byte[] sendReply(byte[] chID, String msg, byte[] messageToReactTo, long leaseTimeMS, byte[] cmixParams, byte[] validationSignature) throws Exception;
	
	public native byte[] sendSilent(byte[] chID, long leaseTimeMS, byte[] validationSignature) throws Exception;
	
	public native void setMobileNotificationsLevel(byte[] chID, long notificationLevel, long validUntilMS) throws Exception;
	
	public native void setNickname(String nickname, byte[] chID) throws Exception;
	
	public native boolean verifyChannelAdminKey(byte[] chID, String encryptionPassword, byte[] encryptionPassphrase) throws Exception;
	
	/**
	 * No fields are compared, so any two managers are equal, and the empty-array hashCode gives
	 * every instance the same value.
	 */
	@Override public boolean equals(Object o) {
		if (o == null || !(o instanceof ChannelsManager)) {
			return false;
		}
		return true;
	}
	@Override public int hashCode() {
		return Arrays.hashCode(new Object[] {});
	}
	@Override public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("ChannelsManager").append("{");
		return b.append("}").toString();
	}
}
