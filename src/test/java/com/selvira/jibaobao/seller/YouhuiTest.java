/*
 * Drives the coupon check tab of the main screen. A keypad builds the code in the code field, the
 * verify button sends it to the stub server, and the page switches between the entry panel and a
 * success panel. A scan button opens CaptureActivity, whose camera preview is fed a generated QR
 * code. The decoded text comes back into the code field through the activity result.
 */
package com.selvira.jibaobao.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.GridView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selvira.jibaobao.seller.fragment.YouhuiFragment;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import shopstub.ShopServer;

public class YouhuiTest extends AppTestSupport {

	private MainActivity main;
	private View page;

	@Before
	public void openMain() {
		logIn();
		// Resets state kept on the fragment class, so that one test's entry does not carry into
		// the next.
		YouhuiFragment.setPsd("");
		main = launch(MainActivity.class, null);
		// The page is taken from the fragment instance after launch.
		page = YouhuiFragment.getInstance().getView();
	}

	/** Taps the code on the keypad: 1-9 in the grid, 0 and delete ('<') beside it. */
	private void tap(String keys) {
		GridView grid = (GridView) page.findViewById(R.id.gv_num);
		for (char c : keys.toCharArray()) {
			if (c == '0') {
				page.findViewById(R.id.tv_num0).performClick();
			} else if (c == '<') {
				page.findViewById(R.id.tv_del).performClick();
			} else {
				// Digits 1 to 9 sit at grid positions 0 to 8, so '7' taps position 6.
				int position = c - '1';
				grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
			}
		}
	}

	private void check(String code) throws Exception {
		tap(code);
		// The field must show exactly the tapped code before verify is pressed.
		assertEquals(code, text(page, R.id.et_youhui_code));
		page.findViewById(R.id.bt_yangzheng).performClick();
	}

	@Test
	public void keypadBuildsTheCodeAndAnUnusedCouponIsAcceptedOnce() throws Exception {
		// Two digits then two deletes leave the field empty.
		tap("79<<");
		assertEquals("", text(page, R.id.et_youhui_code));
		check(ShopServer.UNUSED_COUPONS[0]);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return page.findViewById(R.id.ll_success).getVisibility() == View.VISIBLE;
			}
		});
		// Success shows the discount and hides both the entry panel and the main screen's scan
		// icon; continue restores them with an empty field.
		assertEquals("抵扣：10元", text(page, R.id.tv_yanzheng_jine));
		assertEquals(View.GONE, page.findViewById(R.id.ll_yanzheng).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.iv_saomiao).getVisibility());

		page.findViewById(R.id.bt_continue).performClick();
		assertEquals("", text(page, R.id.et_youhui_code));
		assertEquals(View.VISIBLE, page.findViewById(R.id.ll_yanzheng).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_saomiao).getVisibility());

		// The coupon just accepted is refused the second time.
		check(ShopServer.UNUSED_COUPONS[0]);
		waitForToast("优惠券已使用");
		page.findViewById(R.id.bt_continue).performClick();
		check("99999999");
		waitForToast("优惠券不存在");
		assertEquals(View.VISIBLE, page.findViewById(R.id.ll_yanzheng).getVisibility());
	}

	@Test
	public void keypadStillWorksWhenTheSystemRecreatesTheScreen() throws Exception {
		// recreate() destroys and rebuilds the activity as on a configuration change, so the page
		// must be fetched again from the fragment instance.
		main = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
		page = YouhuiFragment.getInstance().getView();
		tap("70");
		assertEquals("70", text(page, R.id.et_youhui_code));
	}

	/** An NV21 preview frame, white, with the QR code of the text (if any) drawn in its corner. */
	private static byte[] frame(Camera.Size size, String text) throws Exception {
		// NV21 holds a full-size luma plane followed by a quarter-size interleaved chroma plane,
		// so the frame is width × height × 3 / 2 bytes; at 640 by 480 that is 460800.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 255);
		if (text != null) {
			BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
			for (int y = 0; y < qr.getHeight(); y++) {
				for (int x = 0; x < qr.getWidth(); x++) {
					if (qr.get(x, y)) {
						// Dark modules are written into the luma plane only, 20 pixels in from the
						// top-left corner, so the preview must be at least 220 pixels in each
						// direction.
						frame[(y + 20) * size.width + x + 20] = 0;
					}
				}
			}
		}
		return frame;
	}

	@Test
	public void scannedQrCodeComesBackIntoTheCodeField() throws Exception {
		main.findViewById(R.id.iv_saomiao).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
		// The activity's camera field is read by reflection to reach its shadow, which delivers
		// frames to the activity's preview callback.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		ShadowCamera shadowCamera = Shadow.extract(camera);
		Camera.Size size = camera.getParameters().getPreviewSize();

		// A blank frame decodes nothing and leaves the capture screen open.
		shadowCamera.invokePreviewCallback(frame(size, null));
		assertFalse(capture.isFinishing());

		String code = ShopServer.UNUSED_COUPONS[1];
		shadowCamera.invokePreviewCallback(frame(size, code));
		assertTrue(capture.isFinishing());
		ShadowActivity result = shadowOf(capture);
		// A decoded code finishes the capture screen with result code 300.
		assertEquals(300, result.getResultCode());

		// Passing that result to the main activity puts the scanned code into the field.
		shadowOf(main).receiveResult(scan.intent, result.getResultCode(), result.getResultIntent());
		assertEquals(code, text(page, R.id.et_youhui_code));
	}
}
