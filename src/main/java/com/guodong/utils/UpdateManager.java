/*
 * Compares the version code in a remote update.xml with the installed one. On request it then
 * prompts, downloads the new APK on a worker thread and reports each stage by broadcast.
 * checkUpdate fills mHashMap, which the prompt, the download thread and installApk all read, so it
 * must run first and find an update. The worker posts its progress to a main-looper handler, which
 * is the only place that touches the progress bar and dialog.
 */
package com.guodong.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Xml;
import android.widget.ProgressBar;

import com.ralmeto.ott.Global;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Checks update.xml ({@code <update><version/><name/><url/></update>}) against the installed
 * version code and tells the screen by broadcast: "updateapp" or "noupdate" after the check,
 * "setup" once the new APK is downloaded, "exitapp" when the download is cancelled.
 */
public class UpdateManager {
	/**
	 * Message codes the download thread posts to mHandler. DOWNLOAD is sent after each chunk is
	 * written. DOWNLOAD_FINISH is sent once the whole file is written and the download was not
	 * cancelled.
	 */
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;

	private Context mContext;
	/** version, name and url read from update.xml */
	private HashMap<String, String> mHashMap;
	private String mSavePath;
	/**
	 * Percent done, from 0 to 100. The download thread writes it just before each DOWNLOAD
	 * message, and the handler reads it on the main thread.
	 */
	private int progress;
	/**
	 * Set by the Cancel button. The loop tests it before each read, so at most one more chunk is
	 * written after a cancel, and DOWNLOAD_FINISH is then never sent.
	 */
	private boolean cancelUpdate = false;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;

	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				mContext.sendBroadcast(new Intent("setup"));
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * Reads update.xml over the network, so it runs off the main thread.
	 */
	public void checkUpdate() {
		mContext.sendBroadcast(new Intent(isUpdate() ? "updateapp" : "noupdate"));
	}

	private boolean isUpdate() {
		try {
			int versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
			InputStream in = new URL(Global.IPTV_APK_XML_URL).openStream();
			mHashMap = parseXml(in);
			in.close();
			// A missing or non-numeric version throws, and the catch turns that into false, the
			// same as no update. Example: a remote version of 2 against an installed 1 gives true.
			return Integer.parseInt(mHashMap.get("version")) > versionCode;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Stores the trimmed text of every start tag except the root under its tag name; a repeated
	 * tag keeps its last value. nextText leaves the parser on the matching end tag, so the loop
	 * goes on after it.
	 */
	private HashMap<String, String> parseXml(InputStream in) throws Exception {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "UTF-8");
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG && !"update".equals(parser.getName())) {
				hashMap.put(parser.getName(), parser.nextText().trim());
			}
		}
		return hashMap;
	}

	public void showNoticeDialog() {
		new AlertDialog.Builder(mContext)
				.setTitle("Software update")
				.setMessage("Version " + mHashMap.get("version") + " is available. Update now?")
				.setPositiveButton("Update", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog();
					}
				})
				.setNegativeButton("Later", null)
				.show();
	}

	private void showDownloadDialog() {
		mProgress = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
		mDownloadDialog = new AlertDialog.Builder(mContext)
				.setTitle("Updating")
				.setView(mProgress)
				.setCancelable(false)
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						cancelUpdate = true;
						mContext.sendBroadcast(new Intent("exitapp"));
					}
				})
				.show();
		mSavePath = Environment.getExternalStorageDirectory() + "/download";
		new DownloadApkThread().start();
	}

	private class DownloadApkThread extends Thread {
		@Override
		public void run() {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(mHashMap.get("url")).openConnection();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				new File(mSavePath).mkdirs();
				// The file is named after the name tag of update.xml, and installApk builds the
				// same path to find it.
				FileOutputStream fos = new FileOutputStream(new File(mSavePath, mHashMap.get("name")));
				int count = 0;
				byte[] buf = new byte[4096];
				int numread;
				while (!cancelUpdate && (numread = is.read(buf)) > 0) {
					fos.write(buf, 0, numread);
					count += numread;
					// Example: 40960 of 102400 bytes gives 0.4 × 100 = 40. With an unknown length
					// of -1, the bar stays at 0.
					progress = length > 0 ? (int) ((float) count / length * 100) : 0;
					mHandler.sendEmptyMessage(DOWNLOAD);
				}
				fos.close();
				is.close();
				if (!cancelUpdate) {
					mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Hands the downloaded APK to the package installer.
	 */
	public void installApk() {
		File apkfile = new File(mSavePath, mHashMap.get("name"));
		// Returns silently when nothing was saved, for example after a cancel.
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
