/*
 * Requests verification codes for a phone number or email and checks them, reporting through a
 * YJInfoListener. getVerifyCode writes a plain IPW payload and reads the reply inline, returning
 * the resend interval on success. checkVerifyCode builds its body with CheckVerifyCodeChunkBuilder
 * instead. It decodes the reply with a ProtocolParser holding a CheckVerifyCodeChunkParser. Both
 * methods report 0 on success, 10 on a "networkerror" note and their own failure code otherwise.
 * instance() lazily creates a shared object.
 */
package com.belsanex.ganga.usercenter.protocol;

import android.app.Activity;

import com.belsanex.ganga.pay.YJInfoListener;
import com.belsanex.ganga.protocol.ProtocolData;
import com.belsanex.ganga.protocol.ProtocolParser;
import com.belsanex.ganga.protocol.YJSdkProtocol;
import com.belsanex.ganga.usercenter.chunk.CheckVerifyCodeChunk;
import com.belsanex.ganga.usercenter.chunk.CheckVerifyCodeChunkBuilder;
import com.belsanex.ganga.usercenter.chunk.CheckVerifyCodeChunkParser;
import com.belsanex.ganga.utils.ComReq;
import com.belsanex.ganga.utils.IHttpListener;
import com.belsanex.ganga.utils.IPR;
import com.belsanex.ganga.utils.IPW;
import com.belsanex.ganga.utils.IUtils;
import com.belsanex.ganga.utils.LogHelper;

import org.apache.http.ProtocolException;

public class VerifyCodeProtocol {
	private static VerifyCodeProtocol instance;
	
	public static VerifyCodeProtocol instance(){
        if(instance == null){
            instance = new VerifyCodeProtocol();
        }
        return instance;
    }
	
	/**
	 * 获取验证码
	 * @param type
	 * @param account
	 * */
	public void getVerifyCode(Activity activity, final int type, final String account, final YJInfoListener infoListener) {
		IPW w = new IPW();
		w.writeU8(type);
		w.writeUTF8WithULEB128Length(account); 
	
	    ComReq cq = new ComReq(); 
	    // Unlike the other calls in these classes, this one uses the request overload without the
	    // leading integer argument.
	    cq.request(activity, false, w,
	    		YJSdkProtocol.GET_VERIFY_CODE_REQ,
	    		YJSdkProtocol.GET_VERIFY_CODE_RESP, 
	    		new IHttpListener() {
					@Override
					public void response(boolean result, IPR r, String notes) {
						LogHelper.log("getVerifyCode: result=" + result);
						String msg ="获取验证码失败" ;
						if(result){
							int checkResult = r.readU8();
							msg = r.readUTF8AsStringWithULEB128Length();
							// The interval byte follows the message and is read even on failure.
							// On success it is passed back as decimal text, so a byte of 60
							// becomes "60".
							int intervalTime = r.readU8();
							LogHelper.log("getVerifyCode response: #checkResult=" + checkResult + " #msg=" + msg + " #intervalTime=" + intervalTime);
							
							if(checkResult == 0){
								infoListener.onCallBack(0, "" + intervalTime);
								return;
							} 
						} 
						if (notes != null && notes.equals("networkerror")) {
							infoListener.onCallBack(10, "网络错误");
						} else {
							infoListener.onCallBack(13, msg);//获取验证码失败
						}
					}
	    });
	}
	
	/**
	 * 校验验证码的正确性
	 * @param type
	 * @param account 手机号或邮箱
	 * @param code 验证码
	 * @param passwd 账号密码
	 * */
	public void checkVerifyCode(Activity activity, final int type, final String account, final String code, final String passwd, final YJInfoListener infoListener) {
		CheckVerifyCodeChunkBuilder checkCodeChunkBuilder = new CheckVerifyCodeChunkBuilder(type, account, code, passwd);
	   
	    ComReq cq = new ComReq();
	    // The integer passed to request depends on login state: 2 once login has succeeded, 1
	    // before that.
	    int chunkType;
	    if(IUtils.getLoginFlag()){//用户登录成功
	    	chunkType = 2;
	    } else {
	    	chunkType = 1;
	    }
	    cq.request(activity, chunkType, true, checkCodeChunkBuilder,
	    		YJSdkProtocol.CHECK_VERIFY_CODE_REQ,
	    		YJSdkProtocol.CHECK_VERIFY_CODE_RESP, 
	    		new IHttpListener() {
					@Override
					public void response(boolean result, IPR r, String notes) {
						LogHelper.log("checkVerifyCode: #response=" + result);
						String errMsg = "";
						if (result) {
							ProtocolParser parser = new ProtocolParser();
							CheckVerifyCodeChunkParser checkCodeChunkParser = new CheckVerifyCodeChunkParser();
							parser.addChunkParser(
									YJSdkProtocol.CHECK_VERIFY_CODE_RESP,
									checkCodeChunkParser);
							try {
								// The whole reply buffer is parsed again as chunks. get returns
								// whatever was parsed under CHECK_VERIFY_CODE_RESP, which is cast
								// here to CheckVerifyCodeChunk.
								ProtocolData protocolData = parser.parse(r
										.byteArray());
								CheckVerifyCodeChunk checkCodeChunk = (CheckVerifyCodeChunk) protocolData
										.get(YJSdkProtocol.CHECK_VERIFY_CODE_RESP);
								// A missing chunk or a ProtocolException leaves errMsg empty and
								// drops to the failure path. That path reports code 14, or 10 on a
								// network error.
								if(checkCodeChunk != null){//网络返回成功
									errMsg = checkCodeChunk.errorMsg;
									LogHelper.log("checkVerifyCode: #result=" + checkCodeChunk.result + " #msg=" + checkCodeChunk.errorMsg);
									if(checkCodeChunk.result == 0){
										infoListener.onCallBack(0, errMsg);
										return;
									}
				            	} 
							} catch (ProtocolException e) {
								e.printStackTrace();
							}
						}
						if (notes != null && notes.equals("networkerror")) {
							infoListener.onCallBack(10, "网络错误");
						} else {
							infoListener.onCallBack(14, errMsg);
						}
					}
	    	}
	    );
	}
	
}
