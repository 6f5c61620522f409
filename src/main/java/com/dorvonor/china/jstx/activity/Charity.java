/*
 * Shows three fragment pages in a ViewPager under three tab labels, with a bar that slides beneath
 * the selected tab. A tab click calls setCurrentItem, and the pager's onPageSelected turns the old
 * and new index into a slide distance for slideview. When each animation ends, slideview fixes the
 * bar at its slot with setTranslationX. mainWidth and currentPosition are the shared state;
 * mainWidth must be read before any slide, and initView must run before initPager because
 * initPager uses the pager found there.
 */
package com.dorvonor.china.jstx.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.fragment.MoreActiveFragment;
import com.dorvonor.china.jstx.fragment.NearFragment;
import com.dorvonor.china.jstx.fragment.RecommendFragment;

import java.util.ArrayList;
import java.util.List;

public class Charity extends FragmentActivity implements View.OnClickListener {
	private ImageButton back;
	private TextView recommend;
	private TextView near;
	private TextView more;
	private ViewPager pager;
	private TextView scrollBar;
	private TextView titleName;
	private FragmentManager fm;
	private RecommendFragment reFragment;
	private NearFragment nearFragment;
	private MoreActiveFragment mFragment;
	private List<Fragment> listFragment;
	/**
	 * Screen width in pixels, read once in onCreate; each tab slot is a third of it, so 1080 gives
	 * slots at 0, 360 and 720.
	 */
	private int mainWidth;
	/**
	 * Index of the selected page, 0 to 2; onClick compares against it to skip reselecting the
	 * shown tab.
	 */
	private int currentPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charity);
		WindowManager wm = this.getWindowManager();
		mainWidth = wm.getDefaultDisplay().getWidth();
		initView();
		initPager();
	}

	// ////////////////////初始化Viwe//////////////////////////////
	private void initView() {
		pager = (ViewPager) findViewById(R.id.pager);
		recommend = (TextView) findViewById(R.id.Recommend);
		near = (TextView) findViewById(R.id.near);
		more = (TextView) findViewById(R.id.more);
		scrollBar = (TextView) findViewById(R.id.scrollBar);
		titleName = (TextView) findViewById(R.id.title_name);
		titleName.setText("公益活动");
		// A zero-length call so that onAnimationEnd moves the bar over the first tab with no
		// visible motion.
		slideview(0f, 0f, 0, false);
		back = (ImageButton) findViewById(R.id.left_buttonTitleBarBack);
		recommend.setOnClickListener(this);
		near.setOnClickListener(this);
		more.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	// /////////////////初始化PagerAdapter/////////////////////////////
	private void initPager() {
		fm = getSupportFragmentManager();
		reFragment = new RecommendFragment();
		nearFragment = new NearFragment();
		mFragment = new MoreActiveFragment();
		listFragment = new ArrayList<Fragment>();
		listFragment.add(reFragment);
		listFragment.add(nearFragment);
		listFragment.add(mFragment);
		// Serves the three fragments built above by index, so the page count is always 3 and
		// getItem returns the same instance for a position each time.
		pager.setAdapter(new FragmentPagerAdapter(fm) {
			@Override
			public int getCount() {
				return listFragment.size();
			}

			@Override
			public Fragment getItem(int position) {
				return listFragment.get(position);
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				// Detaches the page's fragment in a transaction of its own, committed at once;
				// detaching keeps the instance in the fragment manager instead of removing it.
				FragmentTransaction mCurTransaction = fm.beginTransaction();
				mCurTransaction.detach((Fragment) object);
				mCurTransaction.commit();
			}
		});
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Offsets are relative to the bar's current slot, because onAnimationEnd moves
				// the bar after each slide. The delta is (new - old) * mainWidth / 3, so moving
				// from tab 2 to tab 0 gives -2/3 of the width.
				switch (position) {
				case 0:
					if (currentPosition == 1) {
						slideview(0, -mainWidth / 3, position, true);
					} else {
						slideview(0, -mainWidth * 2 / 3, position, true);
					}
					break;
				case 1:
					if (currentPosition == 0) {
						slideview(0, mainWidth / 3, position, true);
					} else {
						slideview(0, -mainWidth / 3, position, true);
					}
					break;
				case 2:
					if (currentPosition == 0) {
						slideview(0, mainWidth * 2 / 3, position, true);
					} else {
						slideview(0, mainWidth / 3, position, true);
					}
					break;
				}
				// Updated only after the switch, because each case needs the old position to pick
				// its distance.
				currentPosition = position;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

	}

	// //////////////////////按钮点击事件///////////////////////////////
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_buttonTitleBarBack:
			finish();
			break;
		case R.id.Recommend:
			// Tapping the tab already shown does nothing, so no slide is started toward the slot
			// the bar is already in.
			if (currentPosition != 0) {
				pager.setCurrentItem(0);
			}
			break;
		case R.id.near:
			if (currentPosition != 1) {
				pager.setCurrentItem(1);
			}
			break;
		case R.id.more:
			if (currentPosition != 2) {
				pager.setCurrentItem(2);
			}
			break;

		default:
			break;
		}
	}

	// ////////滑动scrollBar//////////////

	public void slideview(float start_x, float end_x, final int position,
			boolean flg) {

		// Builds a horizontal slide from start_x to end_x, measured from the bar's current
		// translation; flg picks 200 ms or an instant jump, and position names the slot
		// onAnimationEnd fixes the bar at.
		TranslateAnimation animation = new TranslateAnimation(start_x, end_x,
				0f, 0f);
		// The overshoot interpolator carries the bar a little past its target before it settles.
		animation.setInterpolator(new OvershootInterpolator());
		if (flg) {
			animation.setDuration(200);
		} else {
			animation.setDuration(0);
		}

		animation.setStartOffset(0);
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {

				// TranslateAnimation moves only the drawing, not the layout. So the animation is
				// cleared first, and the bar is then moved to its real slot, which keeps the
				// next slide starting from offset 0.
				scrollBar.clearAnimation();
				// Position 1 fixes the bar at mainWidth / 3, for example 360 on a 1080-pixel
				// screen; any other value leaves the translation unchanged.
				switch (position) {
				case 0:
					scrollBar.setTranslationX(0);
					break;
				case 1:
					scrollBar.setTranslationX(mainWidth / 3);
					break;
				case 2:
					scrollBar.setTranslationX(mainWidth * 2 / 3);
					break;
				default:
					break;
				}
			}
		});
		scrollBar.startAnimation(animation);
	}

}
