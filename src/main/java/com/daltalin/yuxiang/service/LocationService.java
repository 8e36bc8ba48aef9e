/*
 * Runs a started service whose Timer fires on its own thread; each tick that finds a logged-in
 * user spawns a worker that performs a GET through BaseModel and posts the outcome to handler.
 * handler runs on the main thread and turns replies into broadcasts. onDestroy ends new ticks.
 */
package com.daltalin.yuxiang.service;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.daltalin.yuxiang.activity.BaseApplication;
import com.daltalin.yuxiang.model.BaseModel;
import com.daltalin.yuxiang.model.UrlHeader;
import com.daltalin.yuxiang.utils.CustomerHttpClient;

import java.util.Timer;
import java.util.TimerTask;

/**
 * While a user is logged in, queries the bind state every 5 s and broadcasts the returned
 * comments on action.
 */
public class LocationService extends Service {
	private String action = "com.daltalin.yuxiang.receiver";
	private Timer timer;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.w("LocationService", "onCreate");
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (BaseApplication.getSelf().getLoginUser() != null) {
					Thread th = new Thread(new Runnable() {
						// Formatted when the Runnable is built, on the timer thread, from the user
						// id at that moment.
						String path = String.format(UrlHeader.urlqueryBind, BaseApplication.getSelf().getLoginUser()
								.getUser_id());
						// Each tick's thread has its own model, so overlapping ticks do not mix results.
						BaseModel model = new BaseModel();

						@Override
						public void run() {
							model.client = CustomerHttpClient.getHttpClient(5000);
							model.url = path;
							model.getRequest();
							// Status 0 puts data in obj; any other status puts message in obj and
							// Code in arg1.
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
					th.start();
				}
			}
		}, 0, 5000);

	}

	@Override
	public void onDestroy() {
		// Workers already started still finish and post to handler after this.
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// No binder is offered, so the service cannot be bound.
		return null;
	}

	@Override
	public void unbindService(ServiceConnection conn) {
		super.unbindService(conn);
	}

	/**
	 * Created while the service object is built on the main thread, so handleMessage runs there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// 连接成功
				JSONObject jsonObject = JSONObject.parseObject(msg.obj.toString());
				// Only the comments field of the reply is forwarded; if it is absent the extra is
				// null.
				String comments = jsonObject.getString("comments");
				Intent intent = new Intent(action);
				intent.putExtra("comments", comments);
				LocationService.this.sendBroadcast(intent);
				break;
			// Failed replies are dropped; the next tick asks again.
			default:
				break;
			}
		};
	};

}
