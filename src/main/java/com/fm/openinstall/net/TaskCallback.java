/*
 * Merges the maps, form-encodes them and posts them with 10-second connect and read limits, then
 * reads the whole reply as one JSON object. Every path returns a TaskResult: HTTP and I/O failures
 * as FAIL, and a reply that isn't the expected JSON as ERROR.
 */
package com.fm.openinstall.net;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * One call to the attribution server: the maps' values as a form POST, the answer as a TaskResult.
 */
public class TaskCallback {
	public TaskResult execute(String url, Map... params) {
		TaskResult r;
		try {
			Map<Object, Object> all = new LinkedHashMap<Object, Object>();
			for (Map m : params) {
				// A later map wins on a repeated key, while the key keeps the position where it
				// first appeared.
				all.putAll(m);
			}
			StringBuilder form = new StringBuilder();
			for (Map.Entry<Object, Object> e : all.entrySet()) {
				// Null values are dropped rather than sent as text. For example {a=1, b=null, c="x
				// y"} gives a=1&c=x+y.
				if (e.getValue() != null) {
					form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(String.valueOf(e.getKey()), "UTF-8"))
							.append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
				}
			}
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setConnectTimeout(10000);
			c.setReadTimeout(10000);
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = c.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// A non-200 status is FAIL with that status, so a 502 prints as "FAIL(502) HTTP 502".
			if (c.getResponseCode() != 200) {
				r = new TaskResult(ResultCode.FAIL, c.getResponseCode());
				r.setMessage("HTTP " + c.getResponseCode());
				return r;
			}
			// The \A delimiter makes next() return the whole stream. An empty body parses as ""
			// and throws a JSONException.
			Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
			JSONObject o = new JSONObject(s.hasNext() ? s.next() : "");
			s.close();
			int code = o.getInt("code");
			// Only code 0 is SUCCESS; any other server code is ERROR carrying that code. A missing
			// config or data becomes "".
			r = new TaskResult(code == 0 ? ResultCode.SUCCESS : ResultCode.ERROR, code);
			r.setMessage(o.optString("msg"));
			r.config = o.optString("config");
			r.data = o.optString("data");
		} catch (IOException e) {
			// The status -1 marks an I/O failure, and -2 a reply that isn't the expected JSON.
			r = new TaskResult(ResultCode.FAIL, -1);
			r.setMessage(e.toString());
		} catch (JSONException e) {
			r = new TaskResult(ResultCode.ERROR, -2);
			r.setMessage(e.toString());
		}
		return r;
	}
}
