/*
 * Records the latest uncaught exception to a text file in the app's external files directory, then
 * passes it on to the handler that was the default before. The constructor resolves the log
 * directory and package info into static fields, and writeErrorLog reads them later.
 * uncaughtException writes the report first and chains to the earlier handler second. The instance
 * must be built before it is installed as the default handler, because the constructor captures
 * whatever default is current at that moment.
 */
package com.velteza.remotehmifree.support;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import org.apache.http.message.BasicNameValuePair;

public class CrashReporter implements Thread.UncaughtExceptionHandler {
	// ログディレクトリパス
	private static String logDir = null;

	private static Context appContext = null;
	private static PackageInfo packageInfo = null;

	private Thread.UncaughtExceptionHandler previousHandler;

	public CrashReporter(Context context) {
		appContext = context;

		try {
			// getExternalFilesDir returns null when external storage is unavailable. logDir then
			// stays null, and writeErrorLog writes nothing.
			File externalPathDir = appContext.getExternalFilesDir(null);
			if (externalPathDir != null) {
				logDir = externalPathDir.getAbsolutePath() + "/log";
				File dir = new File(logDir);
				if (!dir.exists()) {
					dir.mkdir();
				}
				packageInfo = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Captured after setup, so this must run before the object becomes the default handler, or
		// uncaughtException would call itself.
		this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	private void writeErrorLog(Throwable ex) throws FileNotFoundException {
		if (logDir != null) {
			PrintWriter pw = null;
			try {
				// Passing false truncates the file, so only the most recent crash is kept.
				pw = new PrintWriter(new FileOutputStream(logDir
						+ "/ErrorLog.txt", false));
				StringBuilder report = new StringBuilder();
				report.setLength(0); // Clear
				// A BasicNameValuePair prints as name=value, so each environment line reads like
				// dev=<device>.
				report.append("---Environment---").append("\n")
						.append(new BasicNameValuePair("dev", Build.DEVICE))
						.append("\n")
						.append(new BasicNameValuePair("mod", Build.MODEL))
						.append("\n")
						.append(new BasicNameValuePair("sdk",
								Build.VERSION.SDK)).append("\n")
						.append(new BasicNameValuePair("ver", packageInfo.versionName))
						.append("\n\n");

				report.append("---Detaile Message---").append("\n");

				String exceptionMessage = ex.getMessage();
				if (exceptionMessage != null) {
					report.append(ex.getMessage());
				} else {
					report.append("No Message");
				}
				report.append("\n\n");

				report.append("---Stack Trace---");
				pw.println(report.toString());
				// Each frame becomes one line such as com.example.Foo#bar:42. Only the thrown
				// exception's own frames are written, not its causes.
				for (StackTraceElement trace : ex.getStackTrace()) {
					report.setLength(0); // Clear
					report.append(trace.getClassName()).append("#")
							.append(trace.getMethodName()).append(":")
							.append(trace.getLineNumber());
					pw.println(report.toString());
				}
				pw.close();
			} catch (Exception ignore) {
			} finally {
				// The catch above swallows any exception while writing, including one from a null
				// packageInfo. This close also covers that early exit.
				if (pw != null) {
					pw.close();
				}
			}
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			writeErrorLog(ex);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		// Chaining keeps the behaviour of the handler that was installed before. When there was
		// none, the method just returns after logging.
		if (this.previousHandler != null) {
			previousHandler.uncaughtException(thread, ex);
		}
	}
}
