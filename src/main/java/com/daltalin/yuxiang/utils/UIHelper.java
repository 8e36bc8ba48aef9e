/*
 * Static helpers for toasts, alert dialogs, status-bar notifications and a few view fixes, working
 * from a Context passed in or from BaseApplication.context. The toast variants taking a resource
 * id funnel into the string variant, and the async forms post to the main Looper first. The
 * Throwable variant keeps one static Toast that every call reuses. Notifications go through the
 * system NotificationManager keyed by an id, so posting again with the same id replaces the
 * earlier one.
 */
package com.daltalin.yuxiang.utils;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.daltalin.yuxiang.activity.BaseApplication;
import com.daltalin.yuxiang.activity.R;

import java.io.File;
import java.io.InterruptedIOException;
import java.lang.reflect.Method;
import java.net.SocketException;

import org.apache.http.client.HttpResponseException;

public class UIHelper {

	/**
	 * Selects the buttons in dialog(): DIALOG_PROMPT shows OK only, DIALOG_NO_FEEDBACK shows OK
	 * and cancel with no callbacks, DIALOG_FEEDBACK shows OK and cancel with the caller's
	 * listeners, and DIALOG_PROMPT_FEEDBACK shows OK with the caller's listener.
	 */
	public final static int DIALOG_PROMPT = 0;
	public final static int DIALOG_NO_FEEDBACK = 1;
	public final static int DIALOG_FEEDBACK = 2;
	public final static int DIALOG_PROMPT_FEEDBACK = 3;
	/**
	 * Shared by every call of toast(Context, Throwable) and created lazily on first use.
	 */
	private static Toast toast;

	/**
	 * Toast提示(字符串)
	 *
	 * @param context
	 * @param msg
	 */
	public static void toast(final Context context, final String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Toast提示(资源ID)
	 *
	 * @param context
	 * @param resStr
	 */
	public static void toast(Context context, int resStr) {
		// Resolves the resource id to text, then shows it as a short toast.
		toast(context, context.getString(resStr));
	}

	/**
	 * UI线程Toast提示
	 *
	 * @param context
	 * @param resStr
	 */
	public static void toastAsync(final Context context, final int resStr) {
		// Posting to the main Looper lets callers on any thread show a toast.
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				toast(context, resStr);
			}
		});
	}

	/**
	 * UI线程Toast提示
	 *
	 * @param context
	 * @param error
	 */
	public static void toastAsync(final Context context, final Throwable error) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				toast(context, error);
			}
		});
	}

	/**
	 * Toast提示(字符串,字符串持续时间常量)
	 *
	 * @param context
	 * @param msg
	 * @param duration
	 */
	public static void toast(Context context, String msg, int duration) {
		Toast.makeText(context, msg, duration).show();
	}

	public static void dialog(Context context, String msg, String title, int dialogType, DialogInterface.OnClickListener ok,
							  DialogInterface.OnClickListener cancel, DialogInterface.OnClickListener other) {

		// An unknown dialogType shows nothing. Every variant pads the message with spaces and a
		// trailing newline and is not cancelable, so only a button closes it.
		switch (dialogType) {
			case DIALOG_PROMPT:
				new AlertDialog.Builder(context)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setTitle(title)
						.setMessage("    " + msg + "    \n      ")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).setCancelable(false).create().show();
				break;
			case DIALOG_NO_FEEDBACK:
				new AlertDialog.Builder(context)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setTitle(title)
						.setMessage("    " + msg + "    \n      ")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).setCancelable(false).create().show();
				break;
			case DIALOG_FEEDBACK:
				new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_info).setTitle(title)
						.setMessage("    " + msg + "    \n      ").setPositiveButton("确定", ok)
						.setNegativeButton("取消", cancel).setCancelable(false).create().show();
				break;
			case DIALOG_PROMPT_FEEDBACK:
				new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_info).setTitle(title)
						.setMessage("    " + msg + "    \n      ").setPositiveButton("确定", ok).setCancelable(false)
						.create().show();
				break;
			default:
				break;
		}
	}

	/**
	 * 通知推送notify
	 */
	public static void showNotification(final Context context, final String title, long duringTime, final String text,
										final int show_icon) {
		try {
			Context appContext = context.getApplicationContext();
			NotificationManager nm = (NotificationManager) appContext.getSystemService(BaseApplication.NOTIFICATION_SERVICE);
			final int id = 165191050;
			// Removes any earlier notification with the same fixed id before posting the new one.
			nm.cancel(id);
			CharSequence tickerText = text;
			// 获取当前系统的时间
			long when = System.currentTimeMillis();
			Notification notification = new Notification(show_icon, tickerText, when);
			PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, new Intent(), 0);
			notification.setLatestEventInfo(appContext, title, text, pendingIntent);
			// FLAG_AUTO_CANCEL removes the notification when the user taps it.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			nm.notify(id, notification);

			if (duringTime > 0) {
				Message msg = new Message();
				msg.obj = nm;
				msg.arg1 = id;
			}
		} catch (Exception e) {
			// Any exception here is printed and swallowed.
			e.printStackTrace();
		}
	}

	public static void cancelNotification(Context context, int notifyId) {
		// The application context from BaseApplication is used for the lookup.
		Context appContext = BaseApplication.context;
		NotificationManager nm = (NotificationManager) appContext.getSystemService(BaseApplication.NOTIFICATION_SERVICE);
		nm.cancel(notifyId);
	}

	/**
	 * 下载通知
	 *
	 * @param context
	 * @param title
	 *            代表初始化时的title
	 * @param text
	 *            代表下载完成后的文件名
	 * @param show_icon
	 *            显示图标
	 * @param notifyId
	 *            代表通知的id
	 * @param totalSize
	 *            代表总大小
	 * @param currentSize
	 *            代表当前大小
	 * @param file
	 *            代表安装路径
	 */
	public static void showNotificationAppDownload(Context context, String title, String downloadState, String text, int show_icon,
												   int notifyId, long totalSize, long currentSize, File file,
												   boolean isForbidCancel) {
		int percent;

		Context appContext = BaseApplication.context;
		NotificationManager nm = (NotificationManager) appContext.getSystemService(BaseApplication.NOTIFICATION_SERVICE);
		CharSequence tickerText = text;

		Notification notification = new Notification(show_icon, tickerText, notifyId);

		// Notification.FLAG_AUTO_CANCEL: 该通知能被状态栏的清除按钮给清除掉
		// Notification.FLAG_ONGOING_EVENT: 通知放置在正在运行status中。
		if (isForbidCancel) {
			// Ongoing notifications cannot be cleared by the user; otherwise a tap removes it.
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
		} else {
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
		}
		if (totalSize > 0) {
			percent = (int) (currentSize * 100 / totalSize);
		} else {
			percent = 0;// 用于或得进度条数字,0比上0仍为0
		}

		Intent notificationIntent = null;
		// With a file, tapping the notification asks the system to open it as an APK package, that
		// is, to install it.
		if (file != null) { // 判断是文件，还是一条消息
			notificationIntent = new Intent();
			notificationIntent.setAction(Intent.ACTION_VIEW);
			notificationIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		} else {
			notificationIntent = new Intent();
		}

		// FLAG_UPDATE_CURRENT lets repeated calls refresh the existing PendingIntent instead of
		// keeping the first one.
		PendingIntent contentItent = PendingIntent.getActivity(appContext, 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = contentItent;

		// Posting with the same notifyId replaces the earlier notification, so repeated calls
		// update one entry.
		nm.notify(notifyId, notification);
	}

	/**
	 * 错误处理
	 *
	 * @param context
	 * @param error
	 */
	public static void toast(Context context, Throwable error) {
		// With a null context nothing happens.
		if (context != null) {
			// Built once from the first context passed; later calls only change its text, so rapid
			// errors reuse one Toast, and an error matched by no branch shows the text set last,
			// net_timeout at first.
			if (toast == null)
				toast = Toast.makeText(context, R.string.net_timeout, Toast.LENGTH_SHORT);
			if (error instanceof HttpResponseException) {
				int code = ((HttpResponseException) error).getStatusCode();
				// For example, 504 shows net_timeout and 9999 shows no_net.
				switch (code) {
					case 0:
					case 408:
					case 502:
					case 504:
						toast.setText(R.string.net_timeout);
						break;
					case 9999:
						toast.setText(R.string.no_net);
						break;
					default:
						// Integer division picks the class: 404 / 100 = 4 shows data_exception,
						// while a 3xx code leaves the text unchanged.
						if (code / 100 == 4 || code / 100 == 5) {
							toast.setText(R.string.data_exception);
						}
						break;
				}
			} else if (error instanceof InterruptedIOException) {
				// Socket read timeouts land here, since SocketTimeoutException extends
				// InterruptedIOException.
				toast.setText(R.string.net_timeout);
			} else if (error instanceof SocketException) {
				toast.setText(R.string.net_timeout);
			}
			toast.show();
		}
	}

	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		// Without an adapter the height is left unchanged.
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		// Each row is inflated and measured with unspecified size, as measure(0, 0) passes
		// UNSPECIFIED specs.
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			// listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// 计算子项View 的宽高
			listItem.measure(0, 0);
			// 统计所有子项的总高度
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds one divider between each pair of rows: 3 rows of 100 px with 2 px dividers give 300
		// + 2 * 2 = 304.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	/**
	 * 如果大于3.0，使用软件加速
	 * @param v
	 */
	public static void changeViewLayerType(View v) {
		// Only API 11 and above have View.setLayerType.
		if (android.os.Build.VERSION.SDK_INT >= 11) { // 改用软件图层
			Class<?> classType;
			try {
				classType = v.getClass();
				// Found by reflection, so the class does not link to setLayerType directly.
				Method method = classType.getMethod("setLayerType", int.class, Paint.class);
				// A software layer turns off hardware acceleration for this view only; any failure
				// is printed and swallowed.
				method.invoke(v, View.LAYER_TYPE_SOFTWARE, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
