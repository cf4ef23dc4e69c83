/*
 * Builds the Universal Image Loader configuration for the app and holds the shared custom URI
 * schemes. createImageLoaderConfig combines the default display options (memory and disk caching,
 * EXIF orientation) with a disk cache and an AttachmentDownloader. The disk cache is a 50 MB LRU
 * cache in the app cache directory, or an uncapped cache if the LRU one cannot be opened. The four
 * scheme objects are read by AttachmentDownloader to recognise and crop URIs, so URIs built with
 * wrap on them resolve through that downloader.
 */
package com.welvodex.incrowd.android.framework.imageloader;

import android.content.Context;

import com.welvodex.android.cdac.utils.DLog;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;

/**
 * Provides image specifying helpers for Incrowd attachments and/or thumbnails and creates desired UniversalImageLoader config. Disc cache folder is
 * `getCacheDirectory(context)` and sets max cache size to [DEFAULT_CACHE_SIZE].
 */
public class ImageLoaderFactory {

  /**
   * Log tag shared with AttachmentDownloader.
   */
  protected static final String TAG = "CDICImageLoader";

  /**
   * Maximum size of storage used for temporary caching of downloaded images
   */
  protected static final long DEFAULT_CACHE_SIZE = 50 * 1024 * 1024; // 50mb

  /**
   * Single instances used both to build URIs elsewhere and to parse them in AttachmentDownloader;
   * the scheme names must match on both sides.
   */
  public static IncrowdScheme THUMBNAIL = new IncrowdScheme("thumbnail");
  public static IncrowdScheme ATTACHMENT = new IncrowdScheme("attachment");
  public static IncrowdScheme MENU_GRAPHIC = new IncrowdScheme("menu_graphic");
  public static IncrowdScheme WHITELABEL_FILE = new IncrowdScheme("whitelabel_file");

  /**
   * Returns the builder rather than built options so callers can add per-view settings first; ctx
   * is not used.
   */
  public static DisplayImageOptions.Builder createDisplayImageOptions(Context ctx) {
    DisplayImageOptions.Builder dob = new DisplayImageOptions.Builder();
    dob.cacheInMemory(true)
       .considerExifParams(true)
       .cacheOnDisk(true);

    return dob;
  }

  public static ImageLoaderConfiguration.Builder createImageLoaderConfig(Context ctx) {
    DisplayImageOptions doptions = createDisplayImageOptions(ctx).build();

    // The second argument false means the internal app cache directory is used rather than
    // external storage.
    File cacheDir = StorageUtils.getCacheDirectory(ctx.getApplicationContext(), false);
    DiskCache disk = null;
      HashCodeFileNameGenerator gen = new HashCodeFileNameGenerator();

      // LruDiskCache limited to DEFAULT_CACHE_SIZE bytes; the trailing 0 places no limit on file
      // count. Cached files are named by URI hash code.
      try {
        // try LruDiskCache
        disk = new LruDiskCache(cacheDir, null, gen, DEFAULT_CACHE_SIZE, 0);
      } catch (IOException e) {
        // UnlimitedDiskCache in the same directory keeps images working but has no size cap.
        DLog.e(ImageLoaderFactory.TAG, "ImageLoaderFactory.createImageLoaderConfig() LruDiskCache failed -> UnlimitedDiskCache", e);
        // use UnlimitedDiskCache instead
        disk = new UnlimitedDiskCache(cacheDir, null, gen);
      }

    ImageLoaderConfiguration.Builder b = new ImageLoaderConfiguration.Builder(ctx);
    // Only one decoded size per URI is kept in memory, which trades re-decoding for lower memory
    // use.
    b.denyCacheImageMultipleSizesInMemory()
            .diskCache(disk)
            .imageDownloader(new AttachmentDownloader(ctx))
            .defaultDisplayImageOptions(doptions);

    return b;
  }
}
