/*
 * Checks the head, then walks the chunks in order and hands each registered type's bytes to its
 * parser; addChunkParser calls must come before parse.
 */
package com.belsanex.ganga.protocol;

import com.belsanex.ganga.utils.PacketReader;

import java.util.HashMap;

import org.apache.http.ProtocolException;

/**
 * Parses a message as ProtocolRequestBuilder lays it out. Chunks without a registered parser are
 * skipped.
 */
public class ProtocolParser {

	private HashMap<Integer, ChunkParser> parsers = new HashMap<Integer, ChunkParser>();

	public void addChunkParser(int type, ChunkParser parser) {
		parsers.put(type, parser);
	}

	public ProtocolData parse(byte[] data) throws ProtocolException {
		try {
			PacketReader r = new PacketReader(data, 0, data.length);
			if (r.readU16() != ProtocolRequestBuilder.MAGIC
					|| r.readU8() != ProtocolRequestBuilder.VERSION) {
				throw new ProtocolException("bad head");
			}
			long length = r.readU32();
			// The U32 must equal exactly the bytes left after the seven-byte head; extra or
			// missing bytes both fail.
			if (length != r.available()) {
				throw new ProtocolException("bad length " + length);
			}
			ProtocolData result = new ProtocolData();
			while (r.available() > 0) {
				int type = r.readU16();
				int len = (int) r.readU32();
				int start = r.getPos();
				// Advances past the body, so the loop reaches the next chunk whether or not a
				// parser handles this one.
				r.readBytes(len);
				ChunkParser parser = parsers.get(type);
				if (parser != null) {
					// A repeated type keeps only the last chunk's result.
					result.put(type, parser.parse(data, start, len));
				}
			}
			return result;
		} catch (IndexOutOfBoundsException e) {
			throw new ProtocolException("truncated message", e);
		} catch (BadChunkFormatException e) {
			throw new ProtocolException("bad chunk", e);
		}
	}
}
