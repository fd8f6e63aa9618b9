/*
 * Sends one protocol request to the server and reports the parsed reply to an IHttpListener.
 * request packs chunk builders into a head and an encoded content body and posts them as
 * PARAM_DATA through DownloadService; the reply bytes are written into responseWriter.
 * onDownloadTaskStatusChanged then maps the final status to the listener: Finished parses the
 * reply, and the other end states report failure. request sets listener, respChunkType and
 * mMultiReq, and the callback reads them.
 */
package com.belsanex.ganga.http;

import android.content.Context;
import android.util.Log;

import com.belsanex.cn.ganga.code.YJSDK;
import com.belsanex.ganga.base.SFConst;
import com.belsanex.ganga.protocol.ProtocolData;
import com.belsanex.ganga.protocol.ProtocolParser;
import com.belsanex.ganga.protocol.ProtocolRequestBuilder;
import com.belsanex.ganga.protocol.YJSdkProtocol;
import com.belsanex.ganga.utils.ByteChunk;
import com.belsanex.ganga.utils.ByteChunkBuilder;
import com.belsanex.ganga.utils.ByteChunkParser;
import com.belsanex.ganga.utils.ChunkBuilder;
import com.belsanex.ganga.utils.IHttpListener;
import com.belsanex.ganga.utils.IPR;
import com.belsanex.ganga.utils.IUtils;
import com.belsanex.ganga.utils.LogHelper;
import com.belsanex.ganga.utils.PacketWriter;
import com.belsanex.ganga.utils.ResourceUtils;

import java.util.ArrayList;

import org.apache.http.ProtocolException;

public class SFCommonHttpRequest implements IDownloadTaskStatusListener {

    private DownloadService downloadService = new DownloadService();
    private IHttpListener listener;
    private int respChunkType;
    /**
     * Destination of the task; the callback reads its bytes once the task reaches Finished.
     */
    private PacketWriter responseWriter = new PacketWriter();
    /**
     * When true, the whole reply goes to the listener without protocol parsing.
     */
    private boolean mMultiReq = false;

    public void request(Context context, boolean multiReq, PacketWriter pw, int reqChunkType,  int respChunkType, IHttpListener listener) {
        // Wraps a single PacketWriter as one chunk of type reqChunkType and sends it the same way
        // as the list form.
        ByteChunkBuilder byteChunkBuilder = new ByteChunkBuilder(reqChunkType, pw);
        ArrayList<ChunkBuilder> chunklist = new ArrayList<ChunkBuilder>();
        chunklist.add(byteChunkBuilder);
        request(context, multiReq, chunklist, reqChunkType, respChunkType, listener);
    }

    public void request(Context context, boolean multiReq, ArrayList<ChunkBuilder> chunklist, int reqChunkType,  int respChunkType, IHttpListener listener) {
        mMultiReq = multiReq;

        // A waiting dialog is shown for every request type except these five; the status callback
        // or the failure path hides it.
        if(reqChunkType != YJSdkProtocol.QQ_LOGIN_GET_USERINFO_REQ
                && reqChunkType != YJSdkProtocol.WX_LOGIN_REFRESH_TOKEN_REQ
                && reqChunkType != YJSdkProtocol.WX_LOGIN_GET_ACCESS_TOKEN_REQ
                && reqChunkType != YJSdkProtocol.GET_GAME_LIST_REQ
                && reqChunkType != YJSdkProtocol.GET_ALL_GIFT_INFO_REQ){
            IUtils.showProgressDialog(context, ResourceUtils.getString(context, "sf_yijie_user_waiting"));
        }

        try {
            this.listener = listener;
            this.respChunkType = respChunkType;

            ProtocolRequestBuilder requestBuilder = new ProtocolRequestBuilder();

            for(ChunkBuilder chunkBuilder : chunklist) {
                requestBuilder.addChunk(chunkBuilder);
            }

            byte[] content = requestBuilder.toContentByteArray();

            // The head is built from the plain content length, and only the content is encoded,
            // not the head.
            byte[] head = requestBuilder.toHeadByteArray(content.length);

            byte[] encodedContent = YJSDK.YJEncode(content);
            PacketWriter message = new PacketWriter();
            message.write(head);
            message.write(encodedContent);

            // The task posts to the fixed server URL, writes the reply into responseWriter, and
            // reports to this object through the main handler.
            DownloadTaskDefinition downloadTaskDefinition = new DownloadTaskDefinition(
                    SFConst.REQUEST_SERVER_URL,
                    responseWriter,
                    this,
                    IUtils.getMainHandler());
            // A byte[] body makes the task use POST and send its length.
            downloadTaskDefinition.setParameter(DownloadTaskDefinition.PARAM_DATA,message.toByteArray());
            IDownloadTask downloadTask = downloadService.createTask(
                    downloadTaskDefinition, true);

            // Once a task exists, the result is left to onDownloadTaskStatusChanged.
            if (null != downloadTask) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached on a null task or any exception; the dialog closes and the listener gets a
        // failure with an empty message.
        IUtils.hideProgressDialog();
        listener.response(false, null, "");
    }

    public void onDownloadTaskStatusChanged(IDownloadTask task,
                                            DownloadTaskStatus newStatus, Object info) {
    		// Runs on every status change, Started included, so the dialog closes as soon as any
    		// status arrives.
    		IUtils.hideProgressDialog();
            LogHelper.log("SFCommonHttpRequest status:" + newStatus);
            if (null == listener) {
                Log.e("", "onDownloadTaskStatusChanged listener == null");
                return;
            }

            if (newStatus == DownloadTaskStatus.Started) {
                return;
            }

            // Stopped, Canceled and Error all report the same network-error failure.
            if (newStatus == DownloadTaskStatus.Canceled || newStatus == DownloadTaskStatus.Error || newStatus == DownloadTaskStatus.Stopped) {
                this.listener.response(false, null, "networkerror");
            } else if (newStatus == DownloadTaskStatus.Finished) {
                byte[] responseBytes = this.responseWriter.toByteArray();

                if(mMultiReq) {
                    // Multi requests hand the raw reply bytes to IPR.
                    IPR pr = new IPR(responseBytes);
                    this.listener.response(true, pr, "");
                } else {
                    // A parser is registered only for respChunkType; the bytes of that chunk's
                    // writer are then wrapped in IPR.
                    ProtocolParser parser = new ProtocolParser();
                    ByteChunkParser byteChunkParser = new ByteChunkParser(respChunkType);
                    parser.addChunkParser(respChunkType, byteChunkParser);
                    try {
                        ProtocolData protocolData = parser.parse(responseBytes);

                        IPR pr = null;
                        if(null != protocolData) {
                            ByteChunk byteChunk = (ByteChunk) protocolData.get(respChunkType);
                            if ((null != byteChunk) && (null != byteChunk.w)) {
                                byte[] msg = byteChunk.w.toByteArray();
                                pr = new IPR(msg);
                            }
                        }

                        // A null parse result, a missing chunk or a chunk with no writer falls
                        // through to the failure response below.
                        if(null != pr) {
                            this.listener.response(true, pr, "");
                            return;
                        }
                    } catch (ProtocolException e) {
                        e.printStackTrace();
                    }

                    this.listener.response(false, null, "");
                }
            }
    }
}
