/*
 * Gathers static helpers for form input, network state and phone-number checks. The EditText
 * helpers either report a failed check while moving focus to the field, or attach TextWatchers
 * that show a clear icon and cut input back to a character limit. The network helpers query
 * ConnectivityManager, and getNetworkType calls isNetworkAvailable first. The string helpers trim
 * both kinds of space and convert full-width characters.
 */
package com.selvira.jibaobao.seller.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.selvira.jibaobao.seller.R;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CheckUtil {

	public static String trim(String str) {
		if (str == null)
			str = "";
		else {
			int length, s;
			for (s = 0, length = str.length(); s < length
					&& ((str.charAt(s) == ' ') || (str.charAt(s) == '　')); s++)
				;
			while ((s < length)
					&& ((str.charAt(length - 1) == ' ') || (str
							.charAt(length - 1) == '　')))
				length--;
			str = ((s > 0) || (length < str.length())) ? str.substring(s,
					length) : str;
		}
		return str;
	}

	public static boolean isEmpty(String str) {
		// Null counts as empty because trim turns it into "".
		return (trim(str).equals("")) ? true : false;
	}

	/**
	 * Returns true when the field is blank, and in that case moves focus to the field.
	 */
	public static boolean checkEditTextEmpty(Activity activity,
			EditText editText, String errorMsg) {
		boolean msg = false;
		String str = editText.getText().toString().trim();
		if (isEmpty(str)) {
			msg = true;
			editText.requestFocus();
			editText.requestFocus();
		}
		return msg;
	}

	/**
	 * Returns true when the trimmed text is shorter than length, putting focus and the cursor at
	 * the end of the trimmed length; with length 6 and "1234" it returns true and places the
	 * cursor at 4.
	 */
	public static boolean checkEditTextLength(Activity activity,
			EditText editText, int length, String errorMsg) {
		boolean msg = false;
		String str = editText.getText().toString().trim();
		int strSize = str.length();
		if (strSize < length) {
			msg = true;
			editText.requestFocus();
			editText.setSelection(strSize);
		}
		return msg;
	}

	/**
	 * Unlike the two checks above, true here means the input passed.
	 */
	public static boolean checkPhoneStyle(Activity activity, EditText editText) {
		boolean msg = isPhoneStyle(editText.getText().toString());
		if (msg == false) {
			editText.requestFocus();
		}
		return msg;
	}

	public static void setEditTextError(Context context, EditText editText,
			String errorMsg) {
		// The icon gets bounds equal to its intrinsic size, because setError with a Drawable needs
		// bounds already set.
		Drawable icon = context.getResources().getDrawable(R.drawable.img_help);
		Rect bounds = new Rect(0, 0, icon.getIntrinsicWidth(),
				icon.getIntrinsicHeight());
		icon.setBounds(bounds);
		editText.setError(errorMsg, icon);
	}

	/**
	 * Watches the field so that the clear icon follows the text and the text never grows past num
	 * characters.
	 */
	public static void addlistenerForEditText(final EditText editText,
			final ImageView imageView, final int num,
			final boolean ignoreRemove) {
		editText.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;
			private int passwordNum = num;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// With ignoreRemove true the icon's visibility is left to the caller.
				if (!ignoreRemove) {
					if (s.length() > 0) {
						imageView.setVisibility(View.VISIBLE);
					} else {
						imageView.setVisibility(View.GONE);
					}
				}
				selectionStart = editText.getSelectionStart();
				selectionEnd = editText.getSelectionEnd();
				// When the text passes the limit, the character just before the cursor is removed.
				// With num 6 and a seventh character typed at the end, delete(6, 7) brings it back
				// to six.
				if (temp.length() > passwordNum) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					editText.setText(s);
					editText.setSelection(tempSelection);
				}
			}
		});
		// Clearing the text fires the watcher, which hides the icon unless ignoreRemove is set.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editText.requestFocus();
				editText.setText("");
			}
		});
	}

	/**
	 * Like addlistenerForEditText, except that text made only of letters and apostrophes is not
	 * held to num.
	 */
	public static void addlistenerForEditTextPinyin(final EditText editText,
			final ImageView imageView, final int num,
			final boolean ignoreRemove) {
		editText.addTextChangedListener(new TextWatcher() {
			private int selectionStart;
			private int selectionEnd;
			private int passwordNum = num;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!ignoreRemove) {
					if (s.length() > 0) {
						imageView.setVisibility(View.VISIBLE);
					} else {
						imageView.setVisibility(View.GONE);
					}
				}
				// Only 1 to 50 letters or apostrophes match; a 51-letter string fails the match
				// and is held to num in the else branch.
				Pattern p = Pattern.compile("[a-zA-Z']{1,50}");
				Matcher m = p.matcher(s.toString());
				if (m.matches()) {
					selectionStart = editText.getSelectionStart();
					selectionEnd = editText.getSelectionEnd();
					if (s.length() > 50) {
						s.delete(selectionStart - 1, selectionEnd);
						int tempSelection = selectionEnd;
						editText.setText(s);
						editText.setSelection(tempSelection);
					}
				} else {
					selectionStart = editText.getSelectionStart();
					selectionEnd = editText.getSelectionEnd();
					if (s.length() > passwordNum) {
						s.delete(selectionStart - 1, selectionEnd);
						int tempSelection = selectionEnd;
						editText.setText(s);
						editText.setSelection(tempSelection);
					}
				}
			}
		});
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editText.requestFocus();
				editText.setText("");
			}
		});
	}

	/**
	 * Toggles two icons instead of one: text present shows imageView1 and hides imageView2, and
	 * empty text does the reverse. Only imageView1 clears the field.
	 */
	public static void addlistener2ForEditText(final EditText editText,
			final ImageView imageView1, final ImageView imageView2,
			final int num) {
		editText.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;
			private int passwordNum = num;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					imageView2.setVisibility(View.GONE);
					imageView1.setVisibility(View.VISIBLE);
				} else {
					imageView2.setVisibility(View.VISIBLE);
					imageView1.setVisibility(View.GONE);
				}
				selectionStart = editText.getSelectionStart();
				selectionEnd = editText.getSelectionEnd();

				// Requiring a cursor position of at least 1 keeps delete(selectionStart - 1, …)
				// from getting a negative index.
				if (selectionStart >= 1) {
					editText.setSelection(selectionEnd);
					if (temp.length() > passwordNum) {
						s.delete(selectionStart - 1, selectionEnd);
						int tempSelection = selectionEnd;
						editText.setText(s);
						editText.setSelection(tempSelection);
					}
				}
			}
		});
		imageView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editText.requestFocus();
				editText.setText("");
			}
		});
	}

	/**
	 * Rewrites characters by number. 12288 becomes 32, and values from 65281 to 65374 drop by
	 * 65248, so 65281 becomes 33 and 65374 becomes 126. Other characters pass through unchanged.
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

	/**
	 * Needs exactly 11 digits whose first two are 13, 14, 15, 17 or 18; an 11-digit string
	 * starting 16 fails, and so does a 10-digit one.
	 */
	public static boolean isPhoneStyle(String str) {
		boolean msg = false;
		if (TextUtils.isDigitsOnly(str) && str.length() == 11) {
			String temp = str.substring(0, 2);
			if (temp.equals("13") || temp.equals("14") || temp.equals("15")
					|| temp.equals("17") || temp.equals("18")) {
				msg = true;
			}
		}
		return msg;
	}

	/**
	 * Returns true at the first network in CONNECTED state. The toast appears only when none is
	 * connected and displayToast is set, and a null context returns false with no toast.
	 */
	public static boolean isNetworkAvailable(Context context,
			boolean displayToast) {
		boolean available = false;
		if (context != null) {
			ConnectivityManager connectMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectMgr != null) {
				NetworkInfo[] infos = connectMgr.getAllNetworkInfo();
				if (infos != null) {
					for (int i = 0; i < infos.length; i++) {
						if (infos[i].getState() == android.net.NetworkInfo.State.CONNECTED) {
							available = true;
							return available;
						}
					}
				}
			}
			if (displayToast) {
				Toast.makeText(context, "没有网络", Toast.LENGTH_SHORT).show();
			}
		}
		return available;
	}

	/**
	 * Values returned by getNetworkType: mobile gives 0, Wi-Fi gives 1, and anything else gives
	 * -99.
	 */
	public static final int NETWORK_TYPE_UNKNOWN = -99;
	public static final int NETWORK_TYPE_WIFI = 1;
	public static final int NETWORK_TYPE_WAP = 0;

	/**
	 * Returns NETWORK_TYPE_UNKNOWN when nothing is connected, when there is no active network, or
	 * when the active network is neither mobile nor Wi-Fi.
	 */
	public static int getNetworkType(Context mContext) {
		int netType = NETWORK_TYPE_UNKNOWN;
		NetworkInfo networkInfo;
		if (isNetworkAvailable(mContext, false)) {
			ConnectivityManager connectMgr = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectMgr == null) {
				return netType;
			}
			networkInfo = connectMgr.getActiveNetworkInfo();
			if (networkInfo == null) {
				return netType;
			}

			if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				netType = NETWORK_TYPE_WAP;
			} else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				netType = NETWORK_TYPE_WIFI;
			}
		}
		return netType;
	}

	/**
	 * Reads the value as epoch milliseconds in the device's default time zone.
	 */
	public static Calendar getStrTime(long cc_time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(cc_time);
		return cal;
	}

	/**
	 * Matches 1, then 3, 5 or 8, then nine digits, for 11 characters in all; unlike isPhoneStyle
	 * it rejects numbers starting 14 or 17.
	 */
	public static boolean isMobileNO(String mobiles) {
		String telRegex = "[1][358]\\d{9}";// "[1]"代表第1位为数字1，"[358]"代表第二位可以为3、5、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.matches(telRegex);
	}

}
