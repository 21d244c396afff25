package org.quarenix.cuiframework.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.quarenix.cuiframework.cache2.CacheKey;
import org.quarenix.cuiframework.cache2.FileKey;
import org.quarenix.cuiframework.cache2.StringKey;

/**
 * The pictures of a media store collection, newest first. Each item answers "date" (the day it
 * was taken), "image" (its file) and "image_reflected" (its file, drawn with a reflection).
 */
public final class MediaModel extends DrawParams
{
	public static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

	/**
	 * Order matters: load reads the path at 0, the taken date at 1 and the modified time at 2.
	 */
	private static final String[] COLUMNS = { MediaStore.Images.Media.DATA,
			MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DATE_MODIFIED };

	private final ContentResolver resolver;
	private final Uri source;
	private ArrayList<Entry> entries;

	public MediaModel(ContentResolver resolver, Uri source)
	{
		this.resolver = resolver;
		this.source = source;
	}

	/**
	 * Reads the collection; size and getItem read it on first use when nobody called this.
	 */
	public synchronized void load()
	{
		ArrayList<Entry> list = new ArrayList<Entry>();
		// A null cursor leaves the list empty rather than failing.
		Cursor cursor = resolver.query(source, COLUMNS, null, null, null);
		if (cursor != null)
		{
			try
			{
				while (cursor.moveToNext())
				{
					String path = cursor.getString(0);
					if (path == null)
						continue;
					// Pictures without a taken date fall back to their file's time, in seconds.
					long time = cursor.isNull(1) ? cursor.getLong(2) * 1000 : cursor.getLong(1);
					list.add(new Entry(path, time));
				}
			}
			finally
			{
				cursor.close();
			}
		}
		// Sorted here, not by the query, so every model of the same store lists the same order.
		Collections.sort(list, new Comparator<Entry>()
		{
			@Override
			public int compare(Entry a, Entry b)
			{
				// Descending time puts the newest first; equal times fall back to ascending path,
				// e.g. a.jpg before b.jpg.
				int byTime = Long.compare(b.time, a.time);
				return byTime != 0 ? byTime : a.path.compareTo(b.path);
			}
		});
		// Published only when fully sorted.
		entries = list;
	}

	private synchronized ArrayList<Entry> entries()
	{
		if (entries == null)
			load();
		return entries;
	}

	@Override
	public int size()
	{
		return entries().size();
	}

	@Override
	public DynamicTypedData getItem(int index)
	{
		return entries().get(index);
	}

	@Override
	public void onPause(Context context)
	{
		// The collection is read into memory, so there is no cursor to deactivate.
	}

	@Override
	public void onResume(Context context)
	{
	}

	@Override
	protected synchronized void onRelease(Context context)
	{
		// An empty list, not null, so size returns 0 afterwards and entries() does not reload.
		entries = new ArrayList<Entry>();
	}

	private static final class Entry extends DynamicTypedData
	{
		private final String path;
		private final long time;
		private final StringKey date;
		private final FileKey image;
		private final FileKey reflected;

		Entry(String path, long time)
		{
			this.path = path;
			this.time = time;
			// Formatted once, in the default locale and time zone at construction.
			date = new StringKey(DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(time)));
			image = new FileKey(path);
			// A separate key, so marking it reflected leaves image unreflected.
			reflected = new FileKey(path);
			reflected.setReflected(true);
		}

		@Override
		public CacheKey get(String name)
		{
			if (name.equals("date"))
				return date;
			if (name.equals("image"))
				return image;
			if (name.equals("image_reflected"))
				return reflected;
			return null;
		}
	}
}
