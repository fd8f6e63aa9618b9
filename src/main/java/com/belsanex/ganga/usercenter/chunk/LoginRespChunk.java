/*
 * Carries a decoded login reply: result code, message, user name, numeric user id, session id and
 * third-party user name. Its toString prints every field, including the session id.
 */
package com.belsanex.ganga.usercenter.chunk;

import com.belsanex.ganga.protocol.Chunk;

public class LoginRespChunk extends Chunk {

    public int result;
    public String msg;
    public String userName;
    public long userId;
    public String sessionId;
    public String thirdUserName;

    public LoginRespChunk(int tag) {
        super(tag);
    }

    @Override
    public String toString() {
        return "LoginRespChunk [result=" + result + ", msg=" + msg
                + ", userName=" + userName + ", userId=" + userId
                + ", sessionId=" + sessionId + ", thirdUserName="
                + thirdUserName + "]";
    }

}
