/*
 * Static helpers that turn image files, MediaStore URIs and drawables into Bitmaps, plus a short
 * fade-in for ImageViews. loadInto picks a scaled decode when the target view has a measured size
 * and otherwise a plain file decode. decodeUri resolves a URI to a file path and then takes the
 * scaled path. Sampled decodes first read only the image bounds to choose inSampleSize. The public
 * decoders catch errors and out-of-memory failures and return null, so callers only ever check for
 * null.
 */
package com.melnodex.child.story.popup;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.melnodex.child.story.App;

import java.io.File;
import java.io.IOException;

public class BitmapLoader {
	/**
	 * An empty path or a null view is allowed. Before layout a view's width and height are 0, so
	 * the image is then decoded at full size through decodeFile.
	 */
	public static Bitmap loadInto(ImageView v, String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		int reqWidth = 0, reqHeight = 0;
		if (v != null) {
			reqWidth = v.getWidth();
			reqHeight = v.getHeight();
		}

		if (reqWidth <= 0 || reqHeight <= 0) {
			return decodeFile(path, false);
		} else {
			return decodePathScaled(path, reqWidth, reqHeight);
		}
	}

	/**
	 * Returns 1 when the image already fits both bounds. Otherwise it divides the shorter side by
	 * its matching bound. Example: 4000x3000 with bounds 400x300 takes the width > height branch
	 * and gives round(3000/300) = 10.
	 */
	private static int calcSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		int stdSampleSize = 1;
		final int height = options.outHeight;
		final int width = options.outWidth;
		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
				stdSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				stdSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}
		return stdSampleSize;
	}

	/**
	 * -1 switches a limit off. With only maxNumOfPixels set the result is ceil(sqrt(w*h/max)).
	 * Example: 1024x1024 with max 16384 gives sqrt(64) = 8. With only minSideLength set it is the
	 * smaller of floor(w/min) and floor(h/min). If that upper bound falls below the pixel bound,
	 * the pixel bound wins.
	 */
	private static int computeTargetSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;

		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
				.sqrt(w * h / maxNumOfPixels)); // 图片总像素大小
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math
				.floor(w / minSideLength), Math.floor(h / minSideLength)); // 图片最小边的长度

		if (upperBound < lowerBound) {
			return lowerBound;
		}

		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}
	/**
	 * Sizes up to 8 are rounded up to a power of two, larger ones up to a multiple of 8. Examples:
	 * 5 gives 8, 13 gives 16, 20 gives 24.
	 */
	public static  int toPowerOfTwo(BitmapFactory.Options options,int minSideLength,int maxNumOfPixels){
		int size = computeTargetSize(options, minSideLength, maxNumOfPixels);
		int roundedSize;
		if (size <= 8) {
			roundedSize = 1;
			while (roundedSize < size) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (size + 7) / 8 * 8;
		}
		return roundedSize;
	}

	/**
	 * Returns null for a missing file and for any Throwable, including the IOException that
	 * decodeFileSafely throws when a decode yields nothing.
	 */
	public static Bitmap decodeFile(String path, boolean forThumbNail) {
		try {
			File f = new File(path);
			if (f != null && f.exists()) {
				try {
					return decodeFileSafely(f, forThumbNail);
				} catch (OutOfMemoryError e) {
					return decodeFileSafely(f, forThumbNail);
				}
			}
		} catch (Throwable e) {
		}
		return null;
	}

	/**
	 * Without forThumbNail the options carry no bounds pass and no sampling, so the image decodes
	 * at full size.
	 */
	private static BitmapFactory.Options buildOptions(String path,
			boolean forThumbNail) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		if (forThumbNail) {
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, o);

			// The sample is capped at 2. A 1024x1024 image would get 8 from toPowerOfTwo but is
			// decoded at half size, 512x512.
			o.inSampleSize = toPowerOfTwo(o, -1 , 16384);
			if (o.inSampleSize > 2) {
				o.inSampleSize = 2;
			}
			o.inJustDecodeBounds = false;
		}
		options(o);
		return o;
	}

	static void options(BitmapFactory.Options opt) {
		opt.inInputShareable = true;
		opt.inPurgeable = true;
	}

	/**
	 * Reads the DATA column of the first row. Any exception, such as a null cursor or an empty
	 * result, goes to the caller; decodeUri catches it. The finally block closes the cursor on
	 * every path.
	 */
	public static String getPathFromUri(Uri uri) {
		String[] proj = {MediaStore.Images.Media.DATA};
		String data = null;
		Cursor cursor = null;
		try {
			cursor = App.getContext().getContentResolver().query(uri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			data = cursor.getString(column_index);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return data;
	}

	/**
	 * Returns null on out-of-memory. It throws IOException when the decoder returns null, which
	 * the callers' catch blocks turn into null.
	 */
	private static Bitmap decodeFileSafely(File f, boolean forThumbNail)
			throws IOException {
		try {
			BitmapFactory.Options o = buildOptions(f.getAbsolutePath(),
					forThumbNail);
			Bitmap b = BitmapFactory.decodeFile(f.getAbsolutePath(), o);
			if (b != null) {
			} else {
				throw new IOException("Image could not be decoded");
			}
			return b;
		} catch (OutOfMemoryError e) {
		}
		return null;
	}

	private static Bitmap decodeFileScaled(File f, int reqWidth, int reqHeight)
			throws IOException {
		try {
			BitmapFactory.Options o = buildScaledOptions(f.getAbsolutePath(),
					reqWidth, reqHeight);
			Bitmap b = BitmapFactory.decodeFile(f.getAbsolutePath(), o);
			if (b != null) {
			} else {
				throw new IOException("Image could not be decoded");
			}
			return b;
		} catch (OutOfMemoryError e) {
		}
		return null;
	}

	/**
	 * A null URI, a failed path lookup or a failed decode all give null.
	 */
	public static Bitmap decodeUri(Uri uri, int reqWidth, int reqHeight) {
		if (uri == null) {
			return null;
		}
		try {
			return decodePathScaled(getPathFromUri(uri), reqWidth, reqHeight);
		} catch (Throwable e) {
		}
		return null;
	}

	public static Bitmap decodePathScaled(String path, int reqWidth, int reqHeight) {
		try {
			File f = new File(path);
			if (f != null && f.exists()) {
				try {
					return decodeFileScaled(f, reqWidth, reqHeight);
				} catch (OutOfMemoryError e) {
				}
			}
		} catch (Throwable e) {
		}
		return null;
	}

	/**
	 * The bounds-only pass fills outWidth and outHeight without allocating pixels. RGB_565 takes 2
	 * bytes per pixel instead of 4, which halves the memory of the final decode.
	 */
	private static BitmapFactory.Options buildScaledOptions(String path,
			int reqWidth, int reqHeight) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		options.inDither = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;

		// Calculate inSampleSize
		options.inSampleSize = calcSampleSize(options, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;

		return options;
	}

	/**
	 * Does nothing when the view already has an animation attached, so repeated calls don't
	 * restart a running fade. The fade goes from 40% to full opacity over 300 ms.
	 */
	public static void fadeIn(ImageView v) {
		if (v == null) {
			return;
		}
		Animation ai = v.getAnimation();
		if (ai != null) {
			return;
		}
		ai = new AlphaAnimation(0.4f, 1.0f);
		ai.setDuration(300);

		v.startAnimation(ai);
	}

	/**
	 * 把Drawable转换成一个Bitmap
	 */
	public static Bitmap drawableToBitmap(Drawable drawable, int width,
			int height) {
		if (drawable == null) {
			return null;
		}

		// A drawable without an intrinsic size reports -1 here, so createBitmap throws; the catch
		// below then makes the method return null.
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();

		// Drawables that aren't fully opaque keep alpha with ARGB_8888, while opaque ones use
		// RGB_565 to save memory.
		Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
				: Bitmap.Config.RGB_565;

		// b is declared outside the try so the finally block can tell whether the scaled result is
		// the same object as the source.
		Bitmap bitmap = null;
		Bitmap b = null;
		try {
			bitmap = Bitmap.createBitmap(w, h, config);
			// 创建对应的bitmap
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, w, h);

			drawable.draw(canvas);
			// 把drawable内容画到画布中
			b = Bitmap.createScaledBitmap(bitmap, width, height, true);
			return b;
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			try {
				// createScaledBitmap may hand back the source bitmap itself
				if (bitmap != null && bitmap != b && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
