/*
 * Volley request that hands the raw response bytes, unconverted, to the caller's listener and
 * sends failures to a separate error listener. The four constructors differ in whether the HTTP
 * method, custom headers and a string body are supplied. Volley calls parseNetworkResponse to wrap
 * the bytes with cache headers, then deliverResponse passes them on. Any body is sent as UTF-8
 * under a JSON content type. Headers fall back to Volley's defaults when none were given.
 */
package au.com.soltedex.takefive.ui.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class BinaryRequest extends Request<byte[]> {

    private final Response.Listener<byte[]> mListener;
    private final Response.ErrorListener mErrorListener;
    private final Map<String, String> mHeaders;
    private final String mRequestBody;

    private static final String PROTOCOL_CHARSET = "utf-8";
    /**
     * Evaluates to "application/json; charset=utf-8". getBodyContentType reports it for every
     * request, whatever the method.
     */
    private static final String PROTOCOL_CONTENT_TYPE = String.format("application/json; charset=%s", PROTOCOL_CHARSET);


    /* Constructor - No Header, No Request Body*/
    public BinaryRequest(int method, String url, Response.Listener<byte[]> listener,
                         Response.ErrorListener errorListener) {
        // The error listener goes to the base class and is also kept here, because deliverError is
        // overridden to call the stored one directly.
        super(method, url, errorListener);
        this.mHeaders = null;
        this.mRequestBody =  null;
        this.mListener = listener;
        this.mErrorListener = errorListener;
    }

    /* Constructor for GET (no body) or POST (with body) Request - No Header*/
    public BinaryRequest(String url, String requestBody, Response.Listener<byte[]> listener, Response.ErrorListener errorListener){
        // A null body makes this a GET; any other body, including an empty one, makes it a POST.
        super((requestBody == null) ? Method.GET : Method.POST, url, errorListener);
        this.mHeaders = null;
        this.mRequestBody =  requestBody;
        this.mListener = listener;
        this.mErrorListener = errorListener;
    }

    /* Constructor - with Request Body - No Header*/
    public BinaryRequest(int method,String url, String requestBody, Response.Listener<byte[]> listener, Response.ErrorListener errorListener){
        super(method, url, errorListener);
        this.mHeaders = null;
        this.mRequestBody =  requestBody;
        this.mListener = listener;
        this.mErrorListener = errorListener;
    }

    /* Constructor - All Parameters*/
    public BinaryRequest(int method, String url, Map<String, String> headers, String requestBody, Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mHeaders = headers;
        this.mRequestBody =  requestBody;
        this.mListener = listener;
        this.mErrorListener = errorListener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A null map, as set by the first three constructors, falls back to the base request's
        // headers.
        return (mHeaders == null) ? super.getHeaders() : mHeaders;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        try {
            // The cache entry is built from the response headers so that Volley can cache the
            // bytes. Any exception while doing so becomes a ParseError and reaches the error
            // listener.
            return Response.success(
                    response.data,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(byte[] response) {
        this.mListener.onResponse(response);
    }


    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        return super.parseNetworkError(volleyError);
    }


    @Override
    public void deliverError(VolleyError error) {
        this.mErrorListener.onErrorResponse(error);
    }

    @Override
    public String getBodyContentType() {
        return PROTOCOL_CONTENT_TYPE;
    }

    @Override
    public byte[] getBody() throws AuthFailureError
    {
        try
        {
            // A null body sends nothing; otherwise the string is sent as its UTF-8 bytes, so "{}"
            // becomes two bytes.
            return mRequestBody == null ? null : mRequestBody.getBytes(PROTOCOL_CHARSET);
        }
        catch (UnsupportedEncodingException uee)
        {
            // Every Java platform supports UTF-8, so this branch is not expected to run. If it
            // did, it would log the problem and send no body.
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, PROTOCOL_CHARSET);
            return null;
        }
    }
}
