package com.selvira.jibaobao.seller.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 图形验证码：每次createBitmap生成新的随机验证码并画在图片上
 */
public class Code {

	private static final char[] CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ"
			.toCharArray();
	private static final int LENGTH = 4;
	private static final int WIDTH = 100, HEIGHT = 40;

	private static Code instance;
	private final Random random = new Random();
	/**
	 * Null until the first createBitmap call.
	 */
	private String code;

	public static Code getInstance() {
		if (instance == null) {
			instance = new Code();
		}
		return instance;
	}

	public Bitmap createBitmap() {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < LENGTH; i++) {
			builder.append(CHARS[random.nextInt(CHARS.length)]);
		}
		code = builder.toString();

		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.rgb(238, 238, 238));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(28);
		paint.setFakeBoldText(true);
		for (int i = 0; i < LENGTH; i++) {
			paint.setColor(randomColor());
			// Characters sit 22 px apart starting at x=10, so the fourth starts at 76; each
			// baseline falls between 28 and 35.
			canvas.drawText(String.valueOf(code.charAt(i)), 10 + i * 22,
					28 + random.nextInt(8), paint);
		}
		for (int i = 0; i < 3; i++) {
			paint.setColor(randomColor());
			canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT),
					random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
		}
		return bitmap;
	}

	public String getCode() {
		return code;
	}

	private int randomColor() {
		// Each channel stays below 160, which keeps text and lines darker than the 238-grey
		// background.
		return Color.rgb(random.nextInt(160), random.nextInt(160),
				random.nextInt(160));
	}
}
