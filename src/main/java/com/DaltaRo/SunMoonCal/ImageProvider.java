/*
 * Maps app files to content URIs and back, so other apps can read them. uriFor builds a URI from a
 * file's folder name and file name. fileOf turns such a URI back into a file, and both openFile
 * and query go through it. Writes are not supported: insert, delete and update do nothing.
 */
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
 * Serves the files that the app shares or opens elsewhere (screenshots, exports) read-only, as
 * content://com.DaltaRo.SunMoonCal.images/<app folder>/<file name>, so the receiving app gets a
 * content URI instead of a file:// one.
 */
public final class ImageProvider extends ContentProvider {

	static final String AUTHORITY = "com.DaltaRo.SunMoonCal.images";

	public static Uri uriFor(String path) {
		File file = new File(path);
		return Uri.parse("content://" + AUTHORITY + "/" + Uri.encode(file.getParentFile().getName()) + "/" + Uri.encode(file.getName()));
	}

	private File fileOf(Uri uri) throws FileNotFoundException {

		java.util.List<String> segments = uri.getPathSegments();
		// The path must be exactly a folder and a file name. A segment containing ".." is rejected
		// as not found.
		if (segments.size() != 2 || segments.get(0).contains("..") || segments.get(1).contains("..")) throw new FileNotFoundException(String.valueOf(uri));

		File file = new File(AppUtils.getFolder(getContext(), segments.get(0)), segments.get(1));
		// A missing file or a directory throws here. openFile passes the exception on; query
		// catches it.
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
	public String getType(Uri uri) {
		String name = String.valueOf(uri.getLastPathSegment());
		// The type comes from the name alone, and anything else counts as text/html. A URI with no
		// path gives the string "null", so it also counts as text/html.
		return name.endsWith(".pdf") ? "application/pdf" : name.endsWith(".png") ? "image/png" : "text/html";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

		MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
		// For an unknown file the cursor stays empty instead of raising an error.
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
