/*
 * Stores the context it is given and returns null from doInBackground unless a subclass overrides
 * it.
 */
package com.selvira.jibaobao.seller.util;

import android.content.Context;
import android.os.AsyncTask;

public class JBBAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	Context context;

	public JBBAsyncTask(Context context) {
		this.context = context;
	}

	@Override
	protected Result doInBackground(Params... params) {
		return null;
	}

}
