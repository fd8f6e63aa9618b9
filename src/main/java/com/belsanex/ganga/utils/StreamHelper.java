package com.belsanex.ganga.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamHelper {

	public interface IProgress {
		void onProgress(long done);
	}

	/**
	 * Copies up to max bytes (all when max is negative) and returns how many were copied.
	 */
	public static long dumpStreamToStream(InputStream in, long max, OutputStream out,
			int bufferSize, IProgress progress) throws IOException {
		byte[] buf = new byte[bufferSize];
		long done = 0;
		while (max < 0 || done < max) {
			int want = max < 0 ? buf.length : (int) Math.min(buf.length, max - done);
			int n = in.read(buf, 0, want);
			if (n < 0) {
				break;
			}
			out.write(buf, 0, n);
			done += n;
			if (progress != null) {
				progress.onProgress(done);
			}
		}
		return done;
	}
}
