package com.daltalin.yuxiang.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.daltalin.yuxiang.model.BaseModel;
import com.daltalin.yuxiang.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Runs a GET off the UI thread, or a POST when postParams has any, and hands the result to Doing.
 * msg.what is the status. On 0, obj is the data; otherwise obj is the message and arg1 is Code.
 */
public abstract class TaskUtils {

	private Thread thread;
	public MyProgressDialog progressDialog;
	public Context context;

	public TaskUtils(Context context) {
		this.context = context;
		progressDialog = new MyProgressDialog(context);
	}

	private BaseModel model;
	/** Form parameters sent in a POST body, such as a password, which must not go into the URL. */
	public List<NameValuePair> postParams = new ArrayList<NameValuePair>();
	/**
	 * Bound to the looper of the constructing thread, so construct on the UI thread to dismiss the
	 * dialog and run Doing there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed on every result, even when it was never shown.
			progressDialog.dismiss();
			Log.e("Task：status", msg.what + "");
			Doing(msg);
		}
	};

	public void ThreadRun(final String path) {
		progressDialog.show();
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Toast creation on a worker thread needs a prepared Looper.
				Looper.prepare();
				model = new BaseModel();
				model.client = CustomerHttpClient.getHttpClient(5000);
				model.url = path;
				model.postParams = postParams;
				if (postParams.isEmpty())
					model.getRequest();
				else
					model.postRequest();
				Message message = new Message();
				message.what = model.status;
				if (model.status == 0) {
					message.obj = model.data;
				} else {
					message.obj = model.message;
					message.arg1 = model.Code;
				}
				handler.sendMessage(message);
			}
		});
		thread.start();
	}

	public void ThreadRun(final String path, boolean ifProgress) {
		if (ifProgress)
			progressDialog.show();
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				model = new BaseModel();
				model.client = CustomerHttpClient.getHttpClient(5000);
				model.url = path;
				model.postParams = postParams;
				if (postParams.isEmpty())
					model.getRequest();
				else
					model.postRequest();
				Message message = new Message();
				message.what = model.status;
				if (model.curStatus == BaseModel.HTTP_STATUS_FINISH_TIMEOUT)
					Toast.makeText(context, "网络连接超时", Toast.LENGTH_SHORT).show();
				// Status 0 with empty data is sent as the error form: obj is the message, arg1 is
				// Code, while what stays 0.
				if (model.status == 0 && !StringUtils.isEmpty(model.data)) {

					message.obj = model.data;
				} else {
					message.obj = model.message;
					message.arg1 = model.Code;
				}
				handler.sendMessage(message);
			}
		});
		thread.start();
	}

	abstract public void Doing(Message msg);

}
