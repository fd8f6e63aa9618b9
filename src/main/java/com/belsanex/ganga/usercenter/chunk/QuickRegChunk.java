/*
 * Holds a decoded quick-registration reply: a result code plus a user name and password returned
 * in the reply.
 */
package com.belsanex.ganga.usercenter.chunk;

import com.belsanex.ganga.protocol.Chunk;

public class QuickRegChunk extends Chunk {
    public int result;
    public String userName;
    public String passWord;

    public QuickRegChunk(int tag) {
        super(tag);
    }

}
