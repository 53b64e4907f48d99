/*
 * Runs the update prompt and the download. checkUpdate shows a dialog that cannot be dismissed by
 * back; accepting it opens a progress dialog and downloads downloadUrl on a JBBAsyncTask. The file
 * is saved in the app's external files directory under the URL's last path segment and then handed
 * to the package installer. For an update that is not forced, a second button runs the supplied
 * task instead, so the caller's pending work continues only on that path.
 */
package com.selvira.jibaobao.seller.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.selvira.jibaobao.seller.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：提示框，下载新版本安装包并交给系统安装
 */
public class Downloader {

	private Context context;
	private boolean force;
	private String downloadUrl;
	// 不更新时继续执行的任务
	private AsyncTask<String, Void, String> task;
	private Dialog downloadDialog;
	private ProgressBar progressBar;

	public Downloader(Context context, boolean force, String downloadUrl,
			AsyncTask<String, Void, String> task) {
		this.context = context;
		this.force = force;
		this.downloadUrl = downloadUrl;
		this.task = task;
	}

	public void checkUpdate() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle(R.string.soft_update_title)
				.setMessage(force ? R.string.soft_update_info2
						: R.string.soft_update_info)
				.setCancelable(false)
				.setPositiveButton(R.string.soft_update_updatebtn,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								showDownloadDialog();
							}
						});
		// Only optional updates get a later button. A forced update leaves the update button as
		// the only way out, because setCancelable(false) also blocks back.
		if (!force) {
			builder.setNegativeButton(R.string.soft_update_later,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							task.execute();
						}
					});
		}
		builder.show();
	}

	private void showDownloadDialog() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.softupdate_progress, null);
		progressBar = (ProgressBar) view.findViewById(R.id.update_progress);
		downloadDialog = new AlertDialog.Builder(context)
				.setTitle(R.string.soft_updating).setView(view)
				.setCancelable(false).show();
		new JBBAsyncTask<Void, Integer, File>(context) {

			@Override
			protected File doInBackground(Void... params) {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(
							downloadUrl).openConnection();
					// getContentLength returns -1 when the server sends no length, and progress is
					// then never published.
					int length = conn.getContentLength();
					// Downloading the same file name again overwrites the earlier file.
					File file = new File(context.getExternalFilesDir(null),
							Uri.parse(downloadUrl).getLastPathSegment());
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[4096];
					int count = 0, n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						count += n;
						if (length > 0) {
							// Progress is a percentage: 1,024,000 of 2,048,000 bytes gives 50.
							publishProgress(count * 100 / length);
						}
					}
					out.close();
					in.close();
					conn.disconnect();
					return file;
				} catch (Exception e) {
					e.printStackTrace();
					// Any network or file error ends here, and onPostExecute then reports the
					// failure.
					return null;
				}
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				progressBar.setProgress(values[0]);
			}

			@Override
			protected void onPostExecute(File file) {
				// The progress dialog closes on both success and failure, before the result is
				// checked.
				downloadDialog.dismiss();
				if (file == null) {
					Toast.makeText(context, "下载失败，请检查网络后重试",
							Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file),
						"application/vnd.android.package-archive");
				// NEW_TASK lets the install screen start even when context is not an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}.execute();
	}
}
