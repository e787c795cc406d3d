package com.DaltaRo.SunMoonCal;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

import app.sunmoon.AppUtils;

/**
 * Serves the screenshots that Calndr shares (SHARE_IMAGE) read-only, as
 * content://com.DaltaRo.SunMoonCal.images/<file name> from the app's "Temp" folder, so the
 * receiving app gets a content URI instead of a file:// one.
 */
public final class ImageProvider extends ContentProvider {

	static final String AUTHORITY = "com.DaltaRo.SunMoonCal.images";

	static Uri uriFor(String path) { return Uri.parse("content://" + AUTHORITY + "/" + Uri.encode(new File(path).getName())); }

	private File fileOf(Uri uri) throws FileNotFoundException {

		String name = uri.getLastPathSegment();
		if (name == null || name.contains("/") || name.contains("..")) throw new FileNotFoundException(String.valueOf(uri));

		File file = new File(AppUtils.getFolder(getContext(), "Temp"), name);
		if (!file.isFile()) throw new FileNotFoundException(String.valueOf(uri));
		return file;
	}

	@Override
	public boolean onCreate() { return true; }

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) { return "image/png"; }

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

		MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
		try { File file = fileOf(uri); cursor.addRow(new Object[] {file.getName(), file.length()}); }
		catch (FileNotFoundException e) { }
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) { return null; }

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
}
