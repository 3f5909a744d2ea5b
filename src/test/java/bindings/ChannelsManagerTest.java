/*
 * Tests ChannelsManager on one Cmix per test object. Every manager built by manager() writes its
 * events into events and every received message into got. Because these lists are shared, the
 * expected counts add up what all joined members heard.
 */
package bindings;

import static bindings.CmixTest.s;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import org.junit.Test;

public class ChannelsManagerTest {
	final Cmix cmix = new Cmix();
	final List<String> events = new ArrayList<>(), got = new ArrayList<>();

	/**
	 * Same extraction as in the example: the last match of the key wins, and a missing key returns
	 * the input unchanged.
	 */
	static String field(String json, String key) { return json.replaceAll(".*\"" + key + "\":\"?([^\",}]*).*", "$1"); }
	static byte[] bytes(String json, String key) { return Base64.getDecoder().decode(field(json, key)); }
	static String b64(byte[] b) { return Base64.getEncoder().encodeToString(b); }

	ChannelsManager manager(String identity) throws Exception {
		// A bare null would be ambiguous, since other calls pass a String in this place; the cast
		// selects the builder overload.
		ChannelsManager m = new ChannelsManager(cmix.getID(), identity.getBytes(), (EventModelBuilder) null, null, 0,
				(type, json) -> events.add(type + s(json)));
		m.registerReceiveHandler(cmix.getID(), (json, err) -> { got.add(s(json)); return 0; }, "", false, false, false);
		return m;
	}
	static byte[] joined(ChannelsManager m) throws Exception {
		String pretty = m.generateChannel("news", "daily", 0);
		m.joinChannel(pretty);
		return bytes(pretty, "ChannelID");
	}

	@Test public void createAndIdentity() throws Exception {
		ChannelsManager a = manager("alice"), mobile = new ChannelsManager(cmix.getID(), "alice".getBytes(), "/tmp", null, 0, null);
		// The same identity bytes give the same identity, whatever is passed as the third
		// argument.
		assertEquals(s(a.getIdentity()), s(mobile.getIdentity()));
		assertFalse(a.getStorageTag().isEmpty());
		assertNotNull(a.exportPrivateIdentity("pw"));
		assertThrows(Exception.class, () -> a.exportPrivateIdentity(""));
		// A Cmix ID of -1 and empty identity bytes are both refused.
		assertThrows(Exception.class, () -> new ChannelsManager(-1, "x".getBytes(), "", null, 0, null));
		assertThrows(Exception.class, () -> new ChannelsManager(cmix.getID(), new byte[0], "", null, 0, null));
	}

	@Test public void makeJoinAndLeaveChannels() throws Exception {
		ChannelsManager a = manager("alice");
		// ev is the JSON prefix shared by every event of this channel.
		String pretty = a.generateChannel("news", "daily", 1), c = field(pretty, "ChannelID"), ev = "{\"ChannelID\":\"" + c + "\",";
		byte[] ch = bytes(pretty, "ChannelID");
		assertEquals("{\"Name\":\"news\",\"Description\":\"daily\",\"ChannelID\":\"" + c + "\"}", s(a.joinChannel(pretty)));
		assertEquals("[\"" + c + "\"]", s(a.getChannels()));
		assertTrue(s(a.getShareURL(cmix.getID(), "https://h", 1, ch)).startsWith("{\"URL\":\"https://h"));
		a.leaveChannel(ch);
		assertEquals("[]", s(a.getChannels()));
		// The expected order is one admin-key event, then two channel updates with Deleted false
		// and then true.
		assertEquals(List.of("1" + ev + "\"IsAdmin\":true}", "2" + ev + "\"Deleted\":false}", "2" + ev + "\"Deleted\":true}"), events);
		assertThrows(Exception.class, () -> a.generateChannel("", "d", 0));
		// Level 3 is refused, a non-channel string cannot be joined, and joining the same channel
		// twice throws.
		assertThrows(Exception.class, () -> a.generateChannel("n", "d", 3));
		assertThrows(Exception.class, () -> a.joinChannel("not a channel"));
		a.joinChannel(pretty);
		assertThrows(Exception.class, () -> a.joinChannel(pretty));
	}

	@Test public void membersReceiveMessages() throws Exception {
		ChannelsManager a = manager("alice"), b = manager("bob");
		// Carol never joins, so her handler adds nothing: 6 sends heard by 2 members make 12.
		manager("carol");
		String pretty = a.generateChannel("news", "", 0);
		byte[] ch = bytes(pretty, "ChannelID");
		assertThrows(Exception.class, () -> a.sendMessage(ch, "early", 0, null, null));
		a.joinChannel(pretty);
		b.joinChannel(pretty);
		String report = s(a.sendMessage(ch, "hi", 0, null, null));
		// Rebuilding the report from its two fields marshals back to exactly the JSON that was
		// returned.
		ChannelSendReport r = new ChannelSendReport();
		r.setMessageID(bytes(report, "MessageID"));
		r.setEphId(Long.parseLong(field(report, "EphId")));
		assertEquals(report, s(r.marshal()));
		b.sendReply(ch, "hello", r.getMessageID(), 0, null, null);
		b.sendReaction(ch, "+", r.getMessageID(), 0, null);
		a.sendGeneric(ch, 42, "g".getBytes(), 0, false, null, null);
		a.sendInvite(ch, "url".getBytes(), "", "", 0, null, null);
		a.sendSilent(ch, 0, null);
		assertEquals(12, got.size());
		// Entries 2 and 3 are bob's reply as heard by alice and by bob.
		assertEquals(got.get(2), got.get(3));
		assertEquals("hello", field(got.get(2), "Text"));
		assertEquals(b64(r.getMessageID()), field(got.get(2), "ReplyTo"));
		assertEquals(field(s(b.getIdentity()), "PubKey"), field(got.get(2), "PubKey"));
		got.clear();
		b.replayChannel(ch);
		// Replay feeds the 6 messages once more into bob's handler only.
		assertEquals(6, got.size());
	}

	@Test public void adminKeysAndAdminActions() throws Exception {
		ChannelsManager a = manager("alice"), b = manager("bob");
		String pretty = a.generateChannel("news", "", 0);
		byte[] ch = bytes(pretty, "ChannelID"), bob = bytes(s(b.getIdentity()), "PubKey");
		a.joinChannel(pretty);
		b.joinChannel(pretty);
		byte[] mid = bytes(s(b.sendMessage(ch, "spam", 0, null, null)), "MessageID");
		// Deleting is refused for bob, who is not an admin, but alice as the channel's creator may
		// pin, send admin generics and delete.
		assertThrows(Exception.class, () -> b.deleteMessage(ch, mid, null));
		a.pinMessage(ch, mid, false, 0, null);
		a.sendAdminGeneric(ch, 9, "x".getBytes(), 0, true, null);
		a.deleteMessage(ch, mid, null);
		got.clear();
		a.replayChannel(ch);
		assertFalse(got.toString().contains("spam"));
		a.muteUser(ch, bob, false, 0, null);
		// muted(ch) reports whether the calling member itself is muted.
		assertTrue(b.muted(ch) && !a.muted(ch));
		assertEquals("[\"" + b64(bob) + "\"]", s(a.getMutedUsers(ch)));
		assertThrows(Exception.class, () -> b.sendMessage(ch, "x", 0, null, null));
		byte[] key = a.exportChannelAdminKey(ch, "pw");
		// A wrong password fails the import, while verify with the right one succeeds.
		assertThrows(Exception.class, () -> b.importChannelAdminKey(ch, "wrong", key));
		assertTrue(b.verifyChannelAdminKey(ch, "pw", key));
		b.importChannelAdminKey(ch, "pw", key);
		// With bob now holding the admin key, the flag true lifts the mute that false set at 400.
		b.muteUser(ch, bob, true, 0, null);
		assertFalse(b.muted(ch));
		a.deleteChannelAdminKey(ch);
		assertThrows(Exception.class, () -> a.exportChannelAdminKey(ch, "pw"));
		// Deleting alice's key both blocks exports and records an admin event with IsAdmin false.
		assertTrue(events.contains("1{\"ChannelID\":\"" + b64(ch) + "\",\"IsAdmin\":false}"));
	}

	@Test public void nicknamesAndDMTokensAreCarried() throws Exception {
		ChannelsManager a = manager("alice");
		byte[] ch = joined(a);
		a.setNickname("Al", ch);
		a.enableDirectMessages(ch);
		assertTrue(a.areDMsEnabled(ch));
		a.sendMessage(ch, "1", 0, null, null);
		assertEquals("Al", a.getNickname(ch));
		a.deleteNickname(ch);
		a.disableDirectMessages(ch);
		a.sendMessage(ch, "2", 0, null, null);
		assertThrows(Exception.class, () -> a.getNickname(ch));
		// Each message carries the nickname and DM token in effect when it was sent: message 1
		// carries Al and a non-zero token, and message 2, sent with DMs disabled, carries token 0.
		assertEquals("Al", field(got.get(0), "Nickname"));
		assertNotEquals("0", field(got.get(0), "DMToken"));
		assertEquals("0", field(got.get(1), "DMToken"));
	}

	@Test public void notificationStatusFollowsLevel() throws Exception {
		ChannelsManager a = manager("alice");
		byte[] ch = joined(a);
		a.setMobileNotificationsLevel(ch, 0, 0);
		// Level 0 gives status 0 and level 2 gives status 1. After leaving, the level lookup
		// throws.
		assertEquals(0, a.getNotificationStatus(ch));
		a.setMobileNotificationsLevel(ch, 2, 0);
		assertEquals(2, a.getNotificationLevel(ch));
		assertEquals(1, a.getNotificationStatus(ch));
		a.leaveChannel(ch);
		assertThrows(Exception.class, () -> a.getNotificationLevel(ch));
	}

	@Test public void servicesFollowJoinedChannels() throws Exception {
		List<String> heard = new ArrayList<>(), compressed = new ArrayList<>();
		cmix.trackServices((json, err) -> heard.add(s(json)));
		cmix.trackServicesWithIdentity(cmix.getID(), null, (json, err) -> compressed.add(s(json)));
		ChannelsManager a = manager("alice");
		byte[] ch = joined(a);
		a.leaveChannel(ch);
		// The callbacks fire with the empty list first, then the joined channel, then the empty
		// list again after leaving. The identity-tracking callback hears the same sequence.
		assertEquals(List.of("[]", "[\"" + b64(ch) + "\"]", "[]"), heard);
		assertEquals(heard, compressed);
		assertThrows(Exception.class, () -> cmix.trackServicesWithIdentity(-1, null, null));
	}

	@Test public void roundResults() throws Exception {
		ChannelsManager a = manager("alice");
		a.sendMessage(joined(a), "x", 0, null, null);
		// The round ID comes from the message as it was received, and waitForRoundResult takes a
		// JSON array of round IDs.
		String round = field(got.get(0), "Round");
		List<String> results = new ArrayList<>();
		MessageDeliveryCallback cb = (ok, timedOut, r) -> results.add(ok + " " + timedOut + " " + s(r));
		cmix.waitForRoundResult(("[" + round + "]").getBytes(), cb, 0);
		cmix.waitForRoundResult("[999999]".getBytes(), cb, 0);
		// A known round reports delivered and not timed out; an unknown one reports timed out and
		// is mapped to false. A non-numeric entry is refused.
		assertEquals(List.of("true false {\"" + round + "\":true}", "false true {\"999999\":false}"), results);
		assertThrows(Exception.class, () -> cmix.waitForRoundResult("[1,x]".getBytes(), cb, 0));
	}
}
