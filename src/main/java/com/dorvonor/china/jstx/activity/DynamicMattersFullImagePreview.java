/*
 * Shows a swipeable full-screen gallery of the image paths passed in the launching intent under
 * "photos". It opens at the intent's "position", or after recreation at the page saved in
 * onSaveInstanceState. The inner adapter builds each page as a zoomable PhotoView. Paths
 * containing "http" go through the shared ImageDownLoad instance, and other paths are decoded from
 * local storage. Tapping a photo closes the activity, and a long press opens a popup whose save
 * action writes the displayed bitmap to the phone.
 */
package com.dorvonor.china.jstx.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorvonor.china.jstx.ImageDownLoad;
import com.dorvonor.china.jstx.adapter.DynamicImageAdapter;
import com.dorvonor.china.jstx.tools.FileUtils;
import com.dorvonor.china.jstx.view.PicHandlerPopWindow;
import com.dorvonor.china.office.HackyViewPager;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * @ClassName: DynamicMattersFullImagePreview
 * @Description: 所有待办事宜与动态中图片全屏预览
 * 
 */
public class DynamicMattersFullImagePreview extends NBActivity1 {

    private int currentPosition;
    private HackyViewPager mViewPager;
    private float x;
    private float y;
    /**
     * Replaced in onCreate by the intent's "photos" list, which getCount and instantiateItem then
     * read, so that extra must be present.
     */
    private ArrayList<String> imageList = new ArrayList<String>();
	private ImageDownLoad downLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The pager alone is the content view; no layout resource is inflated.
        mViewPager = new HackyViewPager(this);
        mViewPager.setBackgroundColor(Color.WHITE);
        setContentView(mViewPager);

        super.onCreate(savedInstanceState);
        downLoad = ImageDownLoad.getInstance(this);
        Intent intent = getIntent();
        imageList = intent.getStringArrayListExtra("photos");
        currentPosition = intent.getIntExtra("position", 0);
        // A saved page index takes priority over the intent's position, so after rotation the user
        // stays on the page they swiped to.
        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt("currentpage");
        }

        mViewPager.setAdapter(new SamplePagerAdapter());
        // Passing false jumps straight to the chosen page without a scroll animation.
        mViewPager.setCurrentItem(currentPosition, false);

        mViewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads this back under the same "currentpage" key.
        outState.putInt("currentpage", mViewPager.getCurrentItem());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the press-down coordinates are stored in x and y, and every event is still passed
        // to super so the pager and the PhotoView get each gesture.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x = ev.getX();
                y = ev.getY();
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Creates one PhotoView per page on demand and removes it when the pager drops that page. The
     * returned view is itself the key that isViewFromObject matches.
     */
    class SamplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {

            PhotoView photoView = new PhotoView(container.getContext());
            String imagePath = imageList.get(position);
            if (imagePath != null) {
                // Any path containing the text http is handed to the downloader. Other paths are
                // decoded with 1000 by 1000 as the size bounds. A null path leaves the page blank.
                if (imagePath.contains("http")) {
                    downLoad.downLoadImage(photoView, imageList.get(position));
                } else {
                    Bitmap bitmap = DynamicImageAdapter.getShowPicture(imagePath, 1000, 1000);
                    photoView.setImageBitmap(bitmap);
                }
            }
            photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The cast holds because this listener is attached only to the PhotoView,
                    // which is an ImageView.
                    popPicHandler((ImageView) v);
                    return true;
                }
            });
            photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    // A single tap on the photo ends the whole preview, not just the current page.
                    finish();
                }
            });

            // Now just add PhotoView to ViewPager and return it
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * The save action reads whatever the view displays at that moment. If the drawable is not a
     * BitmapDrawable, for example when nothing has been set yet, the action returns without
     * writing anything.
     */
    private void popPicHandler(final ImageView v) {
        PicHandlerPopWindow popWindow = new PicHandlerPopWindow(this);
        popWindow.setPicHandler(new PicHandlerPopWindow.PicHandler() {
            @Override
            public void savePic() {
                if (!(v.getDrawable() instanceof BitmapDrawable)) {
                    return;
                }
                Bitmap bp = ((BitmapDrawable) v.getDrawable()).getBitmap();
                FileUtils.saveBitmapToPhone(DynamicMattersFullImagePreview.this, bp);
            }
        });
        // Anchored to the pager at the bottom of the screen, with no offset.
        popWindow.showAtLocation(mViewPager, Gravity.BOTTOM, 0, 0);
    }
}
