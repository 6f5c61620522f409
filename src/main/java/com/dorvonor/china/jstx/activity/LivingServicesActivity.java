/*
 * Hosts three fixed fragments in a ViewPager, with three title tabs and a sliding indicator bar.
 * Tapping a tab sets the pager item. onPageSelected then slides scrollBar from the old tab to the
 * new one, using currentPosition, which holds the previous page until the end of that callback.
 * Each slide is a TranslateAnimation relative to the bar's current translation. Its end listener
 * clears the animation and sets the bar's translation to the new tab's third of the screen width.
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.fragment.LivingServiceMoreActiveFragment;
import com.dorvonor.china.jstx.fragment.LivingServiceNearFragment;
import com.dorvonor.china.jstx.fragment.LivingServiceRecommendFragment;

import java.util.ArrayList;
import java.util.List;

public class LivingServicesActivity extends FragmentActivity implements View.OnClickListener{
	private TextView titleName;
	private ImageButton back;
	private ViewPager pager;//页卡内容
	private TextView recommend, near, more;//页卡标题
	private TextView scrollBar;
	/**
	 * Screen width in pixels, and each tab's bar offset is a third of it: a width of 1080 gives 0,
	 * 360 and 720.
	 */
	private int mainWidth;//屏幕宽度	
	/**
	 * Page now shown; onPageSelected reads it as the old page before overwriting it.
	 */
	private int currentPosition=0;
	private LivingServiceRecommendFragment reFragment;
	private LivingServiceMoreActiveFragment mFragment;
	private LivingServiceNearFragment nearFragment;
	private FragmentManager fm;
	/**
	 * The order here is the page order and must match tabs 0, 1 and 2 in onClick and in the bar
	 * offsets.
	 */
	private List<Fragment> listFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.living_services);
		super.onCreate(savedInstanceState);
		WindowManager wm = this.getWindowManager();
		// Read once at creation, so the offsets are not recomputed if the width changes later.
		mainWidth=wm.getDefaultDisplay().getWidth();
		
		initView();
		initPager();
	}
	
	private void initView() {
		
		pager=(ViewPager)findViewById(R.id.pager);
		recommend=(TextView)findViewById(R.id.Recommend);
		near=(TextView)findViewById(R.id.near);
		more=(TextView)findViewById(R.id.more);
		scrollBar=(TextView)findViewById(R.id.scrollBar);
		titleName = (TextView) findViewById(R.id.title_name);
		titleName.setText("生活服务");
		back = (ImageButton) findViewById(R.id.left_buttonTitleBarBack);
		
		recommend.setOnClickListener(this);
		near.setOnClickListener(this);
		more.setOnClickListener(this);
		back.setOnClickListener(this);
	}
	
	private void initPager(){		
		
		fm=getSupportFragmentManager();
		
		reFragment=new LivingServiceRecommendFragment();
		nearFragment=new LivingServiceNearFragment();
		mFragment=new LivingServiceMoreActiveFragment();
		
		listFragment=new ArrayList<Fragment>();
		listFragment.add(reFragment);
		listFragment.add(nearFragment);
		listFragment.add(mFragment);	
		
		pager.setAdapter(new FragmentPagerAdapter(fm) {
			
			@Override
			public int getCount() {
				// This is always 3, the size of listFragment.
				return listFragment.size();
			}
			
			@Override
			public Fragment getItem(int position) {
				return listFragment.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				// Detaches the page fragment in its own transaction before the base adapter's
				// destroy step runs.
				FragmentTransaction mCurTransaction=fm.beginTransaction();
				mCurTransaction.detach((Fragment)object);
				super.destroyItem(container, position, object);
			}
		});
		
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				
				// The animation moves relative to the bar's current place, which onAnimationEnd
				// always sets to the old tab. The distance is therefore the tab difference times
				// one third. From tab 0 to 2 with width 1080 the bar moves +720.
				switch (position) {
				case 0:
					if(currentPosition==1){
						slideview(0, -mainWidth/3, position, true);
					}else{
						slideview(0, -mainWidth*2/3, position, true);
					}
					break;
					
				case 1:
					if(currentPosition==0){
						slideview(0, mainWidth/3, position, true);
					}else{
						slideview(0, -mainWidth/3, position, true);
					}
					break;
					
				case 2:
					if(currentPosition==0){
						slideview(0, mainWidth*2/3, position, true);
					}else{
						slideview(0, mainWidth/3, position, true);
					}
					break;
				
				}
				// Set only after the switch, because the slide distance depends on the old value.
				currentPosition=position;
			
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
			
			}
			
			@Override
			public void onPageScrollStateChanged( int state) {
			}
		});	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Recommend:
			// Skips setCurrentItem when the tab is already shown, so no slide is started for it.
			if(currentPosition!=0){
				pager.setCurrentItem(0);			
			}
			break;
		case R.id.near:
			if(currentPosition!=1){
				pager.setCurrentItem(1);			
			}
			break;
		case R.id.more:
			if(currentPosition!=2){
				pager.setCurrentItem(2);			
			}
			break;	
		case R.id.left_buttonTitleBarBack:
			finish();

			break;
		}
	}
	
	/**
	 * from and to are X offsets relative to the bar's current place, and position is the target
	 * tab used by the end listener. flag chooses a 200 ms slide or an instant one; every call here
	 * passes true.
	 */
	public void slideview(float from, float to, int position,boolean flag){
		TranslateAnimation animation = new TranslateAnimation(from, to, 0, 0);

		// OvershootInterpolator carries the bar a little past its target before it settles.
		animation.setInterpolator(new OvershootInterpolator());
		if(flag){
			animation.setDuration(200);
		}else{
			animation.setDuration(0);
		}
		animation.setStartOffset(0);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Clearing the animation and moving the bar to the target third makes the next
				// slide start from 0 again. Without it, the bar would snap back to its old place.
				scrollBar.clearAnimation();
				switch (position) {
				case 0:
					// These offsets use integer division: with a width of 1000, tab 1 gets 333 and
					// tab 2 gets 666.
					scrollBar.setTranslationX(0);
					break;
				case 1:
					
					scrollBar.setTranslationX(mainWidth/3);
					break;
				case 2:
					scrollBar.setTranslationX(mainWidth*2/3);
					break;
					
				}
			}
		});	
		scrollBar.startAnimation(animation);
	}
}
