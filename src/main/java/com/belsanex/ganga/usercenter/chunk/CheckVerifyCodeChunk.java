/*
 * Holds a decoded verify-code check reply: a numeric result and an error message string.
 */
package com.belsanex.ganga.usercenter.chunk;

import com.belsanex.ganga.protocol.Chunk;

public class CheckVerifyCodeChunk extends Chunk {

    public int result;
    public String errorMsg;
    
    public CheckVerifyCodeChunk(int tag) {
        super(tag);
    }

}
