package com.lornerio.workoutpal;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

/**
 * An AlertDialog.Builder whose body is a layout of the caller's; its setters keep the type so
 * that calls chain.
 */
public class QustomDialogBuilder extends AlertDialog.Builder {
	private View mCustomView;

	public QustomDialogBuilder(Context context) {
		super(context);
	}

	@Override
	public QustomDialogBuilder setTitle(CharSequence title) {
		super.setTitle(title);
		return this;
	}

	/**
	 * Inflates with no parent, then sets the result as the dialog body. getView returns null until
	 * this is called.
	 */
	public QustomDialogBuilder setCustomView(int resId, Context context) {
		mCustomView = View.inflate(context, resId, null);
		setView(mCustomView);
		return this;
	}

	public View getView() {
		return mCustomView;
	}
}
