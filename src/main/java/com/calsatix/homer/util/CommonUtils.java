/*
 * Static helpers shared by the screens: parsing server replies into maps, one app-wide progress
 * dialog, a two-button prompt, required-field checks, timestamp formatting, background image
 * loading with an optional memory cache, and version lookup. The progress dialog and image cache
 * are static, so they outlive any one screen. openProgressDialog and closeProgressDialog are used
 * in pairs, and opening again replaces the earlier dialog.
 */
package com.calsatix.homer.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatix.homer.R;
import com.calsatix.homer.activity.ImgDetailActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 公共工具：JSON 解析、对话框、日期、图片、版本号
 */
public class CommonUtils {

	/** 下载新版本时的通知管理器 */
	public static NotificationManager mNotificationManager;
	/** 头像图片，为空时显示默认图标 */
	public static Bitmap bm;

	/**
	 * Holds at most one dialog across all screens, and is null when none is showing.
	 */
	private static Dialog progressDialog;
	/**
	 * Keyed by URL, and nothing in this class removes entries, so cached bitmaps stay for the life
	 * of the process. It is concurrent because loader threads write to it.
	 */
	private static final Map<String, Bitmap> imageCache = new ConcurrentHashMap<String, Bitmap>();

	/** 提示框确定按钮的监听 */
	public interface PromptDialogPositiveOnClickListener {
		void onClick(View v);
	}

	/**
	 * String.valueOf lets callers pass msg.obj directly. With Object values Gson turns JSON
	 * objects into maps and numbers into Double, which is why callers cast nested values to Map
	 * and List.
	 */
	public static Map<String, Object> gsonToMap(Object json) {
		return new Gson().fromJson(String.valueOf(json), new TypeToken<Map<String, Object>>() {
		}.getType());
	}

	public static void openProgressDialog(Activity activity) {
		// Closing first keeps the static field pointing at the only open dialog, so the next close
		// dismisses it.
		closeProgressDialog(activity);
		progressDialog = new Dialog(activity);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setContentView(R.layout.view_loading_dialog);
		// Not cancellable, so only closeProgressDialog removes it.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public static void closeProgressDialog(Activity activity) {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * 提示框：确定时先关闭再回调 positive，取消时关闭并回调 negative（可为空）
	 */
	public static void showPromptDialog(Activity activity, String message, String positiveText,
			final PromptDialogPositiveOnClickListener positive, final View.OnClickListener negative) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_caution);
		((TextView) dialog.findViewById(R.id.caution_text)).setText(message);
		TextView positiveBtn = (TextView) dialog.findViewById(R.id.positive);
		positiveBtn.setText(positiveText);
		positiveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				positive.onClick(v);
			}
		});
		dialog.findViewById(R.id.negative).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (negative != null) {
					negative.onClick(v);
				}
			}
		});
		dialog.show();
	}

	/**
	 * 检查必填项：第一个空的输入框提示"请填写"加其提示文字，并返回 false
	 */
	public static boolean checkFilled(Activity activity, EditText... edits) {
		for (EditText edit : edits) {
			// trim makes a field of spaces count as empty. Only the first empty field is reported;
			// for example, a blank field with hint 姓名 shows 请填写姓名.
			if ("".equals(edit.getText().toString().trim())) {
				Toast.makeText(activity, "请填写" + edit.getHint(), Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		return true;
	}

	/**
	 * 秒级时间戳转为 yyyy-MM-dd，不是数字时原样返回
	 */
	public static String getDateToStr(String time) {
		try {
			// Seconds are multiplied by 1000 for Date, and the day is taken in the device's
			// default time zone. An empty or non-numeric string comes back unchanged.
			return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(time) * 1000));
		} catch (NumberFormatException e) {
			return time;
		}
	}

	/**
	 * 先显示默认图，再在后台取网络图片；cache 为 true 时同一地址只取一次
	 */
	public static void getImage(final String url, final ImageView view, int defaultRes, final boolean cache) {
		// The default image shows at once. It also stays if the download fails or the data cannot
		// be decoded.
		view.setImageResource(defaultRes);
		// A cache hit is applied at once, with no thread. With cache false the image is fetched
		// every time and never stored.
		if (cache && imageCache.containsKey(url)) {
			view.setImageBitmap(imageCache.get(url));
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if (bitmap == null) {
						return;
					}
					if (cache) {
						imageCache.put(url, bitmap);
					}
					// The bitmap is set through view.post because only the UI thread may change
					// the view.
					view.post(new Runnable() {
						@Override
						public void run() {
							view.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public static int getCurrentVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns 0 if the package cannot be found. getCurrentVerName likewise returns an
			// empty name.
			return 0;
		}
	}

	public static String getCurrentVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 打开证件图片查看界面
	 */
	public static void goToThePicture(Activity activity, String from) {
		Intent intent = new Intent(activity, ImgDetailActivity.class);
		intent.putExtra("from", from);
		activity.startActivity(intent);
	}
}
