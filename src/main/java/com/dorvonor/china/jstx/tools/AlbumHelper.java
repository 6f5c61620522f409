/*
 * Reads the device's images from the MediaStore and groups them by bucket id. init must run first,
 * because build uses the resolver it stores. build first maps image ids to thumbnail paths, then
 * walks images newest first, creating a bucket the first time its id appears and attaching each
 * image and its thumbnail. Results are cached until a refresh is asked for.
 */
package com.dorvonor.china.jstx.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.dorvonor.china.jstx.model.ImageBucket;
import com.dorvonor.china.jstx.model.ImageItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The phone's pictures from the media store, grouped by the folder (bucket) they are in, with
 * their thumbnails where the media store has one.
 */
public class AlbumHelper {

	private ContentResolver resolver;
	/**
	 * LinkedHashMap keeps insertion order, and images arrive newest first, so the folder holding
	 * the most recent picture comes first.
	 */
	private final LinkedHashMap<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
	private boolean built = false;

	public void init(Context context) {
		resolver = context.getContentResolver();
	}

	/** The buckets; read again from the media store when refresh is set or on the first call. */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		// Without refresh, later calls return the cached buckets even if the media store has
		// changed.
		if (refresh || !built) {
			build();
		}
		// A new list each call, but the ImageBucket objects inside are the cached ones, shared
		// between calls.
		return new ArrayList<ImageBucket>(buckets.values());
	}

	private void build() {
		// Cleared first so a refresh does not append duplicates to the existing buckets.
		buckets.clear();
		HashMap<String, String> thumbnails = new HashMap<String, String>();
		Cursor thumbs = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA }, null, null,
				null);
		if (thumbs != null) {
			while (thumbs.moveToNext()) {
				// If several thumbnails exist for one image id, the last row read wins.
				thumbnails.put(thumbs.getString(0), thumbs.getString(1));
			}
			thumbs.close();
		}
		Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
						MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA },
				null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String bucketId = cursor.getString(1);
				ImageBucket bucket = buckets.get(bucketId);
				if (bucket == null) {
					bucket = new ImageBucket();
					// The bucket name is taken from the first, newest row of that folder.
					bucket.bucketName = cursor.getString(2);
					bucket.imageList = new ArrayList<ImageItem>();
					buckets.put(bucketId, bucket);
				}
				ImageItem item = new ImageItem();
				item.imageId = cursor.getString(0);
				item.imagePath = cursor.getString(3);
				// null when the media store has no thumbnail for this image.
				item.thumbnailPath = thumbnails.get(item.imageId);
				bucket.imageList.add(item);
				bucket.count++;
			}
			cursor.close();
		}
		// Set even when a query returned null, so a failed read leaves an empty list until the
		// next refresh.
		built = true;
	}
}
