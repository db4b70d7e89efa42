/*
 * Volley request that wraps a method name and a JSON data object into one envelope and sends it as
 * a UTF-8 JSON POST. The reply body becomes an object of the given class through Gson. The body
 * string is built once in the constructor. Volley parses the reply on a worker thread and then
 * hands the object to the listener through deliverResponse.
 */
package com.brasalia.mjq.lib.net;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.brasalia.mjq.lib.util.LogUtil;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POSTs {"method":method,"data":data} as JSON; the answer's body is parsed into clazz.
 */
public class MApiRequest<T> extends Request<T> {
	private final Class<T> clazz;
	private final Response.Listener<T> listener;
	private final String body;

	public MApiRequest(Class<T> clazz, String url, JSONObject data, String method, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		this(clazz, url, data, true, method, listener, errorListener);
	}

	public MApiRequest(Class<T> clazz, String url, JSONObject data, boolean shouldCache, String method, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		this.clazz = clazz;
		this.listener = listener;
		JSONObject o = new JSONObject();
		try {
			o.put("method", method);
			// If data is null the put removes the key, so the body holds only method.
			o.put("data", data);
		} catch (JSONException e) {
			// A failed put is only logged, and the body then holds whichever keys were already
			// set.
			LogUtil.e(e);
		}
		body = o.toString();
		setShouldCache(shouldCache);
	}

	@Override
	public String getBodyContentType() {
		return "application/json; charset=utf-8";
	}

	@Override
	public byte[] getBody() {
		return body.getBytes(StandardCharsets.UTF_8);
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// Decodes the body as UTF-8 whatever charset the response headers name.
			T t = new Gson().fromJson(new String(response.data, StandardCharsets.UTF_8), clazz);
			// A POST answer is not kept in the cache.
			return Response.success(t, null);
		} catch (Exception e) {
			// Any decoding or Gson failure becomes a ParseError, which Volley passes to the error
			// listener instead of the listener.
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		listener.onResponse(response);
	}
}
