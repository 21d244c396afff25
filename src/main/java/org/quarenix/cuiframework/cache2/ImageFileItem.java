/*
 * Marker subtype of FileItem that createFor picks for image files.
 */
package org.quarenix.cuiframework.cache2;

import java.io.File;

public class ImageFileItem extends FileItem
{

	public ImageFileItem()
	{
		super();
	}
	
	public ImageFileItem(File file)
	{
		super(file);
	}

}
