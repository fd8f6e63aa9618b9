/*
 * Collects a real name and an ID card number, checks both locally and sends them to the server for
 * real-name registration. The OK button runs checkRealname and checkIdcard and only calls
 * startRegister when both pass. startRegister writes the two strings into an IPW packet and sends
 * it through ComReq. Its listener reads the reply and passes a code plus text to sendMessage,
 * which posts it to mHandler; there the toast is shown and, on success, the dialog is dismissed.
 * Each input's clear icon shows while that field has text and hides when the other field is
 * edited.
 */
package com.belsanex.ganga.usercenter.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.belsanex.ganga.protocol.YJSdkProtocol;
import com.belsanex.ganga.utils.CheckIdNumber;
import com.belsanex.ganga.utils.ComReq;
import com.belsanex.ganga.utils.IHttpListener;
import com.belsanex.ganga.utils.IPR;
import com.belsanex.ganga.utils.IPW;
import com.belsanex.ganga.utils.IUtils;
import com.belsanex.ganga.utils.LogHelper;
import com.belsanex.ganga.utils.NoDoubleClickListener;
import com.belsanex.ganga.utils.PacketWriter;
import com.belsanex.ganga.utils.ResourceUtils;

public class RealNameRegisterDialog extends Dialog {

    /**
     * Codes for mHandler; REALNAME_REGISTER_SUCCESS is the only one that dismisses the dialog.
     */
    protected static final int REALNAME_REGISTER_SUCCESS = 0;
    protected static final int REALNAME_REGISTER_ERROR = 1;
    protected static final int NETWORK_ERROR = 2;
    private Context mContext;
    private ImageView clearRealName;
    private EditText realNameInput;
    private ImageView clearID;
    private EditText idInput;
    private Button button_ok;
    PacketWriter packetWriter = new PacketWriter();

    private Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
				case REALNAME_REGISTER_ERROR:
					// Shows the server's text when it is non-empty and otherwise the generic
					// sf_register_error string; for example, a failure with an empty message falls
					// back to the generic string.
					if(!(String.valueOf(msg.obj)).isEmpty()){
						Toast.makeText(mContext, String.valueOf(msg.obj), Toast.LENGTH_LONG).show();
					}else {
						Toast.makeText(mContext, ResourceUtils.getString(mContext,"sf_register_error"), Toast.LENGTH_LONG).show();
					}
					break;
				case REALNAME_REGISTER_SUCCESS:
					Toast.makeText(mContext, "实名注册成功", Toast.LENGTH_LONG).show();
					RealNameRegisterDialog.this.dismiss();
					break;
				case NETWORK_ERROR:
					Toast.makeText(mContext, ResourceUtils.getString(mContext,"sf_network_error"), Toast.LENGTH_LONG).show();
					break;				
            }
        };
    };

    public RealNameRegisterDialog(Context context) {
        super(context, ResourceUtils.getThemeId(context, "sf_dialog_style"));
        // Outside touches and cancel do not close the dialog; onKeyDown dismisses it on back
        // instead.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        this.mContext = context;

        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    }

    protected int getResourceId(String name) {
        return ResourceUtils.getResourceId(this.getContext(), name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(
                this.getContext(),
                ResourceUtils.getLayoutId(this.getContext(),
                        "belsanex_realname_register"), null);

        clearRealName = (ImageView) view.findViewById(getResourceId("clear_realname"));
        clearRealName.setOnClickListener(new NoDoubleClickListener() {
			
			@Override
			public void onNoDoubleClick(View v) {
				realNameInput.setText("");
				
			}
        });
        realNameInput = (EditText) view.findViewById(getResourceId("realname_input"));
        
        // This watcher uses clearID, which is assigned further down; it only fires on later edits,
        // after onCreate has set clearID.
        realNameInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length()>0){
					clearRealName.setVisibility(View.VISIBLE);
				}else {
					clearRealName.setVisibility(View.INVISIBLE);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Editing the name hides the ID field's clear icon, and the ID watcher does the
				// reverse, so after an edit only the edited field's icon can be visible.
				clearID.setVisibility(View.INVISIBLE);
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
        
        clearID = (ImageView) view.findViewById(getResourceId("clear_id"));
        clearID.setOnClickListener(new NoDoubleClickListener() {
			
			@Override
			public void onNoDoubleClick(View v) {
				idInput.setText("");
				
			}
        });
        idInput = (EditText) view.findViewById(getResourceId("id_card_input"));
        
        idInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length()>0){
					clearID.setVisibility(View.VISIBLE);
				}else {
					clearID.setVisibility(View.INVISIBLE);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				clearRealName.setVisibility(View.INVISIBLE);
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
        
        button_ok = (Button) view.findViewById(getResourceId("btn_ok"));
        
        button_ok.setOnClickListener(new NoDoubleClickListener() {
			
			@Override
			public void onNoDoubleClick(View v) {
				// Both values are trimmed before checking and sending, and only their lengths are
				// logged. Example: "  张三 " is checked and sent as "张三" and logged with length 2.
				String realName = realNameInput.getText().toString().trim();
				String idNumber = idInput.getText().toString().trim();
				LogHelper.log("RealNameRegisterDialog"+" #realName.length="+realName.length()+" #idNumber.length="+idNumber.length());
				String realnameMessage = checkRealname(realName);
				String idcardMessage = checkIdcard(idNumber);
				// Both checks run, but at most one toast appears: the name message wins, and the
				// ID message shows only once the name passes.
				if(realnameMessage == null && idcardMessage == null){
					startRegister(realName,idNumber);
				}else if(realnameMessage != null){
                    Toast.makeText(mContext, realnameMessage, Toast.LENGTH_LONG).show();
                }else if(idcardMessage != null){
                    Toast.makeText(mContext, idcardMessage, Toast.LENGTH_LONG).show();
                }
			}
		});
        
        this.setContentView(view);
    }
    
    
    
	/**
	 * 实名注册
	 * @param realname
	 * @param id
	 */
	private void startRegister(String realname,String id){
        // The request body is the name followed by the ID, each written as UTF-8 with a ULEB128
        // length prefix.
        IPW ipw = new IPW();
        ipw.writeUTF8WithULEB128Length(realname);
        ipw.writeUTF8WithULEB128Length(id);
        ComReq comReq = new ComReq();
        comReq.request(mContext, 2, false,ipw,
        		YJSdkProtocol.REAL_NAME_REG_REQ, YJSdkProtocol.REAL_NAME_REG_RESP,
        		new IHttpListener() {
					

					@Override
					public void response(boolean result, IPR ipr, String notes) {
						LogHelper.log("RealNameRegisterDialog"+" result="+result);
						// Default text for a failed request; it is shown only when notes is not
						// "networkerror".
						String msg = "实名注册失败";
						if(result){
							
							// The reply is read as a one-byte result and then a length-prefixed
							// string, in that order. Result 0 reports success with the server's
							// text and returns; any other value falls through with that text as
							// the error.
							int regResult = ipr.readU8();
							msg = ipr.readUTF8AsStringWithULEB128Length();
							LogHelper.log("RealNameRegisterDialog"+" #regResult="+regResult+" #msg="+msg);
							if(regResult == 0){
								sendMessage(REALNAME_REGISTER_SUCCESS,msg);
								return;
							}
						}
						// This check follows the result handling, so a request marked
						// "networkerror" gets the network-error toast whatever msg holds.
						if (notes != null && notes.equals("networkerror")) {
							sendMessage(NETWORK_ERROR,"网络错误");
						}else{
							sendMessage(REALNAME_REGISTER_ERROR,msg);
						}
					}
				});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			dismiss();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	/**
	 * Wraps the code and text in a Message so the outcome is handled on mHandler's looper thread
	 * rather than inside the listener.
	 */
	private void sendMessage(int messageWhat,String message){
		Message msg = new Message();
		msg.what = messageWhat;
		msg.obj = message;
		mHandler.sendMessage(msg);
	}
	
	
	/**
	 * 姓名检测。
	 * 
	 * @param realname
	 * @return null：无异常。   String：异常提示语。
	 */
	public String checkRealname(String realname){
		// An empty name returns the empty-name message; a non-empty one must pass IUtils.isChinese
		// or the format message is returned.
		if(realname != null && realname.isEmpty()){
			return ResourceUtils.getString(mContext, "sf_real_name_empty");
		}else if(!IUtils.isChinese(realname)){
			return ResourceUtils.getString(mContext, "sf_real_name_error");
		}
		return null;
	}
	
	
	/**
	 * 身份证号检测
	 * 
	 * @param idnumber
	 * @return null：无异常。   String：异常提示语。
	 */
	public String checkIdcard(String idnumber){
		// The checker is built before the empty test, but validate runs only for a non-empty
		// number.
		CheckIdNumber checkIdNumber = new CheckIdNumber(idnumber);
		if(idnumber != null && idnumber.isEmpty()){
			return ResourceUtils.getString(mContext, "sf_id_card_empty");
		}else if(!checkIdNumber.validate()){
			return ResourceUtils.getString(mContext, "sf_id_card_error");
		}
		return null;
	}
}
