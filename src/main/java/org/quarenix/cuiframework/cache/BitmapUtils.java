/*
 * Static bitmap helpers for the cache: decoding a file only when it exists, choosing a
 * downsampling factor for one of four target boxes, appending a faded mirror image below a bitmap,
 * and writing bitmaps as PNG files. Out-of-memory errors during allocation and any error while
 * decoding become null results instead of exceptions.
 */
package org.quarenix.cuiframework.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {


    /**
     * Builds a bitmap as wide as the source and reflectionHeight times as tall that holds the
     * source upside down, then fades it with an alpha gradient. Returns null if the allocation
     * runs out of memory.
     */
    private static Bitmap createReflection(Bitmap source, float reflectionHeight) {
        Bitmap result = null;

        int w = source.getWidth();
        int h = source.getHeight();

        // Fraction of the source height, truncated: a 100 pixel source with 0.5 gives 50 rows.
        int actualHeight = (int)((float)h * reflectionHeight);

        try {
            result = Bitmap.createBitmap(w, actualHeight, Bitmap.Config.ARGB_8888);
        }
        catch(OutOfMemoryError ex) {
            // Nothing to do, result is null
        }

        if(result != null) {
            Canvas reflectedCanvas = new Canvas(result);

            // Draw the bitmap with an inverse scaling
            reflectedCanvas.save();
            // Flipping the y axis and drawing at y = -h maps the source onto rows 0 to h upside
            // down, so the rows kept show the bottom of the source mirrored.
            reflectedCanvas.scale(1.f, -1.f);
            reflectedCanvas.drawBitmap(source, 0f, -h, null);
            reflectedCanvas.restore();

            // Set up the paint for the shader effect
            Paint paint = new Paint();
            // Alpha runs from opaque at the top to zero at 75% of the reflection height, and CLAMP
            // keeps everything below that point transparent; with DST_IN the rectangle only scales
            // the existing pixels' alpha by the gradient.
            LinearGradient shader = new LinearGradient(0, 0, 0, h * reflectionHeight * .75f, 0xFFFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

            // Cut out the reflection from the destination image with the shader.
            reflectedCanvas.drawRect(0, 0, w, h, paint);
        }

        return result;
    }


    /**
     * Stacks the source, a gap of offset pixels and its reflection into one new bitmap: a 100
     * pixel source with 0.5 and offset 4 gives 154 rows, with the reflection starting at row 104.
     * Returns null if either allocation fails, and the source is not recycled.
     */
    public static Bitmap appendReflection(Bitmap source, float reflectionHeight, int offset) {
        Bitmap result = null;
        Bitmap reflection = createReflection(source, reflectionHeight);

        if(reflection != null) {
            final int height = source.getHeight();

            // Combine them to create our final effect.
            try {
                result = Bitmap.createBitmap(source.getWidth(), height + reflection.getHeight() + offset, Bitmap.Config.ARGB_8888);
            }
            catch (OutOfMemoryError ex) {
                // Nothing to do, result is null
            }

            if(result != null) {
                Canvas resultCanvas = new Canvas(result);

                resultCanvas.drawBitmap(source, 0f, 0f, null);
                resultCanvas.drawBitmap(reflection, 0f, (float)(height) + offset, null);
            }

            // The reflection is no longer needed
            reflection.recycle();
        }

        return result;
    }


    /**
     * Returns null when the path does not exist or decoding throws anything, including
     * OutOfMemoryError.
     */
    public static Bitmap decodeFile(String imagePath) {
        Bitmap result = null;

        try {
            File reader = new File(imagePath);
            if(reader.exists()) {
                result = BitmapFactory.decodeFile(imagePath);
            }
        }
        catch(Throwable e) {
            // Do nothing
        }

        return result;
    }

	/**
	 * Expects outOptions already filled by a bounds-only decode. Size 0 to 3 picks a target
	 * box; any other value falls back to 160x240.
	 */
	public static void setSampleSize(BitmapFactory.Options outOptions, int size) {
		int imageWidth;
		int imageHeight;

		switch(size) {
			case 0:
				imageWidth = 80;
				imageHeight = 120;
				break;

			case 2:
				imageWidth = 320;
				imageHeight = 480;
				break;

			case 3:
				imageWidth = 640;
				imageHeight = 960;
				break;

			default:
			case 1:
				imageWidth = 160;
				imageHeight = 240;
				break;
		}


		if(!outOptions.mCancel) {
			outOptions.inJustDecodeBounds = false;
			// The longer side decides the factor, rounded up: a 1000x600 image with size 1
			// (160x240) gets ceil(1000 / 160) = 7. An image already inside the box keeps whatever
			// inSampleSize the options already carried.
			if(outOptions.outWidth > imageWidth || outOptions.outHeight > imageHeight) {
				if(outOptions.outWidth > outOptions.outHeight) {
					outOptions.inSampleSize = (int)Math.ceil((float)outOptions.outWidth / (float)imageWidth);
				}
				else {
					outOptions.inSampleSize = (int)Math.ceil((float)outOptions.outHeight / (float)imageHeight);
				}
			}
		}
	}

	public static boolean saveAsPng(Bitmap bmp, File absolutePath) {
		// PNG is lossless, so Bitmap.compress ignores the quality value of 0.
		return (compressToFile(bmp, absolutePath, Bitmap.CompressFormat.PNG, 0));
	}
	
    /**
     * Returns true when opening the stream and calling compress throw no IOException; the stream
     * is closed in every case, and a failure while closing does not change the result.
     */
    private static boolean compressToFile(Bitmap bmp, File absolutePath, Bitmap.CompressFormat format, int quality) {
    	boolean result = false;
    	
    	FileOutputStream writer = null;
    	try {
		    writer = new FileOutputStream(absolutePath);
		    bmp.compress(format, quality, writer);
		    
		    result = true;
		}
		catch (IOException e) {
		}
		finally {
		    try {
		    	if(writer != null) {
		    		writer.close();
		    	}
		    }
		    catch (IOException e) {
		    	// Ignore failure here
		    }
		}
    	
    	return (result);
    }

	public static boolean saveToPath(Bitmap captured, String imagePath) {
		return BitmapUtils.saveAsPng(captured, new File(imagePath));
	}
}
