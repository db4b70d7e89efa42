/*
 * Singleton that holds one Volley queue. create must run before instance() or exec. exec tags each
 * request with the given string, as PayTask does with "pay". parseError turns a failed request
 * into a Result.
 */
package com.brasalia.mjq.lib.net;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.brasalia.mjq.lib.Result;

import org.json.JSONObject;

public class MApiService {
	private static MApiService instance;
	private RequestQueue queue;

	/**
	 * Only the first call builds the queue.
	 */
	public static void create(Context context) {
		if (instance == null) {
			MApiService service = new MApiService();
			service.queue = Volley.newRequestQueue(context);
			instance = service;
		}
	}

	public static MApiService instance() {
		return instance;
	}

	public void exec(Request<?> request, String tag) {
		request.setTag(tag);
		queue.add(request);
	}

	/**
	 * The server's {"code":N,"msg":"text"} gives Result(N) with error text; no answer gives 1002.
	 */
	public static Result parseError(VolleyError e) {
		NetworkResponse nr = e.networkResponse;
		// No HTTP answer arrived (for example a timeout or no connection), so the code is 1002 and
		// the error's text goes in external.
		if (nr == null) {
			Result r = new Result(1002);
			r.setExternal(e.toString());
			return r;
		}
		// The HTTP status is the fallback code. A 500 with a non-JSON body gives Result(500) with
		// the parse exception in external. A body {"code":7,"msg":"x"} gives Result(7) with error
		// x.
		Result r = new Result(nr.statusCode);
		try {
			JSONObject o = new JSONObject(new String(nr.data, "utf-8"));
			r.setCode(o.getInt("code"));
			r.setError(o.optString("msg"));
		} catch (Exception x) {
			r.setExternal(x.toString());
		}
		return r;
	}
}
