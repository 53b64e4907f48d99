/*
 * Tests the launcher's welcome screen, which checks the app version with the server before moving
 * on. A matching version, no server, and an unreadable reply all start login and finish the
 * welcome screen. An announced update shows a dialog whose accept button downloads the APK and
 * starts its install. waitForUpdateDialog sets the welcome field that the update tests then use.
 */
package com.selvira.jibaobao.seller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import shopstub.ShopServer;

public class WelcomeTest extends AppTestSupport {

	private static void assertOpensLogin(ActivityWelcome welcome) throws Exception {
		assertEquals(LoginActivity.class.getName(), waitForStarted(welcome).getComponent().getClassName());
		// Besides starting login, the welcome screen must finish itself.
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void sameVersionGoesOnToLogin() throws Exception {
		assertOpensLogin((ActivityWelcome) launchFromLauncher());
	}

	@Test
	public void noServerGoesOnToLogin() throws Exception {
		ShopServer.stop();
		try {
			assertOpensLogin((ActivityWelcome) launchFromLauncher());
		} finally {
			ShopServer.start(80);
		}
	}

	/** A server that answers the version check with success but without the android version data. */
	@Test
	public void versionDataThatCannotBeReadGoesOnToLogin() throws Exception {
		// The stub server is stopped first because the replacement needs port 80; both are swapped
		// back in the finally block.
		ShopServer.stop();
		HttpServer server = HttpServer.create(new InetSocketAddress(80), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				// A success code with an empty data object, so the version fields are missing.
				byte[] out = "{\"result_code\":200,\"msg\":\"成功\",\"data\":{}}".getBytes("utf-8");
				ex.sendResponseHeaders(200, out.length);
				ex.getResponseBody().write(out);
				ex.close();
			}
		});
		server.start();
		try {
			assertOpensLogin((ActivityWelcome) launchFromLauncher());
		} finally {
			server.stop(0);
			ShopServer.start(80);
		}
	}

	private ActivityWelcome welcome;

	private AlertDialog waitForUpdateDialog(boolean force) throws Exception {
		// The latest dialog may come from an earlier call in the same test, so the wait is for a
		// different one.
		final AlertDialog previous = ShadowAlertDialog.getLatestAlertDialog();
		// The stub server announces version 9.9, forced or not, to the next version check.
		ShopServer.announce("9.9", force);
		welcome = (ActivityWelcome) launchFromLauncher();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != previous;
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void updateDownloadsTheApkAndAsksAndroidToInstallIt() throws Exception {
		AlertDialog dialog = waitForUpdateDialog(false);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent install = waitForStarted(welcome);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The downloaded file named by the install intent must match, byte for byte, the APK the
		// stub server serves.
		byte[] served = Files.readAllBytes(new File("target/seller-resources.apk").toPath());
		assertArrayEquals(served, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void laterGoesOnToLoginUnlessTheUpdateIsForced() throws Exception {
		AlertDialog forced = waitForUpdateDialog(true);
		// A forced update hides the later button.
		assertEquals(View.GONE, forced.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

		AlertDialog dialog = waitForUpdateDialog(false);
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertOpensLogin(welcome);
	}

	@Test
	public void failedDownloadTellsTheUser() throws Exception {
		AlertDialog dialog = waitForUpdateDialog(false);
		// The server is stopped after the dialog appears, so only the download fails.
		ShopServer.stop();
		try {
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			waitForToast("下载失败，请检查网络后重试");
		} finally {
			ShopServer.start(80);
		}
	}
}
