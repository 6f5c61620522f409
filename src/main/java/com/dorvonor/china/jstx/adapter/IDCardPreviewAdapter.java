/*
 * Shows picked pictures from the static Pictures lists as grid tiles, with one extra add tile
 * after them until max pictures exist. Each loading method runs on a background thread: starting
 * at index Pictures.max, it turns each path in Pictures.addrs into a scaled bitmap, saves it to
 * the file cache, appends it to Pictures.bmps and its cache path to Pictures.cache_addrs, then
 * advances Pictures.max. After each picture and once at the end it sends REFRESH_LIST to the
 * handler so the owner can refresh the grid. All three methods lock Pictures.class for their whole
 * loop, so only one of these loops runs at a time.
 */
package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dorvonor.china.image.ImageUtil;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.PrivQunMsgDetailActivity;
import com.dorvonor.china.jstx.model.Pictures;
import com.dorvonor.china.jstx.tools.FileUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.Tool;

import java.io.IOException;

public class IDCardPreviewAdapter extends BaseAdapter {
	private Context context;
	private Handler handler;
	/**
	 * Upper bound on tiles; once bmps holds this many, the add tile goes away.
	 */
	private int max;
	private int size;
	public static final int REFRESH_LIST = 0;

	public IDCardPreviewAdapter(Context context, Handler handler, int max) {
		this.context = context;
		this.handler = handler;
		this.max = max;
		// Target size for loading(): 500dp converted to pixels for this device.
		size = Tool.dip2px(context, 500);
	}

	@Override
	public int getCount() {
		// With max 3, for example, two bitmaps give three tiles, the last being the add tile, and
		// three bitmaps give exactly three picture tiles.
		return Pictures.bmps.size() == max ? max : Pictures.bmps.size() + 1;
	}

	/**
	 * No item objects or ids are given out; callers work from the position alone.
	 */
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_pic_50, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.item);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Made visible on each bind because a recycled tile may have been hidden.
		holder.image.setVisibility(View.VISIBLE);
		// The tile just past the last bitmap is the add tile.
		if (position == Pictures.bmps.size()) {
			holder.image
					.setImageBitmap(BitmapFactory.decodeResource(
							context.getResources(),
							R.drawable.new_add_picture));
			if (position == max) {
				holder.image.setVisibility(View.GONE);
			}
		} else {
			holder.image.setImageBitmap(Pictures.bmps.get(position));
		}

		return convertView;
	}

	public class ViewHolder {
		public ImageView image;
	}

	public void loading() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The lock is held until the list is drained, so a second loader started in the
				// meantime waits, then finds nothing left and sends only its final refresh.
				synchronized (Pictures.class) {
				while (true) {
					// Pictures.max counts the paths already handled, so the loop stops once every
					// address has been processed.
					if (Pictures.max == Pictures.addrs.size()) {
						break;
					}
					try {
						String path = Pictures.addrs.get(Pictures.max);
						System.out.println(path);
						// Scaled against size, then passed through createBitmap with the place
						// text stored under Pic_place.
						Bitmap bm = ImageUtil.revitionImageSize(path, size);
						String pic_place = SharedPrefereceHelper.getString("Pic_place","");
						bm = PrivQunMsgDetailActivity.createBitmap(bm, pic_place);
						// The file name without its extension becomes the cache name, e.g.
						// "/sdcard/DCIM/a.jpg" gives "a". Without a dot after its last slash the
						// whole file name is used.
						int slash = path.lastIndexOf("/");
						int dot = path.lastIndexOf(".");
						String newStr = path.substring(slash + 1,
								dot > slash ? dot : path.length());
						FileUtils.saveBitmap(bm, newStr);
						Pictures.bmps.add(bm);
						Pictures.cache_addrs.add(FileUtils.FILE_CACHE_DIR
								+ newStr);
						// Advanced once the picture is cached. A picture that cannot be cached is
						// skipped: the catch advances it too.
						Pictures.max++;
						if (handler != null) {
							handler.sendEmptyMessage(REFRESH_LIST);
						}
					} catch (IOException e) {
						e.printStackTrace();
						Pictures.max++;
					}
				}
				}
				// Sent even when no picture was processed, so the owner always gets a last
				// refresh.
				if (handler != null) {
					handler.sendEmptyMessage(REFRESH_LIST);
				}

			}
		}).start();
	}

	/**
	 * Same loop as loading(), but it scales with Pictures.revitionImageSize, skips the
	 * createBitmap step and caches under the full file name with its extension, e.g. "a.jpg"
	 * instead of "a".
	 */
	public void loading1() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (Pictures.class) {
				while (true) {
					if (Pictures.max == Pictures.addrs.size()) {
						break;
					}
					try {
						String path = Pictures.addrs.get(Pictures.max);
						System.out.println(path);
						Bitmap bm = Pictures.revitionImageSize(path);
						// Takes everything after the last slash, extension included; a path with
						// no slash is used whole.
						String newStr = path.substring(path.lastIndexOf("/") + 1,
								path.length());
						FileUtils.saveBitmap(bm, newStr);
						Pictures.bmps.add(bm);
						Pictures.cache_addrs.add(FileUtils.FILE_CACHE_DIR
								+ newStr);
						Pictures.max++;
						if (handler != null) {
							handler.sendEmptyMessage(REFRESH_LIST);
						}
					} catch (IOException e) {
						e.printStackTrace();
						Pictures.max++;
					}
				}
				}
				if (handler != null) {
					handler.sendEmptyMessage(REFRESH_LIST);
				}

			}
		}).start();
	}
	
	/**
	 * Runs the same steps as loading1.
	 */
	public void loading2() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (Pictures.class) {
                while (true) {
                    if (Pictures.max == Pictures.addrs.size()) {
                        break;
                    }
                    try {
                        String path = Pictures.addrs.get(Pictures.max);
                        System.out.println(path);
                        Bitmap bm = Pictures.revitionImageSize(path);
                        String newStr = path.substring(path.lastIndexOf("/") + 1,
                                path.length());
                        FileUtils.saveBitmap(bm, newStr);
                        Pictures.bmps.add(bm);
                        Pictures.cache_addrs.add(FileUtils.FILE_CACHE_DIR
                                + newStr);
                        Pictures.max++;
                        if (handler != null) {
                            handler.sendEmptyMessage(REFRESH_LIST);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Pictures.max++;
                    }
                }
                }
                if (handler != null) {
                    handler.sendEmptyMessage(REFRESH_LIST);
                }

            }
        }).start();
    }

}
