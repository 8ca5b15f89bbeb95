/*
 * Wraps one OkHttpClient that builds GET, JSON body, form, download and upload requests. Each
 * public method collects headers through headers() and builds the request with builder(), then
 * hands it to send(); downloads go straight to an OkHttpFileDowloadCallBack instead. The client's
 * interceptor passes every outgoing URL through toServer, so the kachang.server property can
 * redirect all calls. The static header map, the preference-backed headers and the callback
 * interceptor are shared by all requests and read when each request is built, so changes apply
 * only to requests started afterwards.
 */
package com.zalterix.sdk.http.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalterix.sdk.http.Interface.FileHttpResponseHandler;
import com.zalterix.sdk.http.Interface.HttpCallBackInterceptor;
import com.zalterix.sdk.http.Interface.HttpResponseHandler;
import com.zalterix.sdk.http.Interface.TextHttpResponseHandler;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * The app's single OkHttp client. Every request carries the static headers and the headers read
 * from SharedPreferences; its result reaches the handler on the main thread through
 * OkHttpCallBack / OkHttpFileDowloadCallBack (onSuccess for every HTTP status).
 */
public class OKHttpUtil {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    private static final MediaType STREAM = MediaType.parse("application/octet-stream");

    private static OKHttpUtil instance;

    /**
     * A single client means a single dispatcher, so cancelTag sees every request, and one 10 MiB
     * disk cache under java.io.tmpdir.
     */
    private final OkHttpClient mOkHttpClient;
    /**
     * getHeadermap returns this map itself, so changes made through either path reach every later
     * request.
     */
    private final Map<String, String> headermap = new HashMap<>();
    // 请求头名 -> {SharedPreferences, key}，每次请求时读取
    private final Map<String, Object[]> prefHeaders = new LinkedHashMap<>();
    /**
     * Handed to each callback when it is created; setting it later does not affect calls already
     * queued.
     */
    private HttpCallBackInterceptor callBackInterceptor;

    private OKHttpUtil() {
        mOkHttpClient = new OkHttpClient.Builder()
                .cache(new Cache(new File(System.getProperty("java.io.tmpdir"), "okhttp-cache"), 10 * 1024 * 1024))
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        // As an application interceptor this runs for every call, including the
                        // FORCE_CACHE lookups in cached(), so cache entries are stored and looked
                        // up under the rewritten URL.
                        return chain.proceed(request.newBuilder().url(toServer(request.url().toString())).build());
                    }
                })
                .build();
    }

    public static synchronized OKHttpUtil getInstance() {
        if (instance == null) {
            instance = new OKHttpUtil();
        }
        return instance;
    }

    /**
     * With the system property kachang.server set (e.g. http://127.0.0.1:8080), an http(s) URL is
     * moved to that scheme/host/port, keeping path and query; otherwise it is returned as is.
     */
    public static String toServer(String url) {
        String server = System.getProperty("kachang.server");
        // An unparsable property or URL makes HttpUrl.parse return null, which leaves the URL
        // untouched.
        HttpUrl base = server == null ? null : HttpUrl.parse(server);
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (base == null || httpUrl == null) {
            return url;
        }
        // Only scheme, host and port change; a request with path /v1/list?id=3 goes to the
        // configured server with the same /v1/list?id=3.
        return httpUrl.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build().toString();
    }

    public void setHeaderStatic(String key, String value) {
        headermap.put(key, value);
    }

    public Map<String, String> getHeadermap() {
        return headermap;
    }

    /**
     * The header is read from the preferences at every request; an empty value sends no header.
     */
    public void setHeaderFromSharePreferences(SharedPreferences sharedPreferences, String key, String headerName) {
        // Keyed by header name, so registering the same name again replaces the earlier preference
        // source; the LinkedHashMap keeps registration order.
        prefHeaders.put(headerName, new Object[]{sharedPreferences, key});
    }

    public void setCallBackInterceptor(HttpCallBackInterceptor callBackInterceptor) {
        this.callBackInterceptor = callBackInterceptor;
    }

    public void get(Context context, String url, Map<String, String> params, TextHttpResponseHandler handler) {
        get(context, CacheType.ONLY_NETWORK, url, params, handler);
    }

    public void get(Context context, CacheType cacheType, String url, Map<String, String> params, TextHttpResponseHandler handler) {
        String query = encode(params);
        if (!TextUtils.isEmpty(query)) {
            // Appends to an existing query with & rather than a second ?; "list?page=1" with
            // {size: 20} becomes "list?page=1&size=20".
            url = url + (url.contains("?") ? "&" : "?") + query;
        }
        Map<String, String> headers = headers(null);
        // The encoded query string, not the map, reaches the callback as params; the Context
        // becomes the request tag that cancelTag matches.
        send(context, cacheType, url, headers, query, builder(context, url, headers).get().build(), handler);
    }

    public void post(Context context, String url, Map<String, Object> params, TextHttpResponseHandler handler) {
        post(context, url, HttpJsonCommonParser.getGson().toJson(params), handler);
    }

    public void post(Context context, String url, String json, TextHttpResponseHandler handler) {
        body(context, "POST", url, json, JSON, handler);
    }

    public void put(Context context, String url, Map<String, Object> params, TextHttpResponseHandler handler) {
        put(context, url, HttpJsonCommonParser.getGson().toJson(params), handler);
    }

    public void put(Context context, String url, String json, TextHttpResponseHandler handler) {
        body(context, "PUT", url, json, JSON, handler);
    }

    public void delete(Context context, String url, Map<String, Object> params, TextHttpResponseHandler handler) {
        delete(context, url, HttpJsonCommonParser.getGson().toJson(params), handler);
    }

    public void delete(Context context, String url, String json, TextHttpResponseHandler handler) {
        body(context, "DELETE", url, json, JSON, handler);
    }

    public void postForm(Context context, String url, Map<String, String> params, TextHttpResponseHandler handler) {
        // Same k=v&k=v encoding as GET queries, sent as the body; with no params the body is
        // empty.
        body(context, "POST", url, encode(params), FORM, handler);
    }

    /**
     * Downloads to folderPath/fileName; an existing file is resumed from its length with a Range
     * header.
     */
    public void downloadFile(Context context, String tag, String url, String folderPath, String fileName, FileHttpResponseHandler handler) {
        File folder = new File(folderPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(folder, fileName);
        Map<String, String> headers = headers(null);
        Request.Builder builder = builder(tag, url, headers);
        // A non-empty file counts as a partial download; with 4096 bytes already saved the request
        // carries "Range: bytes=4096-".
        if (file.length() > 0) {
            builder.header("Range", "bytes=" + file.length() + "-");
        }
        // Downloads bypass send(), so they never take the cache path, and they are tagged with the
        // given tag rather than the Context.
        OkHttpFileDowloadCallBack callBack = new OkHttpFileDowloadCallBack(context, callBackInterceptor, url, headers, "", file, handler);
        mOkHttpClient.newCall(builder.build()).enqueue(callBack);
    }

    /**
     * POSTs the file itself as the body.
     */
    public void UploadFileProgress(Context context, String tag, String url, Map<String, String> headers, File file, FileHttpResponseHandler handler) {
        // The file's absolute path goes to the callback in place of encoded params.
        upload(context, tag, url, headers, file.getAbsolutePath(), RequestBody.create(STREAM, file), handler);
    }

    /**
     * POSTs multipart/form-data: the text fields, then the file as part "file".
     */
    public void UploadFileByMultipartBodyAndProgress(Context context, String tag, String url, Map<String, String> headers, Map<String, String> params,
                                                     File file, FileHttpResponseHandler handler) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Null field values become empty strings, as in encode().
                builder.addFormDataPart(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        builder.addFormDataPart("file", file.getName(), RequestBody.create(STREAM, file));
        // The callback receives the text fields in URL-encoded form; the file part is not
        // included.
        upload(context, tag, url, headers, encode(params), builder.build(), handler);
    }

    /**
     * Cancels the queued and running requests started with this tag (a request's Context, or the
     * tag given to a download or upload).
     */
    public void cancelTag(Object tag) {
        // Copies the queued list and adds the running calls so both are cancelled in one pass;
        // calls with a null or different tag are left alone.
        List<Call> calls = new ArrayList<>(mOkHttpClient.dispatcher().queuedCalls());
        calls.addAll(mOkHttpClient.dispatcher().runningCalls());
        for (Call call : calls) {
            if (tag != null && tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /**
     * The response the cache holds for the request, or null; never goes to the network.
     */
    static Response cached(OkHttpClient client, Request request) throws IOException {
        // FORCE_CACHE forbids the network; on a miss OkHttp answers with a synthetic 504 response
        // that has no cacheResponse, which is why that field, not the status, decides the result.
        Response response = client.newCall(request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build()).execute();
        if (response.cacheResponse() == null) {
            // The caller only receives a response on a hit, so a miss is closed here.
            response.close();
            return null;
        }
        return response;
    }

    private void body(Context context, String method, String url, String entity, MediaType type, TextHttpResponseHandler handler) {
        Map<String, String> headers = headers(null);
        // A null entity sends an empty body of the given type instead of failing; DELETE carries a
        // JSON body like POST and PUT.
        Request request = builder(context, url, headers).method(method, RequestBody.create(type, entity == null ? "" : entity)).build();
        send(context, CacheType.ONLY_NETWORK, url, headers, entity, request, handler);
    }

    private void upload(Context context, String tag, String url, Map<String, String> extraHeaders, String params, RequestBody body,
                        FileHttpResponseHandler handler) {
        Map<String, String> headers = headers(extraHeaders);
        // Wrapping the body in ProgressRequestBody makes the handler receive sendProgressMessage
        // calls while the upload is written.
        Request request = builder(tag, url, headers).post(new ProgressRequestBody(body, handler)).build();
        send(context, CacheType.ONLY_NETWORK, url, headers, params, request, handler);
    }

    private void send(Context context, CacheType cacheType, String url, Map<String, String> headers, String params, Request request,
                      HttpResponseHandler handler) {
        // OkHttpCallBack answers CACHED_ELSE_NETWORK from the cache itself; the network is asked
        // only when there is no cached copy.
        OkHttpCallBack callBack = new OkHttpCallBack(context, mOkHttpClient, callBackInterceptor, cacheType, url, headers, params, request, handler);
        // isCached executes a call synchronously, so this cache probe runs on the caller's thread
        // before anything is enqueued; an IOException there counts as a miss.
        if (cacheType == CacheType.CACHED_ELSE_NETWORK && isCached(request)) {
            return;
        }
        mOkHttpClient.newCall(request).enqueue(callBack);
    }

    private boolean isCached(Request request) {
        try {
            Response response = cached(mOkHttpClient, request);
            if (response != null) {
                response.close();
                return true;
            }
        } catch (IOException e) {
            // 读不到缓存就走网络
        }
        return false;
    }

    private Map<String, String> headers(Map<String, String> extraHeaders) {
        // A copy, so per-request additions never reach the static map; later sources win for the
        // same name: static, then preference values, then extraHeaders.
        Map<String, String> headers = new LinkedHashMap<>(headermap);
        for (Map.Entry<String, Object[]> entry : prefHeaders.entrySet()) {
            String value = ((SharedPreferences) entry.getValue()[0]).getString((String) entry.getValue()[1], "");
            // An empty or missing preference value leaves a static header of the same name in
            // place.
            if (!TextUtils.isEmpty(value)) {
                headers.put(entry.getKey(), value);
            }
        }
        if (extraHeaders != null) {
            headers.putAll(extraHeaders);
        }
        return headers;
    }

    private Request.Builder builder(Object tag, String url, Map<String, String> headers) {
        Request.Builder builder = new Request.Builder().url(url).tag(tag);
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            // header() replaces rather than adds; null values are skipped because OkHttp rejects
            // them.
            if (entry.getValue() != null) {
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        return builder;
    }

    /**
     * k1=v1&k2=v2, URL-encoded; "" for no params.
     */
    private static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    String value = entry.getValue() == null ? "" : entry.getValue();
                    // URLEncoder turns spaces into +, so {q: "a b", n: null} gives "q=a+b&n=";
                    // pair order follows the given map's iteration order.
                    sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                // The JVM always supports UTF-8, so this branch cannot be reached in practice.
                throw new AssertionError(e);
            }
        }
        return sb.toString();
    }

    /**
     * Reports the bytes written so far to the handler while the body is sent.
     */
    private static class ProgressRequestBody extends RequestBody {
        private final RequestBody delegate;
        private final HttpResponseHandler handler;

        ProgressRequestBody(RequestBody delegate, HttpResponseHandler handler) {
            this.delegate = delegate;
            this.handler = handler;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // contentLength is -1 when the delegate does not know its size, and that value is
            // passed on as the total.
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                // Created anew on each writeTo, so a retried write counts from zero again.
                private long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    // Counts only after the bytes pass to the real sink; progress is reported from
                    // whichever thread OkHttp writes the body on.
                    super.write(source, byteCount);
                    written += byteCount;
                    if (handler != null) {
                        handler.sendProgressMessage(written, total);
                    }
                }
            });
            delegate.writeTo(counting);
            // The buffered wrapper holds the tail of the body until flushed; without this the last
            // bytes would neither reach the network sink nor be counted.
            counting.flush();
        }
    }
}
