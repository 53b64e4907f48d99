package com.selvira.jibaobao.seller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import shopstub.ShopServer;

public class WelcomeTest extends AppTestSupport {

	private static void assertOpensLogin(ActivityWelcome welcome) throws Exception {
		assertEquals(LoginActivity.class.getName(), waitForStarted(welcome).getComponent().getClassName());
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

	private ActivityWelcome welcome;

	private AlertDialog waitForUpdateDialog(boolean force) throws Exception {
		final AlertDialog previous = ShadowAlertDialog.getLatestAlertDialog();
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
		byte[] served = Files.readAllBytes(new File("target/seller-resources.apk").toPath());
		assertArrayEquals(served, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void laterGoesOnToLoginUnlessTheUpdateIsForced() throws Exception {
		AlertDialog forced = waitForUpdateDialog(true);
		assertEquals(View.GONE, forced.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

		AlertDialog dialog = waitForUpdateDialog(false);
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertOpensLogin(welcome);
	}

	@Test
	public void failedDownloadTellsTheUser() throws Exception {
		AlertDialog dialog = waitForUpdateDialog(false);
		ShopServer.stop();
		try {
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			waitForToast("下载失败，请检查网络后重试");
		} finally {
			ShopServer.start(80);
		}
	}
}
