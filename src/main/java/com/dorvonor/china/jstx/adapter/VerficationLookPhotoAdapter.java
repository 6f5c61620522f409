/*
 * Shows one photo per URL in pics. Each photo is read first from a local JPEG under
 * "localPhotoFolder" on the SD path, and is otherwise downloaded in a MyAsyncTask. The file name
 * is the text after the last backslash in the URL, and that same name links getView, getBitmap and
 * the download. Each ImageView is tagged with its URL, so a download that finishes after the view
 * was recycled for another row leaves it alone. A download is cached through FileCache, a file is
 * processed by CommonUtil.dealImage into the local folder, and the bitmap is then read back
 * through ImageUtil1.
 */
package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dorvonor.china.image.FileCache;
import com.dorvonor.china.image.ImageUtil1;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.tools.CommonUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class VerficationLookPhotoAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> pics;
    private FileCache fileCache;

    public VerficationLookPhotoAdapter(Context context, ArrayList<String> pics) {
        this.context = context;
        this.pics = pics;
        fileCache = new FileCache(context);
    }

    @Override
    public int getCount() {
        // Requires a non-null pics list; its size is the row count.
        return pics.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_pic_50, null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.item); // 提示显示的下载图片样式；
                                                                                                       
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // Clearing the image first keeps a recycled view from showing the previous row's photo
        // while this one loads.
        holder.image.setImageBitmap(null);
        String url = pics.get(position);
        // The tag records which URL this view currently wants; onPostExecute compares against it
        // before setting a result.
        holder.image.setTag(url);
        // 获取命名
        String[] split = url.split("\\\\");
        String picname = split[split.length - 1];
        // 图片地址检查处理
        Bitmap bitmap = getBitmap(url, picname);
        // Null means no readable local copy, so the view is filled asynchronously instead.
        if (bitmap == null) {
            new MyAsyncTask(holder.image).execute(url);
        } else {
            holder.image.setImageBitmap(bitmap);
        }
        return convertView;
    }

    public Bitmap getBitmap(String url, String filename) {
        String localpath;
        // Names that already contain ".jpg" are used as is; others get ".jpg" appended, so
        // "photo1" resolves to localPhotoFolder/photo1.jpg, the same targetPath the download
        // writes.
        if (filename.contains(".jpg")) {
            localpath = CommonUtil.getSDPath() + File.separator + "localPhotoFolder" + File.separator + filename;
        } else {
            localpath = CommonUtil.getSDPath() + File.separator + "localPhotoFolder" + File.separator + filename + ".jpg";
        }
        File bitmapFile = new File(localpath);
        if (bitmapFile != null && bitmapFile.exists()) {
            // Returns null when the file is missing, cannot be opened or does not decode; any
            // stream opened here is closed in finally.
            FileInputStream is = null;
            try {
                is = new FileInputStream(localpath);
                Bitmap localBitmap = BitmapFactory.decodeStream(is);
                if (localBitmap != null) {
                    return localBitmap;
                }
            } catch (FileNotFoundException e) {
                return null;
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                }
            }
        }
        
        return null;
    }

    /**
	 * 图片按比例大小压缩方法
	 * 
	 * @param f
	 *            （根据路径获取图片并压缩）
	 */
    private Bitmap decodeFile(File f) {
        try {
            // decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // This first pass only fills o.outWidth and o.outHeight, without allocating pixels.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(new FileInputStream(f), null, o);
            
            // Find the correct scale value. It should be the power of 2.
            final int REQUIRED_SIZE = 100;
            // Both sides are halved while each half stays at least 100, and scale doubles each
            // time: 800x600 passes to 400x300 and then 200x150, but 100x75 fails, so scale is 4.
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;
            while (true) {
                if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }
            
            // decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // inSampleSize makes the decoder keep about one pixel in scale along each side, giving
            // roughly 200x150 in the example above.
            o2.inSampleSize = scale;
            Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(f), null, o2);
            if (bitmap != null) {
                return bitmap;
            }
        } catch (FileNotFoundException e) {
            System.out.println("" + e.getMessage());
            System.out.println("");
        }
        return null;
    }

    /**
     * Downloads one URL off the main thread and hands the resulting bitmap to the ImageView it was
     * created for.
     */
    class MyAsyncTask extends AsyncTask<String, Void, Bitmap> {

        private ImageView image;
        private String url;

        public MyAsyncTask(ImageView image) {

            this.image = image;
        }

        @Override
        protected Bitmap doInBackground(String... params) {

            Bitmap result = null;
            // Stored so onPostExecute can compare it with the view's current tag.
            this.url = params[0];
            HttpURLConnection connection = null;
            InputStream is = null;
            FileOutputStream os = null;
            try {

                URL url = new URL(params[0]);
                String[] split = params[0].split("\\\\");
                String picname = split[split.length - 1];
                File file = fileCache.getFile(picname);
                connection = (HttpURLConnection) url.openConnection();
                // Connecting and reading each wait at most 30 seconds before throwing, which ends
                // in the IOException branch with a null result.
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);
                connection.setInstanceFollowRedirects(true);
                is = connection.getInputStream();
                os = new FileOutputStream(file);
                // Copies the response in 1 KB chunks until read returns -1 at the end of the
                // stream.
                byte[] buffer = new byte[1024];
                int len = is.read(buffer);
                while (-1 != len) {
                    os.write(buffer, 0, len);
                    len = is.read(buffer);
                }
                // The streams are closed here so the cached file is complete before processing;
                // the finally block still covers paths that throw before this point.
                os.close();
                is.close();
                // 压缩存储图片
                String downloadpath = "/storage/sdcard0/com.geniuseoe2012/files/" + picname + ".jpg";
                // This is the same path getBitmap checks, so later binds of this URL find the
                // photo locally.
                String targetPath = CommonUtil.getSDPath() + File.separator + "localPhotoFolder" + File.separator + picname + ".jpg";
                CommonUtil.dealImage(downloadpath, targetPath);
                new File(downloadpath).delete();
                result = new ImageUtil1(context).getBitmap(params[0], picname);
                if (result == null) {
                    result = null;
                }
            } catch (MalformedURLException e) {
                result = null;
            } catch (IOException e) {
                result = null;
            } finally {
                try {
                    if (os != null) {
                        os.close();
                    }
                } catch (IOException e) {
                }
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                }
                // Disconnecting releases the connection whether or not the download succeeded.
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Bitmap result) {

            // The update is skipped when the view has since been rebound to another URL, so late
            // downloads do not land in recycled rows.
            if (url != null && url.equals(image.getTag())) {
                image.setImageBitmap(result);
            }
        }
    }

    public class ViewHolder {

        public ImageView image;
    }
}
