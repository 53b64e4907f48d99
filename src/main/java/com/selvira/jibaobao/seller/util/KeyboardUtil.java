/*
 * Drives a numeric password pad. The KeyboardView from the activity's layout, loaded with the
 * symbols_num keyboard, feeds onKey, which keeps typed digits in input and marks the matching
 * child TextView of layout with a dot. The number of children in layout sets the password length,
 * and the listener fires when the input reaches it. showKeyboard and hideKeyboard only toggle
 * visibility, and input is never cleared here, so after a full entry only the delete key changes
 * it.
 */
package com.selvira.jibaobao.seller.util;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvira.jibaobao.seller.R;

/**
 * 数字密码键盘：每按一个数字填入下一个密码框（显示为圆点），删除键清除最后一位，
 * 所有框填满后把输入的数字交给InputFinishListener
 */
public class KeyboardUtil {

	public interface InputFinishListener {
		void inputHasOver(String content);
	}

	private KeyboardView keyboardView;
	private LinearLayout layout;
	private InputFinishListener listener;
	private StringBuilder input = new StringBuilder();

	public KeyboardUtil(Activity activity, Context context, LinearLayout layout,
			InputFinishListener listener) {
		this.layout = layout;
		this.listener = listener;
		// The activity's layout must contain a KeyboardView with id keyboard_view, and every child
		// of layout must be a TextView.
		keyboardView = (KeyboardView) activity.findViewById(R.id.keyboard_view);
		keyboardView.setKeyboard(new Keyboard(context, R.xml.symbols_num));
		keyboardView.setPreviewEnabled(false);
		keyboardView.setOnKeyboardActionListener(actionListener);
	}

	public void showKeyboard() {
		keyboardView.setVisibility(View.VISIBLE);
	}

	public void hideKeyboard() {
		keyboardView.setVisibility(View.GONE);
	}

	private KeyboardView.OnKeyboardActionListener actionListener = new KeyboardView.OnKeyboardActionListener() {

		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			// The length before the change is also the index of the box to update. For example,
			// with two digits typed, the next digit fills child 2 and delete clears child 1.
			int length = input.length();
			if (primaryCode == Keyboard.KEYCODE_DELETE) {
				if (length > 0) {
					input.deleteCharAt(length - 1);
					((TextView) layout.getChildAt(length - 1)).setText("");
				}
			} else if (primaryCode >= '0' && primaryCode <= '9'
					&& length < layout.getChildCount()) {
				// Non-digit key codes and digits typed after every box is full are ignored.
				input.append((char) primaryCode);
				((TextView) layout.getChildAt(length)).setText("●");
				// Fires each time a digit fills the last box; deleting and retyping calls the
				// listener again. With four boxes, the fourth digit triggers it.
				if (input.length() == layout.getChildCount()) {
					listener.inputHasOver(input.toString());
				}
			}
		}

		@Override
		public void onPress(int primaryCode) {
		}

		@Override
		public void onRelease(int primaryCode) {
		}

		@Override
		public void onText(CharSequence text) {
		}

		@Override
		public void swipeLeft() {
		}

		@Override
		public void swipeRight() {
		}

		@Override
		public void swipeDown() {
		}

		@Override
		public void swipeUp() {
		}
	};
}
