package com.zaldefen.livewall.client.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.os.Handler;

import com.zaldefen.livewall.R;
import com.zaldefen.livewall.client.WallApplication;
import com.zaldefen.livewall.client.dialogs.ImageAdapter;
import com.zaldefen.livewall.client.storage.FileStore;
import com.zaldefen.livewall.client.storage.ImageStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Callable;

public class ImageUtil {
	
	/**
	 * Reads only the image header, so no pixel memory is allocated. If the file cannot be decoded,
	 * the returned size is -1 x -1 rather than an exception.
	 */
	public static Rect getUnloadedImageSize(String path, boolean inAssets) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		if (inAssets) {
			InputStream in = WallApplication.getAppContext().getAssets().open(path);
			try {
				BitmapFactory.decodeStream(in, null, options);
			}finally {
				in.close();
			}
		}else {
			BitmapFactory.decodeFile(path, options);
		}
		return new Rect(0, 0, options.outWidth, options.outHeight);
	}
	
	/**
	 * Reports the size a full decode of the resource would produce, not the size of the file
	 * itself.
	 */
	public static Rect getUnloadedImageSize(int drawable) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(WallApplication.getAppContext().getResources(), drawable, options);

		// Apply the density scaling that a full decode of the resource would apply.
		if (options.inDensity != options.inTargetDensity) {
	        // For example, a 100x50 image in a 160 dpi folder decoded at 320 dpi gives a scale of
	        // 2.0 and a size of 200x100.
	        double adjScale = (double)options.inTargetDensity / options.inDensity;
	        options.outWidth = (int)(adjScale * options.outWidth );
	        options.outHeight = (int)(adjScale * options.outHeight);
	    }
		
		return new Rect(0, 0, options.outWidth, options.outHeight);
	}
	
	
	/** Return thumbnail bounds (taken from the wallpaper_thumbnail drawable), computed once and cached. **/
	private static Rect thumbDims;
	/**
	 * The cached Rect is handed out as is, so callers must not modify it.
	 */
	public static Rect getThumbDimensions() throws IOException {
		if (thumbDims == null) {
			thumbDims = getUnloadedImageSize(R.drawable.wallpaper_thumbnail);
		}
		return thumbDims;
	}
	
	/**
	 * Load an image downsampled to roughly 500x500, rotating it by 90 degrees if its EXIF orientation asks for it.
	 */
	public static Bitmap loadLargeImage(String path, boolean inAssets) throws IOException {
		Rect dims = getUnloadedImageSize(path, inAssets);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = calculateInSampleSize(dims, 500, 500);
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		
		if (inAssets) {
			InputStream in = WallApplication.getAppContext().getAssets().open(path);
			try {
				return BitmapFactory.decodeStream(in, null, options);
			}finally {
				in.close();
			}
		}else {
			// Fix orientation
			ExifInterface ei = new ExifInterface(path);
			int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			
			// Only ORIENTATION_ROTATE_90 is applied. Every other EXIF orientation is returned as
			// decoded.
			Bitmap bmapImg = BitmapFactory.decodeFile(path, options);
			
		    switch(orientation) {
			    case ExifInterface.ORIENTATION_ROTATE_90:
			    	Matrix matrix = new Matrix();
			    	matrix.postRotate(90);
			    	// The rotated copy swaps width and height. The filter flag smooths the
			    	// resampling.
			    	bmapImg = Bitmap.createBitmap(bmapImg, 0, 0, bmapImg.getWidth(), bmapImg.getHeight(), matrix, true);
			    	break;
			    case ExifInterface.ORIENTATION_NORMAL:
			    default:
			        break;
		    }
		    return bmapImg;
		}
	}
	
	/**
	 * ctx, if given, receives the original image size before any downsampling. Its inExactSize
	 * flag decides whether the result is also scaled to fit bounds.
	 */
	public static Bitmap loadBoundImage(String path, boolean inAssets, Rect bounds, ImageLoadingContext ctx) throws IOException {
		Rect dims = getUnloadedImageSize(path, inAssets);
		if (ctx != null) {
			ctx.outWidth = dims.width();
			ctx.outHeight = dims.height();
		}
		
		int inSampleSize = calculateInSampleSize(dims, bounds.width(), bounds.height());
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = inSampleSize;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// The wall draws into and flood-fills the background it loads here.
		options.inMutable = true;
		
		if (inAssets) {
			InputStream in = WallApplication.getAppContext().getAssets().open(path);
			try {
				return rescaleBitmapIfNeeded(BitmapFactory.decodeStream(in, null, options), dims, bounds, inSampleSize, ctx!=null && ctx.inExactSize);
			}finally {
				in.close();
			}
		}else {
			// Fix orientation
			ExifInterface ei = new ExifInterface(path);
			int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			
			// The orientation is read separately from the decode, because BitmapFactory ignores
			// EXIF rotation.
			Bitmap bmapImg = BitmapFactory.decodeFile(path, options);
			
		    switch(orientation) {
			    case ExifInterface.ORIENTATION_ROTATE_90:
			    	Matrix matrix = new Matrix();
			    	matrix.postRotate(90);
			    	bmapImg = Bitmap.createBitmap(bmapImg, 0, 0, bmapImg.getWidth(), bmapImg.getHeight(), matrix, true);
			    	// the rotated image is fitted with its sides swapped
			    	dims = new Rect(0, 0, dims.height(), dims.width());
			    	break;
			    case ExifInterface.ORIENTATION_NORMAL:
			    default:
			        break;
		    }
		    return rescaleBitmapIfNeeded(bmapImg, dims, bounds, inSampleSize, ctx!=null && ctx.inExactSize);
		}
	}
	
	// Load from file without resizing, rotating by 90 degrees if the EXIF orientation asks for it.
	public static Bitmap loadImage(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		
		// Fix orientation
		ExifInterface ei = new ExifInterface(path);
		int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		
		Bitmap bmapImg = BitmapFactory.decodeFile(path, options);
		
	    switch(orientation) {
		    case ExifInterface.ORIENTATION_ROTATE_90:
		    	Matrix matrix = new Matrix();
		    	matrix.postRotate(90);
		    	bmapImg = Bitmap.createBitmap(bmapImg, 0, 0, bmapImg.getWidth(), bmapImg.getHeight(), matrix, true);
		    	break;
		    case ExifInterface.ORIENTATION_NORMAL:
		    default:
		        break;
	    }
	    return bmapImg;
	}
	
	/**
	 * Only rescales when exact size is requested and the original size differs from bounds. The
	 * old bitmap is recycled only if a new one was made, because createScaledBitmap can return the
	 * same instance.
	 */
	private static Bitmap rescaleBitmapIfNeeded(Bitmap bitmap, Rect orig, Rect bounds, int sampleSize, boolean inExactSize) {
		if (inExactSize && (orig.width() != bounds.width() || orig.height() != bounds.height())) {
			Bitmap old = bitmap; 
			Rect finalImageBounds = fitRectIntoBounds(new Rect(0,0,orig.width(),orig.height()), new Rect(0,0,bounds.width(), bounds.height()));
			bitmap = Bitmap.createScaledBitmap(bitmap, finalImageBounds.width(), finalImageBounds.height(), true);
			if (old != bitmap) {old.recycle();}
		}
		return bitmap;
	}
	
	public static Bitmap loadBoundImage(int drawable, Rect bounds, ImageLoadingContext ctx) throws IOException {
		Rect dims = getUnloadedImageSize(drawable);
		if (ctx != null) {
			ctx.outWidth = dims.width();
			ctx.outHeight = dims.height();
		}
		
		int inSampleSize = calculateInSampleSize(dims, bounds.width(), bounds.height());
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = inSampleSize;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		
		Bitmap bitmap = BitmapFactory.decodeResource(WallApplication.getAppContext().getResources(), drawable, options);
	    return rescaleBitmapIfNeeded(bitmap, dims, bounds, inSampleSize, ctx!=null && ctx.inExactSize);
	}
	
	// Scales rect, keeping its aspect ratio, to the height of bounds if it is at least as tall as wide,
	// otherwise to the width of bounds. The function returns a new rectangle representing the result.
	public static Rect fitRectIntoBounds(Rect rect, Rect bounds) {
		Rect ret = new Rect();
		double heightFactor = rect.height()/(double)rect.width();
		ret.right = (int)(heightFactor >= 1 ? bounds.height()/heightFactor : bounds.width());
		ret.bottom = (int)(heightFactor >= 1 ? bounds.height() : bounds.width()*heightFactor);
		return ret;
	}
	
	/**
	 * Picks the larger of the two floored ratios. For example, 2000x1500 into 500x500 gives ratios
	 * 4 and 3, so the sample size is 4. 900x600 into 500x500 gives 1, so the result can still
	 * exceed the requested size.
	 */
	public static int calculateInSampleSize(Rect dims, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = dims.height();
        final int width = dims.width();
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int heightRatio = (int)Math.floor((float) height / (float) reqHeight);
            int widthRatio = (int)Math.floor((float) width / (float) reqWidth);
            inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }
	
	
	
	/**
	 * Writes a lossless PNG, where the quality value 100 has no effect, to a new temp file.
	 */
	public static File saveUploadImage(long id, Bitmap img) throws IOException {
		File dest = WallApplication.getAppContext().getStorage().getTempStore().createFile("png");
		FileOutputStream out = new FileOutputStream(dest);
		try {
			img.compress(Bitmap.CompressFormat.PNG, 100, out);
		}finally {
			// Runs even when compress throws. An empty output file is removed.
			out.flush();
			out.close();
			if (dest.length() == 0) dest.delete();
		}
		return dest;
	}
	
	public static void saveImage(Bitmap img, File dest) throws IOException {
		// Creates missing parent directories before the stream is opened.
		FileStore.ensureParent(dest);
		FileOutputStream out = new FileOutputStream(dest);
		try {
			img.compress(Bitmap.CompressFormat.PNG, 100, out);
		}finally {
			out.flush();
			out.close();
			if (dest.length() == 0) dest.delete();
		}
	}
	
	/**
	 * Loads the images under parentPath on a background thread, scaled to thumbSize, and adds each one
	 * to the adapter on the calling thread through a handler. Calls callback once all images are loaded.
	 */
	public static void asyncLoadImagesToAdapter(final ImageAdapter imageAdapter,
			final String parentPath, final Rect thumbSize,
			final FileStore imgStore, final Callable callback) 
	{		
		// Bound to the calling thread's Looper, so the calling thread must have one. All adapter
		// updates run on that thread.
		final Handler handler = new Handler();
		Thread imageLoadingThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The folder is listed and read through the adapter's content provider, so asset
				// folders work; a folder that cannot be listed leaves only the callback to run.
				String[] files = null;
				try {
					files = imageAdapter.list(parentPath);
				} catch (IOException e) {
					// nothing to list
				}
				if (files != null) {
					for(String f: files) {
						final String path = parentPath + "/" + f;
						try {
							// The size is read first, so the image is decoded downsampled to thumbSize.
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inJustDecodeBounds = true;
							InputStream in = imageAdapter.getResource(path);
							try {
								BitmapFactory.decodeStream(in, null, options);
							} finally {
								in.close();
							}
							options.inSampleSize = calculateInSampleSize(new Rect(0, 0, options.outWidth, options.outHeight), thumbSize.width(), thumbSize.height());
							options.inJustDecodeBounds = false;
							in = imageAdapter.getResource(path);
							final Bitmap img;
							try {
								img = BitmapFactory.decodeStream(in, null, options);
							} finally {
								in.close();
							}
							if (img == null) {
								continue;
							}
							//Render the loaded image, once done.
							handler.post(new Runnable() {
								@Override
								public void run() {
									imageAdapter.addItem(path, img);
								    imageAdapter.notifyDataSetChanged();
								}
							});
						} catch (IOException e) {
							// Skip images that cannot be read.
						}
					}
				}
				if (callback != null) {
					// Posted after every image post on the same handler, so it runs after all
					// addItem calls.
					handler.post(new Runnable() {
						@Override
						public void run() {
							try {
								callback.call();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			}});
		
		//Start the image loading thread.
		imageLoadingThread.start();
	}
	
	
	/**
	 * The cache key is built from path, width and height exactly as in loadThumbnail. The two must
	 * stay in step or cached thumbnails will never be found.
	 */
	public static void storeThumbnail(String path, Bitmap img, Rect newSize) {
		//Resize image.
		Bitmap cacheImg = Bitmap.createScaledBitmap(img, newSize.width(), newSize.height(), false);
		
		try {
			ImageStore imgStore = WallApplication.getAppContext().getStorage().getImageStore();
			String cachePath = ImageUtil.getFileStorageKey(path, new Object[][]{new Object[]{"w", newSize.width()}, new Object[]{"h", newSize.height()}});

			File imageFile = imgStore.getFileForId(cachePath);
			if (imageFile == null) {
				imageFile = imgStore.createFile(cachePath, ".png");
				FileStore.ensureParent(imageFile);
			}
			FileOutputStream out = new FileOutputStream(imageFile);
			cacheImg.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
		}catch(Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Load a thumbnail from the cache. Returns null if no cached thumbnail was found.
	 */
	public static Bitmap loadThumbnail(String path, Rect bounds) {
		try {
			ImageStore imgStore = WallApplication.getAppContext().getStorage().getImageStore();
			String cachePath = ImageUtil.getFileStorageKey(path, new Object[][]{new Object[]{"w", bounds.width()}, new Object[]{"h", bounds.height()}});

			File imageFile = imgStore.getFileForId(cachePath);
			return imageFile == null ? null : BitmapFactory.decodeFile(imageFile.getAbsolutePath());
		}catch(Exception e) {
			// Turns the checked digest exception into an unchecked one.
			throw new RuntimeException(e);
		}	
	}
	
	
	/**
	 * Calculates an MD5-based storage key from a given path and a set of parameters. The same inputs always
	 * give the same key. Entries without a value are keyed by their index.
	 */
	public static String getFileStorageKey(String path, Object[][] params) throws NoSuchAlgorithmException {
	    // A later entry with the same key replaces an earlier one. For example,
	    // {{"w",100},{"h",50}} gives w=100 and h=50.
	    HashMap<String, String> keyparams = new HashMap<String, String>();		
		for (int i=0; i<params.length; i++) {
			Object[] keyval = params[i];
			String key = keyval.length > 0 ? String.valueOf(keyval[0]) : "";
			// A one-element entry {"x"} at index 2 becomes key "2" with value "x". An empty entry
			// becomes its index with value "".
			String val = keyval.length > 1 ? String.valueOf(keyval[1]) : key;
			key = keyval.length > 1 ? key : String.valueOf(i);
			keyparams.put(key, val);
		}
		return getFileStorageKey(path, keyparams);
	}
	
	public static String getFileStorageKey(String path, Map<String, String> params) throws NoSuchAlgorithmException {
		MessageDigest digester = MessageDigest.getInstance("MD5");
		digester.update(path.getBytes());
		
		if (params != null) {
			// Keys are sorted so that the map's iteration order cannot change the digest. A null
			// value throws NullPointerException.
			for(String key: new TreeSet<String>(params.keySet())) {
				digester.update("(".getBytes());
				digester.update(key.getBytes());
				digester.update("=".getBytes());
				digester.update(params.get(key).getBytes());
				digester.update(")".getBytes());
			}
		}
		byte[] digest = digester.digest();
		
		BigInteger bigInt = new BigInteger(1,digest);
		// Leading zero bytes are dropped, so the key can be shorter than 32 hex digits.
		String hashtext = bigInt.toString(16);
		
		return hashtext;
	}
}
