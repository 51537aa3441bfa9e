/*
 * Displays remote images in ImageViews through the Universal Image Loader singleton, which the
 * constructor configures before any load call can run. Each load method rebuilds the shared
 * options field and hands it, with the URL and target view, to the asynchronous displayImage call,
 * so each call's options replace those of the previous call. Several loads add a listener whose
 * completion step reshapes the decoded bitmap with Reflect3DImage.skewImage, and one also builds a
 * reflection with ImageReflect for a second view. The loadsmallImage and loadImage paths keep the
 * library's own display result and also cache on disk.
 */
package com.ralmeto.ott.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.ralmeto.ott.effect.ImageReflect;
import com.ralmeto.ott.effect.Reflect3DImage;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class Downloadpictures {

	
	/**
	 * Same object as ImageLoader.getInstance(), taken after init so every load uses the
	 * configuration built in the constructor.
	 */
	private ImageLoader imageLoader;
	/**
	 * Rebuilt by every load method just before its displayImage call, so it only ever holds the
	 * most recent call's settings.
	 */
	private DisplayImageOptions options; 
	View viewin = null;
	
	public Downloadpictures(Context context) {
		// Background loads run at priority 3 (normal 5 minus 2), one size per image is kept in a
		// 12 MB LRU memory cache, and the disk cache is capped at 32 MB and 100 files named by the
		// MD5 of the URL, with tasks served first in, first out.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(12 * 1024 * 1024))
				.memoryCacheSize(12 * 1024 * 1024)
				.discCacheSize(32 * 1024 * 1024).discCacheFileCount(100)
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.writeDebugLogs()
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
		imageLoader = ImageLoader.getInstance();
	}
	
	/**
	 * Caches in memory only, then replaces the shown bitmap with a skewed copy built with the
	 * fixed arguments 260, 366 and 50; a radius of 0 in RoundedBitmapDisplayer leaves the corners
	 * square.
	 */
	public void loadAvatarImage(String url,
			final ImageView avatarImageView,final int roundPixels) {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(null)
				.showImageForEmptyUri(null)
				.showImageOnFail(null)
				.cacheInMemory(true).cacheOnDisc(false).considerExifParams(false)
				.displayer(new RoundedBitmapDisplayer(0)).build();
		imageLoader.displayImage(url, avatarImageView, options,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						
					}

					// Runs after decoding, so the skewed bitmap overwrites whatever the displayer
					// has already put into the view.
					@Override
					public void onLoadingComplete(String imageUri,
							View view, Bitmap loadedImage) {
						avatarImageView.setImageBitmap(Reflect3DImage.skewImage(loadedImage,260,366,50));
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
				});
	}
	
	
	/**
	 * Same as loadAvatarImage, except that the caller chooses whether the decoded bitmap is kept
	 * in memory.
	 */
	public void loadAvatarImageRangle(String url,
			final ImageView avatarImageView,final int roundPixels,boolean cacheinmem) {
		options = new DisplayImageOptions.Builder().showImageOnLoading(null)
				.showImageForEmptyUri(null) 
				.showImageOnFail(null)
				.cacheInMemory(cacheinmem).cacheOnDisc(false).considerExifParams(false)
				.displayer(new RoundedBitmapDisplayer(0)).build();
		imageLoader.displayImage(url, avatarImageView, options,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						
					}

					@Override
					public void onLoadingComplete(String imageUri,
							View view, Bitmap loadedImage) {
						avatarImageView.setImageBitmap(Reflect3DImage.skewImage(loadedImage,260,366,50));
						
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
				});
	}
	
	
	/**
	 * Skews the loaded bitmap to the view's current width and a height of 1000, then cuts a
	 * reflection with argument 50 and shows it in reflectview; memory caching is the caller's
	 * choice.
	 */
	public void loadTescoImage(String url, final ImageView avatarImageView,final int roundPixels,boolean cacheinmem,final ImageView reflectview ) {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(null) 
				.showImageForEmptyUri(null) 
				.showImageOnFail(null) 
				.cacheInMemory(cacheinmem)
				.cacheOnDisc(false)
				.considerExifParams(false)
				.displayer(new RoundedBitmapDisplayer(0))
				.build();
		imageLoader.displayImage(url, avatarImageView, options,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						
					}

					@Override
					public void onLoadingComplete(String imageUri,
							View view, Bitmap loadedImage) {
						// the reflection goes to the separate reflect view, the source view is left untouched
						Bitmap skewed = Reflect3DImage.skewImage(loadedImage,view.getWidth(),1000,50,0);
						Bitmap reflected = ImageReflect.createCutReflectedImageTesco(skewed, 50);
						reflectview.setImageBitmap(reflected);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
				});
	}
	
	
	/**
	 * Shows the image with corners rounded by roundPixels, cached in memory and on disk and
	 * honouring EXIF orientation; no listener is attached.
	 */
	public void loadsmallImage(String url, final ImageView avatarImageView,int roundPixels) {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(null)
				.showImageForEmptyUri(null)
				.showImageOnFail(null)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(roundPixels))
				.build();
		imageLoader.displayImage(url, avatarImageView, options, null);
	}
	
	
	/**
	 * Same settings as the overload above, with the caller's listener receiving the load events.
	 */
	public void loadsmallImage(String url, final ImageView avatarImageView,int roundPixels, ImageLoadingListener listener) {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(null)
				.showImageForEmptyUri(null)
				.showImageOnFail(null)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(roundPixels))
				.build();
		imageLoader.displayImage(url, avatarImageView, options,listener);
	}
	
	
	/**
	 * Variant of loadAvatarImageRangle that skews with 350 and 164 and passes rotate as the extra
	 * skewImage argument.
	 */
	public void loadAvatarImageRangle(String url,
			final ImageView avatarImageView,final int roundPixels,boolean cacheinmem,final int rotate) {
		options = new DisplayImageOptions.Builder().showImageOnLoading(null)
				.showImageForEmptyUri(null) 
				.showImageOnFail(null)
				.cacheInMemory(cacheinmem).cacheOnDisc(false).considerExifParams(false)
				.displayer(new RoundedBitmapDisplayer(0)).build();
		imageLoader.displayImage(url, avatarImageView, options,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						
					}

					@Override
					public void onLoadingComplete(String imageUri,
							View view, Bitmap loadedImage) {
						avatarImageView.setImageBitmap(Reflect3DImage.skewImage(loadedImage,350,164,50,rotate));
						
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
				});
	}
	
	
//-----------------------------------------------------------------------------------
//common for loading image use.
//loadingImageRes, emptyUriImageRes and failImageRes are drawable resource ids
	public void loadImage(String url, final ImageView avatarImageView,int roundPixels, int loadingImageRes,int emptyUriImageRes,int failImageRes) {
		// The later showImageOn calls replace the null placeholders set first, so the three
		// resource ids are what the view shows while loading, for an empty URI and on failure.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(null) 
				.showImageForEmptyUri(null) 
				.showImageOnFail(null) 
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.showImageOnLoading(loadingImageRes) // resid in drawable
				.showImageForEmptyUri(emptyUriImageRes) // resid in drawable
				.showImageOnFail(failImageRes) // resid in drawable
				.displayer(new RoundedBitmapDisplayer(roundPixels))
				.build();
		imageLoader.displayImage(url, avatarImageView, options, null);
	}
	
}
