/*
 * Tests the file-transfer limits and a whole upload, send and download. Both progress callbacks
 * write into one shared list, so each index stands for one callback in call order.
 */
package bindings;

import static bindings.ChannelsManagerTest.bytes;
import static bindings.CmixTest.s;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import org.junit.Test;

public class ChannelsFileTransferTest {
	final List<String> progress = new ArrayList<>();
	final FtSentProgressCallback up = this::heard;
	final FtReceivedProgressCallback down = this::heard;

	/**
	 * The part count, part 0's status and the error are joined with no separator. The expected
	 * suffix " 31null" after upload becomes " 32null" after download, with only the last digit
	 * changing.
	 */
	void heard(byte[] json, ChFilePartTracker t, Exception err) { progress.add(s(json) + " " + t.getNumParts() + t.getPartStatus(0) + err); }

	@Test public void limits() {
		ChannelsFileTransfer ft = new ChannelsFileTransfer();
		assertTrue(ft.maxFileNameLen() > 0 && ft.maxFileTypeLen() > 0 && ft.maxPreviewSize() > 0);
		// Each instance gets its own extension builder ID.
		assertNotEquals(ft.getExtensionBuilderID(), new ChannelsFileTransfer().getExtensionBuilderID());
	}

	@Test public void fileGoesFromUploadThroughSendToDownload() throws Exception {
		ChannelsFileTransfer sender = new ChannelsFileTransfer(), receiver = new ChannelsFileTransfer();
		byte[] data = new byte[1500], ch = {7};
		// A seed of 1 makes the 1500 bytes the same on every run.
		new Random(1).nextBytes(data);
		byte[] id = sender.upload(data, 0, up, 0);
		// Upload reports progress before it returns, so entry 0 already exists here.
		assertTrue(progress.get(0), progress.get(0).endsWith(" 31null"));
		byte[] link = progress.get(0).replaceAll(".*\"FileLink\":(\\{[^}]*\\}).*", "$1").getBytes();
		sender.retryUpload(link, up, 0);
		sender.registerSentProgressCallback(id, up, 0);
		// Upload, retryUpload and the registration each add one entry, which makes three.
		assertEquals(3, progress.size());
		byte[] file = sender.send(ch, link, "f.bin", "bin", new byte[0], 0, null, null);
		// Each of these three is refused: a 49-character name, a 9-character type and a 298-byte
		// preview. The call at 282 with empty values succeeds.
		assertThrows(Exception.class, () -> sender.send(ch, link, "f".repeat(49), "bin", null, 0, null, null));
		assertThrows(Exception.class, () -> sender.send(ch, link, "f", "b".repeat(9), null, 0, null, null));
		assertThrows(Exception.class, () -> sender.send(ch, link, "f", "bin", new byte[298], 0, null, null));
		// Download returns the same file ID that upload gave. Entry 3 comes from download and
		// entry 4 from the registration, and both carry the same JSON, whose Data decodes to the
		// original bytes.
		assertArrayEquals(id, receiver.download(file, down, 0));
		receiver.registerReceivedProgressCallback(id, down, 0);
		assertArrayEquals(data, bytes(progress.get(4), "Data"));
		assertEquals(progress.get(3), progress.get(4));
		assertTrue(progress.get(4).endsWith(" 32null"));
		// Only the side that did a download or a send holds that ID, so the opposite call throws
		// on each side.
		assertThrows(Exception.class, () -> sender.registerReceivedProgressCallback(id, down, 0));
		assertThrows(Exception.class, () -> receiver.closeSend(id));
		sender.closeSend(id);
		// After closeSend, the sender keeps neither the ID nor the link. Uploads of 0 bytes and of
		// 250001 bytes are refused.
		assertThrows(Exception.class, () -> sender.registerSentProgressCallback(id, up, 0));
		assertThrows(Exception.class, () -> sender.retryUpload(link, up, 0));
		assertThrows(Exception.class, () -> sender.upload(new byte[0], 0, up, 0));
		assertThrows(Exception.class, () -> sender.upload(new byte[250001], 0, up, 0));
	}
}
