/*
 * Holds a decoded user-name registration reply: a result code and a message.
 */
package com.belsanex.ganga.usercenter.chunk;

import com.belsanex.ganga.protocol.Chunk;

public class UsernameRegChunk extends Chunk {

	public int result;
	public String msg;
	
	public UsernameRegChunk(int tag) {
		super(tag);
	}

}
