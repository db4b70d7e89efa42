/*
 * The bitmap is JPEG-encoded and posted on the background thread in doInBackground, which turns
 * every outcome into a message string, for success and for failure. onPostExecute shows that
 * string as a short toast on the main thread. The URL is the first argument passed to execute().
 */
package com.valvatix.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import com.brasalia.mjq.lib.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

// Posts the avatar as a JPEG and tells the player the host's answer.
public class PostAsyncTask extends AsyncTask<String, Void, String> {
	private final Context context;
	private final Bitmap bitmap;

	public PostAsyncTask(Context context, Bitmap bitmap) {
		this.context = context;
		this.bitmap = bitmap;
	}

	@Override
	protected String doInBackground(String... urls) {
		try {
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
			HttpURLConnection conn = (HttpURLConnection) new URL(urls[0]).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "image/jpeg");
			// Fixed-length streaming needs the exact body size before sending, which is why the
			// whole JPEG is buffered in memory first.
			conn.setFixedLengthStreamingMode(jpeg.size());
			OutputStream os = conn.getOutputStream();
			jpeg.writeTo(os);
			os.close();
			// A status of 400 or above delivers its body through getErrorStream, so the host's
			// JSON message can still be read.
			InputStream is = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			// The \A delimiter makes next() return the whole stream as one token.
			JSONObject res = new JSONObject(new Scanner(is, "UTF-8").useDelimiter("\\A").next());
			is.close();
			// Only a JSON code of 0 counts as success; a missing code reads as -1 and gives the
			// failure text with msg.
			return res.optInt("code", -1) == 0 ? "头像上传成功" : "头像上传失败：" + res.optString("msg");
		} catch (Exception e) {
			LogUtil.e(e);
			return "头像上传失败：" + e;
		}
	}

	@Override
	protected void onPostExecute(String tip) {
		Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
	}
}
