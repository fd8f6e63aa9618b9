/*
 * Describes one download: a source URL, a destination object, a status listener, a handler object,
 * and a map of named parameters read through getParameter. When a constructor is given no handler,
 * it uses IUtils.getMainHandler(). Two constructors also add an APPID parameter taken from
 * IUtils.getAppId(). clone gives the copy its own parameter map while sharing every value and
 * reference with the original.
 */
package com.belsanex.ganga.http;

import com.belsanex.ganga.utils.IUtils;
import com.belsanex.ganga.utils.LogHelper;

import java.util.IdentityHashMap;
import java.util.Map;

public class DownloadTaskDefinition {

    public static final String PARAM_HTTP_METHOD = IUtils.bytesToString(new byte[]{});
    public static final String PARAM_DATA = IUtils.bytesToString(new byte[]{});
    /**
     * specify how many times retry after task has failed
     */
    public static final String PARAM_RETRY = IUtils.bytesToString(new byte[]{});
    /**
     * specify how much delay for next retry
     */
    public static final String PARAM_RETRY_DELAY = IUtils.bytesToString(new byte[]{});
    /**
     * specify whether resumable
     */
    public static final String PARAM_RESUME = IUtils.bytesToString(new byte[]{});
	public static final String PARAM_INCOMPLETE_DATA_SUFFIX=IUtils.bytesToString(new byte[]{});
	public static final String PARAM_RESUME_INFO_SUFFIX=IUtils.bytesToString(new byte[]{});
    /**
     * specify timeout if there is no data transferred
     */
    public static final String PARAM_DATA_TIMEOUT = IUtils.bytesToString(new byte[]{});
    /**
     * specify timeout for creating connection
     */
    public static final String PARAM_CONNECT_TIMEOUT = IUtils.bytesToString(new byte[]{});
    /**
     * specify max redirect limit
     */
    public static final String PARAM_REDIRECT_LIMIT = IUtils.bytesToString(new byte[]{});
    /**
     * specify whether redirection is handled by service
     */
    public static final String PARAM_HANDLE_REDIRECT = IUtils.bytesToString(new byte[]{});
    /**
     * specify whether need decompress input stream by service
     */
    public static final String PARAM_DECOMPRESS = IUtils.bytesToString(new byte[]{});
    /**
     * specify whether need close input stream by service
     */
    public static final String PARAM_CLOSE_STREAM = IUtils.bytesToString(new byte[]{});

    public String url;
    public Object destObject;
    /** Keyed by identity: the PARAM_ names are equal strings, each its own object. */
    public Map<String, Object> parameters = new IdentityHashMap<String, Object>();

    public Object handler;
    public IDownloadTaskStatusListener listener;

    /**
     * Leaves every field at its default: no APPID entry and a null handler. clone builds on this
     * and then copies each field.
     */
    public DownloadTaskDefinition() {

    }

    public DownloadTaskDefinition(String url, Object destObject, IDownloadTaskStatusListener listener) {
        this(url, destObject, listener, null);
    }

    public DownloadTaskDefinition(String url, Object destObject, IDownloadTaskStatusListener listener, Object handler) {
        this.url = url;
        this.destObject = destObject;
        this.listener = listener;

        // A null handler is replaced with IUtils.getMainHandler().
        this.handler = (handler == null) ? IUtils.getMainHandler() : handler;
        // Only this constructor and the four-argument map constructor add APPID; the five-argument
        // and no-argument constructors do not.
        this.parameters.put("APPID", IUtils.getAppId());
        LogHelper.log("DownloadTaskDefinition : #url=" + url + " #APPID=" + IUtils.getAppId());
    }

    public DownloadTaskDefinition(
            String url,
            Object destObject,
            Map<String, Object> parameters,
            IDownloadTaskStatusListener listener) {
        // Delegates first so the given map is copied, then puts APPID. This replaces any entry
        // already stored under that same key object.
        this(url, destObject, parameters, listener, null);
        this.parameters.put("APPID", IUtils.getAppId());
    }

    @Override
    public DownloadTaskDefinition clone() {
        // Builds the copy field by field through the no-argument constructor. The parameter map is
        // new, so parameters set on the copy don't reach the original, but destObject, handler,
        // listener and the parameter values are the same objects.
        DownloadTaskDefinition def = new DownloadTaskDefinition();
        def.url = this.url;
        def.destObject = this.destObject;
        def.parameters.putAll(this.parameters);
        def.handler = this.handler;
        def.listener = this.listener;
        return def;
    }

    public DownloadTaskDefinition(
            String url,
            Object destObject,
            Map<String, Object> parameters,
            IDownloadTaskStatusListener listener, Object handler) {
        this.url = url;
        this.destObject = destObject;
        // A null map is accepted and leaves the parameters empty.
        if (parameters != null) {
            this.parameters.putAll(parameters);
        }
        this.listener = listener;

        this.handler = (handler == null) ? IUtils.getMainHandler() : handler;
    }

    public <T> void setParameter(String name, T value) {
        parameters.put(name, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T getParameter(String name) {
        return (T) parameters.get(name);
    }

    @SuppressWarnings("unchecked")
    public <T> T getParameter(String name, T defaultValue) {
        // A key mapped to null and a missing key both yield defaultValue.
        T value = (T) parameters.get(name);
        return (value == null) ? defaultValue : value;
    }
}
