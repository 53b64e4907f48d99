/*
 * Scans a QR code from the camera preview and returns its text to the caller. onCreate registers
 * for surface callbacks, onResume opens the camera and onPause releases it. The preview starts
 * from whichever of onResume or surfaceCreated runs second, because it needs both an open camera
 * and a live surface, which hasSurface tracks. Each preview frame goes to the ZXing QR reader, and
 * the first frame that decodes finishes the activity.
 */
package com.selvira.jibaobao.seller;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫描优惠券二维码：相机预览帧按二维码解码，解出后以结果码300返回，内容放在"result"中
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	/**
	 * Result code the caller checks in onActivityResult; setResult passes it instead of RESULT_OK.
	 */
	public static final int RESULT_SCAN = 300;

	private Camera camera;
	private SurfaceHolder holder;
	private boolean hasSurface;
	private QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		// Rotates only the on-screen preview by 90 degrees; the byte arrays passed to
		// onPreviewFrame are not rotated by this call.
		camera.setDisplayOrientation(90);
		camera.setPreviewCallback(this);
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The frame callback is cleared before stopping and releasing, so no frame is delivered
		// for a camera that is being released.
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The crop covers the whole frame; only the leading width*height bytes, the Y plane of the
		// default NV21 preview format, are read as luminance.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
				size.width, size.height, 0, 0, size.width, size.height, false);
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(
					source)));
			Intent intent = new Intent();
			intent.putExtra("result", result.getText());
			setResult(RESULT_SCAN, intent);
			finish();
		} catch (ReaderException e) {
			// 这一帧没有二维码，继续扫描
		}
	}
}
