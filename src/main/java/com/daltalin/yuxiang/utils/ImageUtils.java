/*
 * Image helpers: turns a gallery Uri into a file path, drawing on getDataColumn for media lookups,
 * draws a bitmap with rounded corners, and loads the five default drawables. Each method is static
 * and keeps no state.
 */
package com.daltalin.yuxiang.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.daltalin.yuxiang.activity.R;

import java.util.ArrayList;

public class ImageUtils {

	/**
	 * 由相册返回的 Uri 得到图片的绝对路径：file Uri、媒体库 content Uri 以及文档 Uri（媒体、外部存储）
	 */
	public static String getImageAbsolutePath(Context context, Uri uri) {
		// A file Uri already carries the path.
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if (DocumentsContract.isDocumentUri(context, uri)) {
			// Document ids have the form type:id, e.g. "primary:DCIM/a.jpg" or "image:42", so
			// split[1] is the part after the colon.
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
				// The type before the colon is ignored, so the path is always built under the
				// primary external storage root.
				return Environment.getExternalStorageDirectory() + "/" + split[1];
			} else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
				// For media documents the part after the colon is the MediaStore row id, appended
				// to the external images table Uri and looked up there.
				Uri contentUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						Long.parseLong(split[1]));
				return getDataColumn(context, contentUri);
			}
		}
		// Any other Uri, including document Uris from other providers, is queried for the DATA
		// column directly.
		return getDataColumn(context, uri);
	}

	private static String getDataColumn(Context context, Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		// Only the first row is read; null comes back when there is no cursor or no row, and
		// getColumnIndexOrThrow throws if the provider lacks the DATA column.
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		String path = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * 圆角图片
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		// Clears the new bitmap to transparent so pixels outside the rounded rect stay
		// see-through.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		// SRC_IN keeps source pixels only where the rounded rect was drawn, which masks the
		// corners.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 默认图片 wp1-wp5
	 */
	public static ArrayList<Drawable> getDrawables(Context context) {
		int[] ids = { R.drawable.wp1, R.drawable.wp2, R.drawable.wp3, R.drawable.wp4, R.drawable.wp5 };
		ArrayList<Drawable> drawables = new ArrayList<Drawable>();
		for (int id : ids) {
			drawables.add(context.getResources().getDrawable(id));
		}
		return drawables;
	}
}
