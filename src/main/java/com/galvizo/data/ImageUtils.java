/*
 * Loads bitmaps from a path, File or byte array and scales them. Two scaling modes are offered:
 * createScaledBitmap(Bitmap) and its path variant shrink an image to fit a 480 by 800 box and keep
 * its proportions, using isNeedScale and getScaledSize. The overloads taking w and h pass the
 * image to ThumbnailUtils.extractThumbnail, which scales and center-crops it to exactly that size.
 * File decoding goes through decodeAndClose so the stream is closed.
 */
package com.galvizo.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ImageUtils {
   
	private static int PHOTO_JPGSIZE_MAXWIDTH = 480;
    private static int PHOTO_JPGSIZE_MAXHEIGHT = 800;
    
    /**
     * Landscape images (w > h) are limited only by the width and all others by the height. For
     * example, 960x600 gives rate 2.0 and 480x300, and 600x1600 gives rate 2.0 and 300x800. Sizes
     * already inside the limit come back unchanged.
     */
    public static int[] getScaledSize(int w, int h) {
        int newW = w;
        int newH = h;
        
        if (w > h) {
            if (w > PHOTO_JPGSIZE_MAXWIDTH) {
                float rate = (float)((float)w / (float)PHOTO_JPGSIZE_MAXWIDTH);
                newW = (int)((float)w / rate);
                newH = (int)((float)h / rate);
            }
        } else {
            if (h > PHOTO_JPGSIZE_MAXHEIGHT) {
                float rate = (float)((float)h / (float)PHOTO_JPGSIZE_MAXHEIGHT);
                newW = (int)((float)w / rate);
                newH = (int)((float)h / rate);
            }
        }
        
        return new int[] {newW, newH};
    }
    
    public static boolean isNeedScale(int w, int h) {
        return (w > PHOTO_JPGSIZE_MAXWIDTH || h > PHOTO_JPGSIZE_MAXHEIGHT);
    }
    
    public static Bitmap createScaledBitmap(Bitmap src) {
        int w = src.getWidth();
        int h = src.getHeight();
        Bitmap scaledBmp = null;
        // When no scaling is needed, the same Bitmap object is returned rather than a copy.
        if (isNeedScale(w, h)) {
            int[] s = getScaledSize(w, h);
            scaledBmp = ThumbnailUtils.extractThumbnail(src, s[0], s[1]);
        } else {
            scaledBmp = src;
        }
        return scaledBmp;
    }
    
    public static Bitmap createScaledBitmap(String path) {
    	Bitmap bmp = createBitmap(path);
        // Returns null when the file can't be decoded instead of passing null on to the scaler.
        return bmp == null ? null : createScaledBitmap(bmp);
    }
    
    /**
     * The finally block closes the stream even if decoding throws. A close failure is only
     * printed.
     */
    private static Bitmap decodeAndClose(FileInputStream in) {
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    public static Bitmap createBitmap(String path) {
    	Bitmap bmp = null;
    	try {
			// decodeStream returns null for data it can't decode, so the result may be null
			// without any exception.
			bmp = decodeAndClose(new FileInputStream(path));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// If opening the stream fails, a second attempt is made with decodeFile on the same
			// path, which may also return null.
			bmp = BitmapFactory.decodeFile(path);
		}
    	return bmp;
    }
    
    public static Bitmap createScaledBitmap(Bitmap src, int w, int h) {
        Bitmap scaledBmp = null;
        scaledBmp = ThumbnailUtils.extractThumbnail(src, w, h);
        return scaledBmp;
    }
    
    public static Bitmap createScaledBitmap(File f, int w, int h) {
    	Bitmap bmp = null;
    	try {
			bmp = decodeAndClose(new FileInputStream(f));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			bmp = BitmapFactory.decodeFile(f.getAbsolutePath());
		}
        // bmp may be null here if both decode attempts failed.
        return createScaledBitmap(bmp, w, h);
    }
    
    public static Bitmap createScaledBitmap(String path, int w, int h) {
    	Bitmap bmp = null;
    	try {
			bmp = decodeAndClose(new FileInputStream(path));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			bmp = BitmapFactory.decodeFile(path);
		}
        return createScaledBitmap(bmp, w, h);
    }
    
    public static Bitmap createScaledBitmap(byte[] d, int w, int h) {
        // Decodes the whole array, from offset 0 to d.length, before cropping it to w by h.
        Bitmap src = BitmapFactory.decodeByteArray(d, 0, d.length);
        Bitmap scaledBmp = createScaledBitmap(src, w, h);
        return scaledBmp;
    }
   
}
