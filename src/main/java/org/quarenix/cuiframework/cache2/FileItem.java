/*
 * Cache item for a file on disk, with a factory that picks a subclass from the file's extension
 * through the MIME map. Equality compares lower-cased absolute paths after the hash and CacheItem
 * state.
 */
package org.quarenix.cuiframework.cache2;

import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;

public class FileItem extends CacheItem
{
	private File file;
	private String lowerPath;
	private ItemInfo info;

	public FileItem()
	{
		super(0);
	}
	
	protected FileItem(File file)
	{
		super(file.hashCode());
		this.file = file;
	}

	public static FileItem createFor(File file, MimeTypeMap mimeTypeMap)
	{
		FileItem result = null;
		String fileName = file.getName();
		String ext = null;
		// Only the text after the last dot counts as the extension: "a.tar.gz" gives "gz", and a
		// name with no dot gives none.
		int dotIndex = fileName.lastIndexOf(".");
		if (dotIndex != -1)
			ext = fileName.substring(dotIndex+1);
		if (ext != null)
		{
			String mimeType = mimeTypeMap.getMimeTypeFromExtension(ext);
			if (mimeType != null)
			{
				// Any MIME type containing "image", such as image/png, yields an ImageFileItem.
				if (mimeType.contains("image"))
					result = new ImageFileItem(file);
				else
					Log.d(FileItem.class.getName(), "unknown mimetype '"+mimeType+"'");
			}
			else
				Log.d(FileItem.class.getName(), "Unable to get mimetype for '"+file.getAbsolutePath()+"'");
		}
		// Every other case falls back to a plain FileItem, so the method never returns null.
		if (result == null)
		{
			result = new FileItem(file);
			Log.d(FileItem.class.getName(), "Extension null for '"+file.getAbsolutePath()+fileName+"'");
		}
		return result;
	}
	
	private final String getLowerPath()
	{
		if (lowerPath == null)
			lowerPath = file.getAbsolutePath().toLowerCase();
		return lowerPath;
	}

	public File getFile()
	{
		return file;
	}

	@Override
	protected ItemInfo createInfo()
	{
		if (info == null && file.exists())
			info = new ItemInfo("file"+file.getParentFile(), file.getName());
		return info;
	}

	@Override
	public boolean equals(Object o)
	{
		return hash == o.hashCode()
			&& o instanceof FileItem
			&& isSameState(((FileItem)o))
			&& ((FileItem)o).getLowerPath().equals(getLowerPath());
	}
}
