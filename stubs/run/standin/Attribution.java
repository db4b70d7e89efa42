// Part of the stand-in for the attribution server: the answers to POST /api/v2/android/<key>/<method>.
package standin;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Attribution {
	public static String handle(String key, String method, Map<String, String> params) {
		Map<String, Object> res = new LinkedHashMap<String, Object>();
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		String id = params.get("installId");
		res.put("code", 0);
		if (method.equals("init")) {
			// the install id the app already has, or one made from the app and the device
			if (id == null || id.isEmpty()) {
				id = "I" + Integer.toHexString((key + params.get("pkg") + params.get("androidId") + params.get("model")).hashCode());
			}
			data.put("installId", id);
			data.put("timeout", 60000);
			data.put("key", key);
			data.put("timerFlag", false);
			data.put("channel", param(params.get("pbText"), "channel"));
			res.put("config", data);
			return new Gson().toJson(res);
		} else if (method.equals("install")) {
			// what the inviting page left on the clipboard, tied to this install
			String pb = params.get("pbText");
			data.put("channel", param(pb, "channel"));
			data.put("data", "installId=" + id + (pb == null || pb.isEmpty() ? "" : "&" + pb));
		} else if (method.equals("wakeup")) {
			String uri = params.get("uri");
			String query = uri == null || uri.indexOf('?') < 0 ? "" : uri.substring(uri.indexOf('?') + 1);
			data.put("channel", param(query, "channel"));
			data.put("data", query);
		} else if (!method.startsWith("stats")) {
			res.put("code", 404);
			res.put("msg", "no method " + method);
			return new Gson().toJson(res);
		}
		res.put("data", data);
		return new Gson().toJson(res);
	}

	private static String param(String query, String name) {
		Matcher m = Pattern.compile("(?:^|&)" + name + "=([^&]*)").matcher(query == null ? "" : query);
		return m.find() ? m.group(1) : "";
	}
}
