/*
 * Stand-in for the CWAC LoaderEx library's SQLiteCursorLoader (not served by any registry):
 * a support-library AsyncTaskLoader that runs a raw query on the helper's database on its
 * background thread and hands the cursor to the loader's callbacks.
 */
package com.commonsware.cwac.loaderex.acl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.content.AsyncTaskLoader;

public class SQLiteCursorLoader extends AsyncTaskLoader<Cursor> {
	private final SQLiteOpenHelper db;
	private final String rawQuery;
	private final String[] args;
	private Cursor lastCursor;

	public SQLiteCursorLoader(Context context, SQLiteOpenHelper db, String rawQuery, String[] args) {
		super(context);
		this.db = db;
		this.rawQuery = rawQuery;
		this.args = args;
	}

	@Override
	public Cursor loadInBackground() {
		Cursor cursor = db.getReadableDatabase().rawQuery(rawQuery, args);
		cursor.getCount(); // fills the window here, off the UI thread
		return cursor;
	}

	@Override
	public void deliverResult(Cursor cursor) {
		if (isReset()) {
			if (cursor != null) cursor.close();
			return;
		}
		Cursor old = lastCursor;
		lastCursor = cursor;
		if (isStarted()) super.deliverResult(cursor);
		if (old != null && old != cursor && !old.isClosed()) old.close();
	}

	@Override
	protected void onStartLoading() {
		if (lastCursor != null) deliverResult(lastCursor);
		if (takeContentChanged() || lastCursor == null) forceLoad();
	}

	@Override
	protected void onStopLoading() {
		// A cancelled load's cursor stays open in this stub, while the library's loader closes it
		// in onCanceled.
		cancelLoad();
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		if (lastCursor != null && !lastCursor.isClosed()) lastCursor.close();
		lastCursor = null;
	}
}
