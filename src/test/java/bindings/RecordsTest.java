/*
 * Tests the record types: field getters and setters, equality, hashCode, toString and JSON
 * marshalling.
 */
package bindings;

import static bindings.CmixTest.s;
import static org.junit.Assert.*;

import org.junit.Test;

public class RecordsTest {
	@Test public void recordFieldsGoThroughGo() {
		ChannelInfo a = new ChannelInfo(), b = new ChannelInfo();
		assertEquals("", a.getName());
		a.setName("news"); a.setDescription("daily"); a.setChannelID("id1");
		b.setName("news"); b.setDescription("daily");
		// Equality needs all three fields to match, and equal records give equal hash codes.
		assertNotEquals(a, b);
		b.setChannelID("id1");
		assertEquals(a, b);
		assertEquals(a.hashCode(), b.hashCode());
		// toString lists the fields in declaration order, each followed by a comma.
		assertEquals("ChannelInfo{Name:news,Description:daily,ChannelID:id1,}", a.toString());
		DMShareURL u = new DMShareURL();
		u.setURL("http://h"); u.setPassword("pw");
		assertEquals("DMShareURL{URL:http://h,Password:pw,}", u.toString());
		AdminKeysUpdateJSON k = new AdminKeysUpdateJSON();
		k.setIsAdmin(true);
		assertTrue(k.getIsAdmin());
		ChannelUpdateJSON c = new ChannelUpdateJSON();
		assertFalse(c.getDeleted());
		c.setDeleted(true);
		assertEquals(1262, c.hashCode());
	}

	@Test public void sendReportMarshals() throws Exception {
		ChannelSendReport r = new ChannelSendReport(), s = new ChannelSendReport();
		r.setMessageID(new byte[] {1, 2, 3}); r.setEphId(-7);
		s.setMessageID(new byte[] {1, 2, 3}); s.setEphId(-7);
		assertEquals(r, s);
		// MessageID is marshalled as base64, with {1, 2, 3} giving AQID, and a negative EphId
		// stays a plain number.
		assertEquals("{\"MessageID\":\"AQID\",\"EphId\":-7}", s(r.marshal()));
	}
}
