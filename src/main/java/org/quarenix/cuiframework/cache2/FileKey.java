/*
 * Cache key naming a file by path; it builds items through FileItem.createFor and tells registered
 * listeners when the path changes.
 */
package org.quarenix.cuiframework.cache2;

import android.webkit.MimeTypeMap;

import java.io.File;

public class FileKey extends CacheKey
{
	private String filename;

	public FileKey(String filename)
	{
		super(filename.hashCode());
		this.filename = filename;
	}
	
	@Override
	public CacheItem createItem(MimeTypeMap mimeTypeMap)
	{
		return FileItem.createFor(new File(filename), mimeTypeMap);
	}
	
	public final void setFilename(String filename)
	{
		this.filename = filename;
		// Listeners are told after the new name is stored, so they see the updated value.
		notifyListeners();
	}
	
	

	@Override
	protected CacheKey createCopy()
	{
		return new FileKey(filename); 
	}

	public final String getFilename()
	{
		return filename;
	}

	@Override
	public boolean equals(Object o)
	{
		return hash == o.hashCode()
			&& o instanceof FileKey
			&& isSameState( ((FileKey)o) )
			&& ((FileKey)o).filename.equalsIgnoreCase(filename);
	}

	@Override
	public String toString()
	{
		return "CuiFileData[mFilename="+filename+"]";
	}
}
