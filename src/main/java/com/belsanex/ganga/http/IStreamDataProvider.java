package com.belsanex.ganga.http;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 流数据生产者
 */
public interface IStreamDataProvider {

	// POST数据的长度
	long provideDataLengthToStream();

	// 提供出流的POST数据
	void provideDataToStream(OutputStream outs) throws IOException;

}
