/*
 * Loads images from URLs into ImageViews through Volley, keeping decoded bitmaps in one in-memory
 * LRU cache sized from the device's memory class. One shared instance is created lazily by
 * getInstance, using double-checked locking on the class, or directly by init. Each download
 * method builds a new ImageLoader over the shared RequestQueue and the cache adapter, so the
 * cached bitmaps are shared across calls. Exceptions thrown while starting a request are printed
 * and swallowed.
 */
package com.dorvonor.china.jstx;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.Volley;

/**
 * 图片下载加载类
 */
public class ImageDownLoad {
	
	/**
	 * Volatile so that a thread passing the unlocked null check in getInstance sees a fully
	 * constructed instance.
	 */
	private static volatile ImageDownLoad mInstance;
	 private RequestQueue mQueue;
	
	 private LruCache<String, Bitmap> mLruCache;
	 /**
	  * Cache capacity in bytes, set by init before the constructor receives it.
	  */
	 private static int maxSize;
	 private static Context contxt;

	 /**
	  * Adapter through which Volley's ImageLoader reads and writes mLruCache, keyed by whatever
	  * string ImageLoader passes as the cache key.
	  */
	 private ImageLoader.ImageCache mImageCache = new ImageLoader.ImageCache() {
			private String url;

			@Override
			public void putBitmap(String url, Bitmap bitmap) {

				// 将图片保存到LruCache中
				mLruCache.put(url, bitmap);
			}

			@Override
			public Bitmap getBitmap(String url) {
				// 获取图片缓存对象
				return mLruCache.get(url);
			}
	};
	    
	    private ImageDownLoad(Context context, int maxSize) {
	    	//初始化一个RequestQueue请求队列
	        mQueue = Volley.newRequestQueue(context);
	        // sizeOf counts each bitmap by its bytes, so maxSize limits the bytes that are kept.
	        mLruCache = new LruCache<String, Bitmap>(maxSize) {
	            @Override
	            protected int sizeOf(String key, Bitmap value) {
	                // The size of an entry is its pixel bytes, e.g. a 100x100 ARGB_8888 bitmap has
	                // 400 row bytes, so it counts as 40000.
	                return value.getRowBytes() * value.getHeight();
	            }
	        };
	    }
	    public void remove(){
	    	// Empties the whole cache, so later loads are fetched again through the request queue.
	    	mLruCache.evictAll();
	    }

	    public static void init(Context context) {
	         // The memory class is the per-app heap limit in megabytes.
	         int memClass = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
	         // One eighth of the heap, e.g. a memory class of 64 gives 1024*1024*64/8 = 8388608
	         // bytes.
	         maxSize = 1024 * 1024 * memClass / 8;
	         // Assigned without the lock, so each direct call replaces the instance with a new
	         // queue and an empty cache.
	         mInstance = new ImageDownLoad(context, maxSize);
	    }

	    public static ImageDownLoad getInstance(Context context) {
	        if (null == mInstance){
	            synchronized(ImageDownLoad.class){
	                if (null == mInstance){
	                    init(context);
	                }
	            }
	        }
	        // Runs on every call, even when the instance already existed.
	        contxt = context.getApplicationContext();
	        return mInstance;
	    }
	    
	    
	    
	    public void downLoadImage(final ImageView imageView, final String url)
	    {
	        try
	        {
	        	final String path[] = url.split("\\/");
	            // A new loader per call; only the cache and queue are shared between calls.
	            ImageLoader imageLoader = new ImageLoader(mQueue, mImageCache);
	            ImageListener listener = ImageLoader.getImageListener(imageView, R.drawable.default_img, R.drawable.default_img);
				// A cache hit is delivered at once; on a miss default_img is shown until the
				// response or the error arrives.
				imageLoader.get(url, listener);
	        	 
	        } catch (Exception ex)
	        {
	            ex.printStackTrace();
	        }
	    }
	    
	    /**
	     * When isCheck is true, the bitmap is applied only if the view's tag still matches the
	     * URL, so a view reused for another URL keeps that URL's image; isCheck must be non-null
	     * because it is unboxed inside the callback.
	     */
	    public void downLoadImage(final ImageView imageView, final String url, final Boolean isCheck)
	    {
	        try
	        {
	        	final String path[] = url.split("\\/");
	            ImageLoader imageLoader = new ImageLoader(mQueue, mImageCache);
	             ImageListener listener = new ImageListener() {
					@Override
					public void onResponse(ImageContainer response, boolean isImmediate) {

						// 如果存在该图片，就将其显示到ImageView上
						if (response.getBitmap() != null) {
							if(isCheck){
								// The tag must be set, and its string form must equal the URL
								// given to get, or the loaded bitmap is dropped.
								if(imageView.getTag().toString().equals(response.getRequestUrl())){
									imageView.setImageBitmap(response.getBitmap());
								}
							}else{
							imageView.setImageBitmap(response.getBitmap());
							}
						} else {
							// A null bitmap arrives on an immediate cache miss, so this shows the
							// placeholder while loading.
							imageView.setImageResource(R.drawable.default_img);
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						// 图片加载失败的情况下，显示默认图片
						 imageView.setImageResource(R.drawable.default_img);
					}
				};
				imageLoader.get(url, listener);
	        	 
	        } catch (Exception ex)
	        {
	            ex.printStackTrace();
	        }
	    }

	    public void downLoadImageActivity(final ImageView imageView, final String url)
	    {
	        try
	        {
	        	final String path[] = url.split("\\/");
	            ImageLoader imageLoader = new ImageLoader(mQueue, mImageCache);
	            // Same flow as downLoadImage, with barcode_normal as the loading and error image.
	            ImageListener listener = ImageLoader.getImageListener(imageView, R.drawable.barcode_normal, R.drawable.barcode_normal);
	            imageLoader.get(url, listener);
	        } catch (Exception ex)
	        {
	            ex.printStackTrace();
	        }
	    }
	    public void downLoadImageUserIcon(final ImageView imageView, final String url)
	    {
	        try
	        {	
	        	final String path[] = url.split("\\/");
	            ImageLoader imageLoader = new ImageLoader(mQueue, mImageCache);
	            // Uses new_person as the loading and error image.
	            ImageListener listener = ImageLoader.getImageListener(imageView, R.drawable.new_person, R.drawable.new_person);
	            imageLoader.get(url, listener);
	        } catch (Exception ex)
	        {
	            ex.printStackTrace();
	        }
	    }
	    public void downLoadImageUserIcon1(final ImageView imageView, final String url)
	    {
	        try
	        {
	        	final String path[] = url.split("\\/");
	            ImageLoader imageLoader = new ImageLoader(mQueue, mImageCache);
	            ImageListener listener = ImageLoader.getImageListener(imageView, R.drawable.new_person, R.drawable.new_person);
	            imageLoader.get(url, listener);
	        } catch (Exception ex)
	        {
	            ex.printStackTrace();
	        }
	    }
	    public void downLoadImageCircle(final ImageView imageView, final String url)
	    {
	        try
	        {
	        	final String path[] = url.split("\\/");
	            ImageLoader imageLoader = new ImageLoader(mQueue, mImageCache);
	            ImageListener listener = ImageLoader.getImageListener(imageView, R.drawable.barcode_normal, R.drawable.barcode_normal);
	            imageLoader.get(url, listener);
	        } catch (Exception ex)
	        {
	            ex.printStackTrace();
	        }
	    }
	}
