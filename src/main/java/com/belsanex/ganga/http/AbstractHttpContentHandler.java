/*
 * Supplies default IHttpContentHandler behavior and a set of shared string constants.
 * prepareContent and handleContent have empty bodies, so a subclass that doesn't override them
 * neither changes the request nor reads the response. getCurrentSize always returns -1.
 */
package com.belsanex.ganga.http;

import com.belsanex.ganga.utils.IUtils;

import java.net.HttpURLConnection;
import java.net.URL;

public abstract class AbstractHttpContentHandler implements IHttpContentHandler {
    /**
     * Each constant is built once by IUtils.bytesToString when the class is initialized, and is
     * then shared by every handler and caller.
     */
    public static final String CONTENT_RANGE = IUtils.bytesToString(new byte[] {});
    public static final String CONTENT_TYPE = IUtils.bytesToString(new byte[] {});
    public static final String CONTENT_LENGTH = IUtils.bytesToString(new byte[] {});
    public static final String CONTENT_ENCODING = IUtils.bytesToString(new byte[] {});
    public static final String RANGE = IUtils.bytesToString(new byte[] {});
    public static final String BYTES_ASSIGN = IUtils.bytesToString(new byte[] {});
    public static final String BYTES_SPACE = IUtils.bytesToString(new byte[] {});
    public static final String IF_RANGE = IUtils.bytesToString(new byte[] {});
    public static final String GZIP = IUtils.bytesToString(new byte[] {});
    public static final String ETAG = IUtils.bytesToString(new byte[] {});
    public static final String COMPRESS = IUtils.bytesToString(new byte[] {});
    public static final String DEFLATE = IUtils.bytesToString(new byte[] {});
    public static final String java_util_zip_DeflaterInputStream = IUtils.bytesToString(new byte[] {});
    public static final String LAST_MODIFIED = IUtils.bytesToString(new byte[] {});
    
    private long contentLength;


    public void prepareContent(
            HttpURLConnection conn,
            DownloadTaskDefinition taskDef,
            URL url) throws Exception{    	
    }
    
    public void handleContent(
            HttpURLConnection conn) throws Exception{    	
    }
    
    public long getTotalSize(){
    	return contentLength;
    }
    
    public long getCurrentSize(){
    	return -1;
    }
}
