/*
 * Static helpers for image files and bitmaps: writing bytes to a path, reading a bitmap back from
 * disk, encoding bitmaps as PNG bytes, converting between dip and px, and loading a downsampled
 * bitmap into an ImageView. The display path runs setImageFromFileByFullScreen, then
 * setImageFromFile, then revitionImageSize. That last method first reads only the image bounds and
 * picks an integer sample size from the longer side. It then decodes, and when the sample size
 * exceeds 1 it re-encodes the result as JPEG at a quality of 100/size. The static cachePath is
 * shared state: the no-argument getCacheImgPath returns null until the Context overload has run
 * once.
 */
package com.dorvonor.china.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dorvonor.china.jstx.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {
	
	//sdcard image cache path
	private static final String SDCARD_CACHE_IMG_PATH = Environment.getExternalStorageDirectory().getPath() + "/aisin/images/";

	/**
	 * Save the image to the appointed path.
	 * @param path	The storage path
	 * @param data	The byte data of the image
	 * @throws IOException 
	 */
	public static void saveImage(String path, byte[] data) throws IOException {
		// Data is written only when the path does not exist yet, so a second call with new bytes
		// for the same path leaves the old file as it is.
		File file = new File(path);
		if (!file.exists()) {
			File parentFile = file.getParentFile();
			if (!parentFile.exists()) {
				parentFile.mkdirs();
			}
			
			file.createNewFile();
			// The stream is closed in the finally block so the handle is released even if write or
			// flush throws.
			FileOutputStream fos = new FileOutputStream(path);
			try {
				fos.write(data);
				fos.flush();
			} finally {
				fos.close();
			}
		}
	}
	
	/**
	 * Get Bitmap from local
	 * <pre>It will be return null if not find file from local path.</pre>
	 * @param path	Image saving path
	 * @return		Bitmap
	 */
	public static Bitmap getImageFromLocal(String path) {
		File file = new File(path);
		if (file.exists()) {
			// decodeFile returns null when the file cannot be decoded, so an existing file can
			// still give a null result.
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			// Each read sets the file's modification time to now, so the timestamp reflects the
			// latest read rather than the original write.
			file.setLastModified(System.currentTimeMillis());
			return bitmap;
		}
		
		return null;
	}
	
	
	public static void clearCache(Context mContext) {
		File cacheDir = mContext.getCacheDir();
		// Only plain files directly inside the cache directory are deleted; subdirectories and
		// their contents are kept.
		File[] cacheFiles = cacheDir.listFiles();
		for (File file : cacheFiles) {
			if (file.isFile()) {
				file.delete();
			}
		}
	}
	
	
	public static byte[] bitmap2Bytes(Bitmap bitmap) {
		ByteArrayOutputStream baoss = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 does not change the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baoss);
		return baoss.toByteArray();
	}
	
	
	/**
	 * Set only by getCacheImgPath(Context) and stays null until that overload has run.
	 */
	public static String cachePath;
	public static String getCacheImgPath(Context mContext) {
		File cachefile = new File(mContext.getCacheDir()+"/like/images/");
		File cparentfile = cachefile.getParentFile();
		if (!cparentfile.exists()) {
			cparentfile.mkdirs();
		}
		
		// The stored path keeps its trailing slash so a file name can be appended directly.
		cachePath = mContext.getCacheDir()+"/like/images/";
		return cachePath;
	}
	
	/**
	 * Returns whatever the last getCacheImgPath(Context) call stored, or null if none has run.
	 */
	public static String getCacheImgPath() {
		return cachePath;
	}
	
	
	public static byte[] bmpToByteArray(Bitmap bmp,boolean _recycle) { 
		//将Bitmap转成为byte数组的形式
		ByteArrayOutputStream out = new ByteArrayOutputStream(); 
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out); 
		// When _recycle is true the caller's bitmap is recycled after encoding and must not be
		// drawn or reused afterwards.
		if (_recycle) {
			bmp.recycle(); 
		}
		
		byte[] byteArry = out.toByteArray(); 
		try {
			// The bytes were already copied out by toByteArray, so closing does not affect the
			// returned array.
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return byteArry;
	}
	
	
    /** 
     * Covert dip to px.
     *  
     */  
    public static int convertDIP2PX(Context context, int dip) {  
        float scale = context.getResources().getDisplayMetrics().density;  
        // The cast truncates toward zero, so adding 0.5 with the value's sign rounds half away
        // from zero: dip 7 at density 1.5 gives 10.5 + 0.5 = 11, and dip -7 gives -11.
        return (int) (dip * scale + (dip>=0?1:-1)*0.5f);  
    }  
	
    /** 
     * Covert px to dip.
     *  
     * @param context	The activity context
     * @return
     */  
    public static int convertPX2DIP(Context context, int px) {  
        float scale = context.getResources().getDisplayMetrics().density;  
        // The same rounding in reverse: px 11 at density 1.5 gives 7.33 + 0.5 = 7.83, truncated to
        // 7.
        return (int) (px/scale + (px>=0?1:-1)*0.5f);  
    }	
	
    
    /**
     * Set local image to imageview, with full screen
     * @param mContext
     * @param imageview
     * @param path
     */
    public static void setImageFromFileByFullScreen(Context mContext, final ImageView imageview, final String path) {
    	WindowManager manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
    	// The display width in pixels becomes the target size for the image's longer side.
    	final int width = manager.getDefaultDisplay().getWidth();
		ImageUtil.setImageFromFile(imageview, path, width);
    }
    
    
    /**
     * Set local image to imageview With compress
     * @param imageview
     * @param path
     */
    public static void setImageFromFile(ImageView imageview, String path, int appointWidth) {
    	try {
			// On IOException nothing is set, so the ImageView keeps its previous image.
			Bitmap bitmap = ImageUtil.revitionImageSize(path, appointWidth);
    		imageview.setImageBitmap(bitmap);
		} catch (IOException e) {
			e.printStackTrace();
		}
    }

    
    
	/** 
	 * Compress the image 
	 * @param path
	 * @return 
	 * @throws IOException 
	 */  
	public static Bitmap revitionImageSize(String path, int appointWidth) throws IOException {  
	    BitmapFactory.Options newOpts = new BitmapFactory.Options();  
	    // With inJustDecodeBounds only outWidth and outHeight are filled and no pixel memory is
	    // allocated; the flag is cleared again before the real decode.
	    newOpts.inJustDecodeBounds = true; 
	    BitmapFactory.decodeFile(path, newOpts);
	    int width = newOpts.outWidth;
	    int height = newOpts.outHeight;
	    newOpts.inJustDecodeBounds = false;
	    Bitmap bitmap;
	    int size = 1;
	    
	    // The longer side is divided by appointWidth, for example 3000x2000 with appointWidth 1080
	    // gives 3000 / 1080 = 2; a square image matches neither branch and keeps size 1.
	    if (width > height) {
			size = newOpts.outWidth / appointWidth;
		} else if (width < height) {
			size = newOpts.outHeight / appointWidth;
		} 
	    
	    // Integer division gives 0 when the longer side is smaller than appointWidth, and 0 is
	    // raised to 1 so the image decodes at full size.
	    if (size <= 0) {
	    	size = 1;
	    }
	    // The decoder may round this down to a power of two, so a size of 3 can decode at half
	    // scale.
	    newOpts.inSampleSize = size;  
	    bitmap = BitmapFactory.decodeFile(path, newOpts);
	    
	    // The JPEG quality shrinks with the sample size: size 2 gives q 0.5 and quality 50, and
	    // size 3 gives 33.3, truncated to 33.
	    if (size > 1) {
	    	double q = 1.0/size;
	    	Integer qlt = (int) (q*100);
	    	bitmap = compressImageMass(bitmap, qlt);
	    }
		
	    return bitmap;
	}  
	
	
	/** 
	 * Compress the size of the image by quality compression 
	 * @param bmp
	 */  
	private static Bitmap compressImageMass(Bitmap bmp, int size) {
		// The round trip through JPEG bytes keeps the pixel dimensions and loses detail only, and
		// any alpha channel is dropped because JPEG has none.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();  
		Bitmap.CompressFormat ft = Bitmap.CompressFormat.JPEG;
        bmp.compress(ft, size, baos);
        
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());  
        return BitmapFactory.decodeStream(isBm, null, null);  
    }
	
	 /**根据文件类型显示对应的文件图片
	 * @param displayName
	 * @return
	 */
	public static int getDrawableId(String displayName){
		
		// This is the fallback when no listed suffix matches; endsWith is case-sensitive, so
		// "A.JPG" gets this default.
		int  drawable = R.drawable.weizhi;
		if(displayName.endsWith(".txt") || displayName.endsWith(".xml")){
			drawable = R.drawable.gs_file_t;
			
		}else if(displayName.endsWith(".jpg") || displayName.endsWith(".jpeg")){
			drawable =R.drawable.gs_file_j;
				
		}else if(displayName.endsWith(".png")){
			drawable =R.drawable.gs_file_png;
			
		}else if(displayName.endsWith(".bmp")){
			drawable =R.drawable.gs_file_b;
			
		}else if(displayName.endsWith(".pdf")){
			drawable =R.drawable.gs_file_p;
			
		}else if(displayName.endsWith(".ppt") || displayName.endsWith(".pptx")){
			drawable =R.drawable.gs_file_ppt;
			
		}else if(displayName.endsWith(".doc") || displayName.endsWith(".docx")){
			drawable =R.drawable.gs_file_w;
			
		}else if(displayName.endsWith(".xls") || displayName.endsWith(".xlsx")){
			drawable =R.drawable.gs_file_x;
			
		}else if(displayName.endsWith(".zip") || displayName.endsWith(".rar") || displayName.endsWith(".apk")){
			drawable =R.drawable.gs_file_z;
			
		}else if(displayName.endsWith(".mp3") || displayName.endsWith(".wmv")){
			drawable =R.drawable.gs_file_v;
			
		}else if(displayName.endsWith(".flv") || displayName.endsWith(".rmvb")|| displayName.endsWith(".mp4")){
			drawable =R.drawable.gs_attach_play;
		}
		
		return drawable;
	}
}
