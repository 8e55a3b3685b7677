/*
 * Downloads an app package in the background and asks the system to install it. onStartCommand
 * works out the target file from the intent, creates the notification channel and hands the work
 * to a new thread. That thread calls download and then launches the installer, or shows a failure
 * notice on any exception; the service stops itself either way. download and notifyProgress share
 * one notification id, so each update replaces the previous one. CommonUtils.mNotificationManager
 * must be set before the service starts.
 */
package com.calsatix.homer.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.calsatix.homer.R;
import com.calsatix.homer.util.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包，通知栏显示进度，下载完成后请求安装
 */
public class CheckVesionService extends Service {
	private static final int NOTIFY_ID = 1;
	private static final String CHANNEL_ID = "download";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String downloadPath = intent.getStringExtra("downloadPath");
		String appFileName = intent.getStringExtra("appFileName");
		final String newVesion = intent.getStringExtra("newvesion");
		// With no file name given, the last segment of the download path is used. For example, a
		// path ending in /homer.apk saves as homer.apk.
		if (appFileName == null || "".equals(appFileName)) {
			appFileName = Uri.parse(downloadPath).getLastPathSegment();
		}
		// The file goes in the app's own external files folder. FileOutputStream overwrites any
		// earlier file with the same name.
		final File file = new File(getExternalFilesDir(null), appFileName);
		CommonUtils.mNotificationManager.createNotificationChannel(
				new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					download(downloadPath, file, newVesion);
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The installer only starts after download returns without an exception.
					startActivity(install);
				} catch (Exception e) {
					e.printStackTrace();
					notifyProgress(newVesion, "下载失败", 0);
				}
				stopSelf();
			}
		}).start();
		// Not sticky: if the process is killed, the system does not restart the download.
		return START_NOT_STICKY;
	}

	private void download(String path, File file, String newVesion) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		// getContentLength returns -1 when the server sends no length. Progress then stays at 0%
		// until the final 下载完成 notice.
		int total = conn.getContentLength();
		InputStream in = conn.getInputStream();
		FileOutputStream out = new FileOutputStream(file);
		byte[] buffer = new byte[8192];
		int done = 0;
		int shown = -1;
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
			done += len;
			// Example: with 4,096,000 bytes in total and 409,600 read, the progress is 409600 *
			// 100 / 4096000 = 10%.
			int percent = total > 0 ? done * 100 / total : 0;
			// 进度每变化1%才更新一次通知
			if (percent != shown) {
				shown = percent;
				notifyProgress(newVesion, percent + "%", percent);
			}
		}
		out.close();
		in.close();
		notifyProgress(newVesion, "下载完成", 100);
	}

	private void notifyProgress(String newVesion, String text, int percent) {
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification);
		views.setTextViewText(R.id.vesion_tv, newVesion);
		views.setTextViewText(R.id.down_tv, text);
		// A maximum of 100 lets the percent be used as-is, and false keeps the bar determinate.
		views.setProgressBar(R.id.pb, 100, percent, false);
		Notification notification = new Notification.Builder(this, CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_launcher).setCustomContentView(views).setOnlyAlertOnce(true).build();
		CommonUtils.mNotificationManager.notify(NOTIFY_ID, notification);
	}
}
