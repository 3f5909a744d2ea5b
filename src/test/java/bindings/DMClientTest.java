/*
 * Tests DMClient through one shared list, heard. Each client's receiver proxy and its event
 * callback add lines that start with the client's name, and heardBy sorts the lines back out per
 * client. Direct messages are addressed by the partner's public key and int token.
 */
package bindings;

import static bindings.ChannelsManagerTest.*;
import static bindings.CmixTest.s;
import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;

public class DMClientTest {
	final Cmix cmix = new Cmix();
	final List<String> heard = new ArrayList<>();

	DMClient client(String name) {
		return new DMClient(cmix.getID(), 0, name.getBytes(), key -> {
			// The key prints as the base64 of the client's own public key, and the build runs
			// once, during construction.
			heard.add(name + ".build " + key);
			return (DMReceiver) Proxy.newProxyInstance(DMReceiver.class.getClassLoader(), new Class<?>[] {DMReceiver.class}, (p, m, a) -> {
				StringBuilder b = new StringBuilder(name + "." + m.getName());
				// Only String and Integer arguments are kept, in call order, so byte arrays and
				// longs drop out. An empty nickname shows up as a double space.
				for (Object o : a) if (o instanceof String || o instanceof Integer) b.append(" ").append(o);
				heard.add(b.toString());
				return m.getReturnType() == long.class ? 0L : true;
			});
		}, (type, json) -> heard.add(name + "." + type + s(json)));
	}
	List<String> heardBy(String name) { return heard.stream().filter(h -> h.startsWith(name + ".")).collect(Collectors.toList()); }

	@Test public void createAndIdentity() throws Exception {
		DMClient a = client("alice");
		assertEquals(List.of("alice.build " + b64(a.getPublicKey())), heard);
		// The DM identity equals the channel identity made from the same bytes.
		assertEquals(s(new ChannelsManager(cmix.getID(), "alice".getBytes(), "", null, 0, null).getIdentity()), s(a.getIdentity()));
		assertTrue(s(a.getShareURL("https://h")).startsWith("{\"URL\":\"https://h"));
		assertNotNull(a.exportPrivateIdentity("pw"));
		assertThrows(Exception.class, () -> new DMClient(-1, 0, "x".getBytes(), null, null));
		assertThrows(Exception.class, () -> new DMClient(cmix.getID(), 0, new byte[0], null, null));
	}

	@Test public void channelMemberIsMessagedDirectly() throws Exception {
		ChannelsManager m = new ChannelsManager(cmix.getID(), "alice".getBytes(), "", null, 0, null);
		List<String> got = new ArrayList<>();
		m.registerReceiveHandler(cmix.getID(), (json, err) -> { got.add(s(json)); return 0; }, "", false, false, false);
		byte[] ch = joined(m);
		// With DMs enabled, the received message carries alice's PubKey and DMToken, which bob
		// then uses as her address.
		m.enableDirectMessages(ch);
		m.sendMessage(ch, "dm me", 0, null, null);
		DMClient a = client("alice"), b = client("bob");
		byte[] ak = bytes(got.get(0), "PubKey");
		// The token arrives as a long in JSON and is cast to the int that the send calls take.
		int at = (int) Long.parseLong(field(got.get(0), "DMToken"));
		b.setNickname("Bo");
		byte[] mid = bytes(s(b.sendText(ak, at, "hi", 0, null)), "MessageID");
		b.sendReply(ak, at, "re", mid, 0, null);
		b.sendReaction(ak, at, "+", mid, null);
		b.send(ak, at, 1, "raw".getBytes(), 0, null);
		b.sendInvite(ak, at, "url".getBytes(), "desc", "join", null);
		b.sendSilent(ak, at, null);
		b.deleteMessage(ak, at, mid, null);
		String t = " " + (int) b.getToken();
		// Text, reply and reaction each have their own method. Send, invite and silent each arrive
		// as a plain receive with the nickname and bob's token, and the delete arrives with no
		// kept arguments.
		assertEquals(List.of("alice.build " + b64(ak), "alice.receiveText Bo hi" + t, "alice.receiveReply Bo re" + t, "alice.receiveReaction Bo +" + t,
				"alice.receive Bo" + t, "alice.receive Bo" + t, "alice.receive Bo" + t, "alice.deleteMessage"), heardBy("alice"));
		// Bob's eight lines are his build plus seven more, the last an updateSentStatus.
		assertEquals(8, heardBy("bob").size());
		assertEquals("bob.updateSentStatus", heard.get(heard.size() - 1));
	}

	@Test public void blockedPartnersAreNotHeard() throws Exception {
		DMClient a = client("alice"), b = client("bob");
		String ak = b64(a.getPublicKey()), t = " " + (int) a.getToken();
		b.blockPartner(a.getPublicKey());
		assertTrue(b.isBlocked(a.getPublicKey()));
		assertEquals("[\"" + ak + "\"]", s(b.getBlockedPartners()));
		a.sendText(b.getPublicKey(), (int) b.getToken(), "hi", 0, null);
		b.unblockPartner(a.getPublicKey());
		a.sendText(b.getPublicKey(), (int) b.getToken(), "again", 0, null);
		// Blocking and unblocking each raise a type-3 event. The "hi" sent while blocked never
		// arrives, and "again" arrives with an empty nickname.
		assertEquals(List.of("bob.build " + b64(b.getPublicKey()), "bob.3{\"PubKey\":\"" + ak + "\",\"Blocked\":true}",
				"bob.3{\"PubKey\":\"" + ak + "\",\"Blocked\":false}", "bob.receiveText  again" + t), heardBy("bob"));
	}

	@Test public void nickname() throws Exception {
		DMClient a = client("alice");
		// No nickname exists until one is set.
		assertThrows(Exception.class, a::getNickname);
		a.setNickname("Al");
		assertEquals("Al", a.getNickname());
	}

	@Test public void notificationLevels() throws Exception {
		DMClient a = client("alice");
		a.setMobileNotificationsLevel(new byte[] {1}, 0);
		assertEquals(0, a.getNotificationLevel(new byte[] {1}));
		// A key that was never set reads level 2 in this test.
		assertEquals(2, a.getNotificationLevel(new byte[] {2}));
	}

	@Test public void messageToUnknownKeyIsAClientError() throws Exception {
		List<String> errors = new ArrayList<>();
		cmix.registerClientErrorCallback((source, message, trace) -> errors.add(source));
		// Sending to an unknown key still returns a report, and the failure reaches the Cmix error
		// callback with source DMClient.
		assertNotNull(client("alice").sendText(new byte[] {1}, 1, "hi", 0, null));
		assertEquals(List.of("DMClient"), errors);
	}
}
