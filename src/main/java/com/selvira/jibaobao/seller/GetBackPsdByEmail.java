/*
 * Confirmation screen shown after choosing email recovery; the back-to-login button and the back
 * arrow both just finish it, and no data is read or sent.
 */
package com.selvira.jibaobao.seller;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class GetBackPsdByEmail extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_password_email_success);
		findViewById(R.id.bt_back_login).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.iv_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

	}
}
