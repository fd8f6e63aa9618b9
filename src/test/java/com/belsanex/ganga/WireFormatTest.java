/*
 * Checks the packet wire format end to end: values written by PacketWriter are read back by IPR,
 * LEB128 sizes are counted, and whole messages built with ProtocolRequestBuilder go through
 * ProtocolParser. The message helper builds the body first, because the head carries the body's
 * length, and then writes the head before it. Each parse test gets a complete message, which the
 * refusal test then damages.
 */
package com.belsanex.ganga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.belsanex.ganga.protocol.ProtocolData;
import com.belsanex.ganga.protocol.ProtocolParser;
import com.belsanex.ganga.protocol.ProtocolRequestBuilder;
import com.belsanex.ganga.utils.ByteChunk;
import com.belsanex.ganga.utils.ByteChunkBuilder;
import com.belsanex.ganga.utils.ByteChunkParser;
import com.belsanex.ganga.utils.IPR;
import com.belsanex.ganga.utils.PacketWriter;

import org.apache.http.ProtocolException;
import org.junit.Test;

public class WireFormatTest {

	@Test
	public void fieldsRoundTripOnEdgeValues() {
		long[] uleb = {0, 1, 127, 128, 16383, 16384, Long.MAX_VALUE, -1};
		long[] sleb = {0, 63, 64, -64, -65, Long.MAX_VALUE, Long.MIN_VALUE};
		// The 200-character string has a UTF-8 length of 200, so its ULEB128 length prefix needs
		// two bytes. The emoji is one code point stored as two chars and encoded as four UTF-8
		// bytes.
		String[] text = {"", "a", "中文测试", "\uD83D\uDE00", new String(new char[200]).replace('\0', 'x')};
		PacketWriter w = new PacketWriter();
		w.writeU8(0);
		w.writeU8(255);
		w.writeU16(65535);
		w.writeU32(0xFFFFFFFFL);
		w.writeU64(-1);
		w.writeU64(Long.MIN_VALUE);
		for (long v : uleb) w.writeULEB128(v);
		for (long v : sleb) w.writeSLEB128(v);
		for (String s : text) w.writeUTF8WithULEB128Length(s);
		// The position is taken before the placeholder is written so that writeI32At can patch it
		// later. The final available() check shows that the patch adds no bytes, and the patched
		// -2 reads back unsigned as 0xFFFFFFFE.
		int pos = w.getPos();
		w.writeI32(0);
		w.writeI32At(-2, pos);

		IPR r = new IPR(w.toByteArray());
		assertEquals(0, r.readU8());
		assertEquals(255, r.readU8());
		assertEquals(65535, r.readU16());
		assertEquals(0xFFFFFFFFL, r.readU32());
		assertEquals(-1, r.readU64());
		assertEquals(Long.MIN_VALUE, r.readU64());
		for (long v : uleb) assertEquals(v, r.readULEB128());
		for (long v : sleb) assertEquals(v, r.readSLEB128());
		for (String s : text) assertEquals(s, r.readUTF8AsStringWithULEB128Length());
		assertEquals(0xFFFFFFFEL, r.readU32());
		assertEquals(0, r.available());
	}

	@Test
	public void lebLengthsAreMinimal() {
		PacketWriter w = new PacketWriter();
		// 127 fits in one 7-bit group, but 128 needs a continuation byte, so the length grows by
		// two. In signed form, -64 fits in one byte, but 64 needs two because its sign bit would
		// otherwise read as negative.
		w.writeULEB128(127);
		assertEquals(1, w.getLength());
		w.writeULEB128(128);
		assertEquals(3, w.getLength());
		w.writeSLEB128(-64);
		assertEquals(4, w.getLength());
		w.writeSLEB128(64);
		assertEquals(6, w.getLength());
	}

	private static byte[] message(int type, PacketWriter content) {
		ProtocolRequestBuilder b = new ProtocolRequestBuilder();
		b.addChunk(new ByteChunkBuilder(type, content));
		byte[] body = b.toContentByteArray();
		PacketWriter w = new PacketWriter();
		w.write(b.toHeadByteArray(body.length));
		w.write(body);
		return w.toByteArray();
	}

	@Test
	public void parserFindsRegisteredChunksAndSkipsOthers() throws Exception {
		PacketWriter content = new PacketWriter();
		content.writeUTF8WithULEB128Length("ok");
		byte[] msg = message(5, content);
		ProtocolParser p = new ProtocolParser();
		p.addChunkParser(5, new ByteChunkParser(5));
		ByteChunk c = (ByteChunk) p.parse(msg).get(5);
		assertEquals("ok", new IPR(c.w.toByteArray()).readUTF8AsStringWithULEB128Length());

		ProtocolData other = new ProtocolParser().parse(msg);
		// A parser with no chunk parser registered for type 5 leaves that type out of its result.
		assertNull(other.get(5));
	}

	@Test
	public void truncatedOrForeignMessagesAreRefused() {
		PacketWriter content = new PacketWriter();
		content.writeU64(7);
		byte[] msg = message(5, content);
		byte[] cut = java.util.Arrays.copyOf(msg, msg.length - 1);
		byte[] foreign = msg.clone();
		// Flipping the low bit of the first byte changes the message head's leading field.
		foreign[0] ^= 1;
		for (byte[] bad : new byte[][] {cut, foreign, new byte[0]}) {
			try {
				new ProtocolParser().parse(bad);
				// fail throws an AssertionError, which the catch below does not take, so a parse
				// that succeeds fails the test.
				fail("parsed a bad message");
			} catch (ProtocolException expected) {
			}
		}
	}
}
