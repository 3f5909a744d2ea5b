/*
 * Tests Cmix on its own: starting and stopping the network follower, health callbacks, polling in
 * waitForNetwork, node registration counts, identities, the key-value store and connections.
 */
package bindings;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class CmixTest {
	/**
	 * Decodes as UTF-8 for the JSON comparisons in every test class.
	 */
	static String s(byte[] b) { return new String(b, StandardCharsets.UTF_8); }

	@Test public void followerStartsAndStops() throws Exception {
		Cmix c = new Cmix();
		c.startNetworkFollower(0);
		// Once started, waitForNetwork(0) is already true.
		assertTrue(c.isHealthy() && c.hasRunningProcessies() && c.waitForNetwork(0));
		assertEquals("[\"NetworkFollower\"]", s(c.getRunningProcesses()));
		// A second start throws, and after stopping, the status number changes and a second stop
		// throws.
		assertThrows(Exception.class, () -> c.startNetworkFollower(0));
		long running = c.networkFollowerStatus();
		c.stopNetworkFollower();
		assertFalse(c.isHealthy() || c.hasRunningProcessies());
		assertNotEquals(running, c.networkFollowerStatus());
		assertThrows(Exception.class, c::stopNetworkFollower);
	}

	@Test public void healthCallbacksHearEachChange() throws Exception {
		Cmix c = new Cmix();
		List<Boolean> heard = new ArrayList<>();
		// The returned ID is what removeHealthCallback takes. After removal the restart adds
		// nothing, which leaves just true and false.
		long id = c.addHealthCallback(heard::add);
		c.startNetworkFollower(0);
		c.stopNetworkFollower();
		c.removeHealthCallback(id);
		c.startNetworkFollower(0);
		assertEquals(List.of(true, false), heard);
	}

	@Test public void waitForNetworkLooksAgainEachPeriod() throws Exception {
		Cmix c = new Cmix();
		// With a 10 ms period, a 30 ms wait without a follower gives false. The thread starts the
		// follower after 50 ms, and the later wait becomes true only because the health is checked
		// again each period.
		c.setTrackNetworkPeriod(10);
		assertFalse(c.waitForNetwork(30));
		new Thread(() -> {
			// Errors are swallowed here, so a failed start only shows up as the wait at 513 timing
			// out.
			try { Thread.sleep(50); c.startNetworkFollower(0); } catch (Exception e) { }
		}).start();
		assertTrue(c.waitForNetwork(5000));
	}

	@Test public void nodeRegistrationsFollowTheNumberAsked() throws Exception {
		Cmix c = new Cmix();
		c.pauseNodeRegistrations(0);
		c.startNetworkFollower(0);
		// Pausing with 0 leaves none of the 10 nodes registered.
		assertEquals("{\"NumberOfNodesRegistered\":0,\"NumberOfNodes\":10}", s(c.getNodeRegistrationStatus()));
		c.changeNumberOfNodeRegistrations(4, 0);
		// 0.8 equals 4/10 divided by the 0.5 asked for, which is below 1, so not ready. With all
		// 10 registered it reads 1.000000 rather than 2.
		assertEquals("{\"IsReady\":false,\"HowClose\":0.800000}", s(c.isReady(0.5)));
		assertFalse(c.readyToSend());
		c.changeNumberOfNodeRegistrations(10, 0);
		assertTrue(c.readyToSend());
		assertEquals("{\"IsReady\":true,\"HowClose\":1.000000}", s(c.isReady(0.5)));
	}

	@Test public void identities() throws Exception {
		Cmix c = new Cmix(), d = new Cmix();
		// Each call makes a new reception identity, while the legacy one is fixed per Cmix and
		// differs between two Cmix objects.
		assertNotEquals(s(c.makeReceptionIdentity()), s(c.makeReceptionIdentity()));
		assertEquals(s(c.makeLegacyReceptionIdentity()), s(c.makeLegacyReceptionIdentity()));
		assertNotEquals(s(c.makeLegacyReceptionIdentity()), s(d.makeLegacyReceptionIdentity()));
		assertFalse(Arrays.equals(c.getReceptionID(), d.getReceptionID()));
		assertEquals(32, c.getReceptionRegistrationValidationSignature().length);
	}

	@Test public void storage() throws Exception {
		Cmix c = new Cmix();
		// Reading a key that was never set throws.
		assertThrows(Exception.class, () -> c.ekvGet("k"));
		c.ekvSet("k", new byte[] {5});
		assertArrayEquals(new byte[] {5}, c.ekvGet("k"));
		assertNotNull(c.getRemoteKV());
	}

	@Test public void connections() throws Exception {
		Cmix c = new Cmix();
		assertNotNull(c.connect(c.getID(), new byte[] {1}, null));
		assertNotNull(c.connectWithAuthentication(c.getID(), new byte[] {1}, null));
		// Empty partner bytes and a Cmix ID of -1 are refused.
		assertThrows(Exception.class, () -> c.connect(c.getID(), new byte[0], null));
		assertThrows(Exception.class, () -> c.connectWithAuthentication(-1, new byte[] {1}, null));
	}
}
