/*
 * Abstract countdown helper plus static utilities for assets, app version name, dp/px conversion,
 * JPEG saving, multipart upload and share intents. A subclass implements IsDoing; TimeShow sets
 * count and schedules the first message, and each delivered what-1 message schedules the next, so
 * the chain stops on its own after the what-2 message. Uploads go through CustomerHttpClient so
 * the shared cookie store applies, and Apply reads the JSON "status" field of the upload reply.
 */
package com.daltalin.yuxiang.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.daltalin.yuxiang.activity.R;
import com.daltalin.yuxiang.data.Microblog;
import com.daltalin.yuxiang.model.UrlHeader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.util.EntityUtils;

/**
 * TimeShow(n) counts down n seconds: after each second but the last IsDoing gets what 1 with the
 * seconds left in arg1, after the last one what 2. Construct on the UI thread; IsDoing runs there.
 */
public abstract class YXUtils {

	private int count;

	/**
	 * A Handler built without arguments binds to the Looper of the constructing thread, which is
	 * why the object must be created on the UI thread for IsDoing to run there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			IsDoing(msg);
			// Only what 1 continues the chain; what 2 ends it without scheduling more.
			if (msg.what == 1) {
				tick();
			}
		}
	};

	public void TimeShow(int seconds) {
		// E.g. TimeShow(3): after 1 s what 1 with arg1 2, after 2 s what 1 with arg1 1, after 3 s
		// what 2. TimeShow(1) or 0 gives only what 2 after 1 s.
		count = seconds;
		tick();
	}

	private void tick() {
		count--;
		// A fresh Message each time, since a Message must not be reused while it sits in the
		// queue.
		Message msg = new Message();
		if (count > 0) {
			msg.what = 1;
			msg.arg1 = count;
		} else {
			msg.what = 2;
		}
		handler.sendMessageDelayed(msg, 1000);
	}

	abstract public void IsDoing(Message msg);

	/**
	 * 读取 assets 下的文本文件(UTF-8)，失败时为 ""
	 */
	public static String getFromAssets(Context context, String fileName) {
		try {
			// The whole asset is buffered and decoded once, so multibyte characters are not split
			// across 1 KB chunks.
			InputStream in = context.getAssets().open(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String getCurrentAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to nearest, e.g. 11 dp at density
		// 1.5 is 16.5 px, giving 17.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding the other way, e.g. 25 px at density 2 is 12.5, giving 13 dp.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 保存为 JPEG
	 */
	public static void saveFile(Bitmap bm, File file) throws IOException {
		OutputStream out = new FileOutputStream(file);
		// Quality 100 is the highest JPEG setting.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.flush();
		out.close();
	}

	/**
	 * Multipart POST of params as UTF-8 text parts and each file as a "file" part, through the
	 * shared client so the session cookie goes along.
	 *
	 * @return the response body, or "" when the request failed or the reply was not 200
	 */
	public static String upFile(String url, Map<String, String> params, File... files) {
		HttpPost post = new HttpPost(url);
		try {
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			// UTF-8 charset for the part headers, so non-ASCII field and file names are encoded.
			builder.setCharset(Consts.UTF_8);
			ContentType text = ContentType.create("text/plain", Consts.UTF_8);
			for (Map.Entry<String, String> entry : params.entrySet()) {
				builder.addTextBody(entry.getKey(), entry.getValue(), text);
			}
			for (File file : files) {
				// Every file goes under the same field name "file" and carries its own file name.
				builder.addBinaryBody("file", file, ContentType.DEFAULT_BINARY, file.getName());
			}
			post.setEntity(builder.build());
			// 30-second connect and read timeouts, against 5 seconds for the push registration.
			HttpResponse res = CustomerHttpClient.getHttpClient(30000).execute(post);
			if (res.getStatusLine().getStatusCode() == 200) {
				// The body is read before finally runs; the return value is computed first and
				// finally then aborts the request.
				return EntityUtils.toString(res.getEntity(), "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// abort releases the pooled connection in every case, including non-200 replies whose
			// body was never read, so the 20-connection pool is not drained.
			post.abort();
		}
		return "";
	}

	/**
	 * @return true when the server answered status 0
	 */
	public static boolean Apply(String url, Map<String, String> params, File file) {
		String body = upFile(url, params, file);
		// An empty body from a failure or a non-200 reply gives false before any parsing; a
		// missing status reads as 0 through getIntValue, and a non-JSON body makes parseObject
		// throw.
		return !StringUtils.isEmpty(body) && JSON.parseObject(body).getIntValue("status") == 0;
	}

	/**
	 * 分享一条微博：标题和详情页链接
	 */
	public static void shareDetails(Activity activity, Microblog microblog) {
		// The text is the title, a space, then the share-details base URL with the microblog id
		// appended.
		share(activity, microblog.getMictity(),
				microblog.getMictity() + " " + UrlHeader.urlShareDetails + microblog.getMicroblog_id());
	}

	/**
	 * 推荐本应用
	 */
	public static void shareApp(Activity activity) {
		String name = activity.getString(R.string.app_name);
		share(activity, name, name + " " + UrlHeader.urlShare);
	}

	private static void share(Activity activity, String title, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// createChooser lets the user pick the target app each time, under the title "分享".
		activity.startActivity(Intent.createChooser(intent, "分享"));
	}
}
