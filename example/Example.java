// A short example of the library: a network, a channel, direct messages and a file.
// Run after the build: java -Djava.library.path=target -cp target/classes example/Example.java
import bindings.*;
import java.lang.reflect.Proxy;
import java.util.Base64;

/**
 * Example wires one Cmix into everything: two channel members, two direct-message clients and a
 * file transfer all take its ID or run on it.
 */
public class Example {
	/**
	 * Decodes with the platform default charset, while the tests decode as UTF-8.
	 */
	static String s(byte[] b) { return new String(b); }
	/**
	 * Pulls a single value out of flat JSON. The greedy leading .* makes it take the last match of
	 * the key, and a missing key returns the whole input unchanged. For example,
	 * field("{\"Text\":\"hello\",\"R\":5}", "Text") gives hello, and key R gives 5.
	 */
	static String field(String json, String key) { return json.replaceAll(".*\"" + key + "\":\"?([^\",}]*).*", "$1"); }

	static ChannelsManager member(Cmix cmix, String name) throws Exception {
		// The identity comes from the name bytes, so the same name gives the same identity.
		ChannelsManager m = new ChannelsManager(cmix.getID(), name.getBytes(), "", null, 0, null);
		m.registerReceiveHandler(cmix.getID(), (json, err) -> {
			System.out.println(name + " got in the channel: " + field(s(json), "Text"));
			return 0;
		}, "", false, false, false);
		return m;
	}

	// Prints direct messages and leaves out the other events.
	static DMReceiver receiver(String name) {
		// The proxy answers every DMReceiver method, but only receiveText prints, and it prints
		// its third argument as the text.
		return (DMReceiver) Proxy.newProxyInstance(DMReceiver.class.getClassLoader(), new Class<?>[] {DMReceiver.class}, (p, m, a) -> {
			if (m.getName().equals("receiveText")) System.out.println(name + " got a direct message: " + a[2]);
			// This works only if each DMReceiver method returns long, boolean or void, because the
			// returned box must fit the declared return type.
			return m.getReturnType() == long.class ? 0L : true;
		});
	}

	public static void main(String[] args) throws Exception {
		Cmix cmix = new Cmix();
		cmix.startNetworkFollower(1000);
		System.out.println("network healthy: " + cmix.waitForNetwork(1000));

		ChannelsManager alice = member(cmix, "alice"), bob = member(cmix, "bob");
		String pretty = alice.generateChannel("example", "a channel", 0);
		alice.joinChannel(pretty);
		System.out.println("bob joined: " + s(bob.joinChannel(pretty)));
		// The channel ID inside the pretty text is base64, and the send calls take the raw bytes.
		byte[] ch = Base64.getDecoder().decode(field(pretty, "ChannelID"));
		String report = s(alice.sendMessage(ch, "hello", 0, null, null));
		// The reply target is the MessageID from alice's send report.
		bob.sendReply(ch, "hi alice", Base64.getDecoder().decode(field(report, "MessageID")), 0, null, null);

		DMClient dmAlice = new DMClient(cmix.getID(), 0, "alice".getBytes(), key -> receiver("alice"), null);
		DMClient dmBob = new DMClient(cmix.getID(), 0, "bob".getBytes(), key -> receiver("bob"), null);
		// getToken returns a long, and sendText takes it as an int.
		dmBob.sendText(dmAlice.getPublicKey(), (int) dmAlice.getToken(), "hello alice", 0, null);

		// A one-element array lets the lambda hand the link out. This relies on upload calling
		// back before it returns, as the tests expect; otherwise link[0] is still null at send.
		String[] link = new String[1];
		new ChannelsFileTransfer().upload("a small file".getBytes(), 0, (json, t, err) -> {
			// The regex keeps the FileLink object text up to its first closing brace.
			link[0] = s(json).replaceAll(".*\"FileLink\":(\\{[^}]*\\}).*", "$1");
			System.out.println("uploaded in " + t.getNumParts() + " part(s): " + link[0]);
		}, 0);
		byte[] file = new ChannelsFileTransfer().send(ch, link[0].getBytes(), "note.txt", "txt", null, 0, null, null);
		new ChannelsFileTransfer().download(file, (json, t, err) ->
				System.out.println("downloaded: " + s(Base64.getDecoder().decode(field(s(json), "Data")))), 0);
	}
}
