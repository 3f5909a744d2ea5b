package bindings;

/**
 * DMReceiver receives direct message events, such as new messages, replies,
 * reactions and status updates.
 * <p>
 * To learn about the proper way to access the bindings-layer types in Go from
 * Java, see the package-level documentation.
 */
public interface DMReceiver {

	boolean deleteMessage(byte[] messageID, byte[] senderPubKey);

	byte[] getConversation(byte[] senderPubKey);

	byte[] getConversations();

	/**
	 * Unlike the other receive methods, this one takes the text as bytes rather than a String and
	 * also carries encryptionStatus.
	 */
	long receive(byte[] messageID, String nickname, byte[] text, byte[] partnerPubKey, byte[] senderPubKey, int dmToken, long codeset, long timestamp, long roundId, long status, long encryptionStatus);

	long receiveReaction(byte[] messageID, byte[] reactionTo, String nickname, String reaction, byte[] partnerPubKey, byte[] senderPubKey, int dmToken, long codeset, long timestamp, long roundId, long status);

	long receiveReply(byte[] messageID, byte[] replyTo, String nickname, String text, byte[] partnerPubKey, byte[] senderPubKey, int dmToken, long codeset, long timestamp, long roundId, long status);

	long receiveText(byte[] messageID, String nickname, String text, byte[] partnerPubKey, byte[] senderPubKey, int dmToken, long codeset, long timestamp, long roundId, long status);

	/**
	 * The only event here keyed by a uuid. It returns nothing, while the receive methods return a
	 * long.
	 */
	void updateSentStatus(long uuid, byte[] messageID, long timestamp, long roundID, long status);
}
