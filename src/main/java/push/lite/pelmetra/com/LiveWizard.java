/*
 * A four-page swipeable introduction to live view, shown in portrait with no title bar. Each page
 * is inflated once, kept in viewList and handed to the ViewPager by an inline adapter. Scroll
 * callbacks track PageIndex, and displayStatus redraws the four page dots from it and shows the
 * Finish button only on the last page. Finishing saves "got" under LIVE_WIZARD_V152 in the
 * EAGLEEYES_LITE_PREF preferences and closes the activity.
 */
package push.lite.pelmetra.com;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class LiveWizard extends Activity implements TypeDefine
{
	/******************** Variable ****************************************/
		private ViewPager mViewPager;
		List<View> viewList;
		private ImageView ivWizCircle1,ivWizCircle2,ivWizCircle3,ivWizCircle4;
		private int PageIndex=0;
		/**
		 * This is the zero-based index of the last of the four pages, so 3.
		 */
		private static final int PAGE_MAX = 3;
		Button btnFinish;
	/**********************************************************************/
	
	/******************** Activity Override *******************************/
		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			
			PelmetraLib.TranslateAnimation(this, true);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.device_live_wizard);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			// The inflater returned here is discarded; the next line gets its own.
			getLayoutInflater();
			LayoutInflater lf = LayoutInflater.from(this);
			View view1 = lf.inflate(R.layout.device_live_wizard_page1, null);
			View view2 = lf.inflate(R.layout.device_live_wizard_page2, null);
			View view3 = lf.inflate(R.layout.device_live_wizard_page3, null);
			View view4 = lf.inflate(R.layout.device_live_wizard_page4, null);
			viewList = new ArrayList<View>();

		    viewList.add(view1);
		    viewList.add(view2);
		    viewList.add(view3);
		    viewList.add(view4);
			
		    mViewPager = (ViewPager) findViewById(R.id.viewpager);
		    PagerAdapter mPagerAdapter = new PagerAdapter()
		    {
				@Override
				public int getCount()
				{
					return viewList.size();
				}

				@Override
				public boolean isViewFromObject(View arg0, Object arg1)
				{
					// Each page object is its view, so an identity check is enough.
					return arg0 == arg1;
				}

				@Override
				public void destroyItem(ViewGroup container, int position, Object object)
				{
					((ViewPager) container).removeView(viewList.get(position));
				}

			   @Override
			   public Object instantiateItem(ViewGroup container, int position)
			   {
				   ((ViewPager) container).addView(viewList.get(position));
				   return viewList.get(position);
			   }
		    };
			mViewPager.setAdapter(mPagerAdapter);
			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
			{
				@Override
				public void onPageSelected(int arg0)
				{
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2)
				{
					// The position given here is the leftmost page currently on screen, so during
					// a swipe to the next page it still holds the earlier index until the pager
					// settles.
					PageIndex=arg0;
				}

				@Override
				public void onPageScrollStateChanged(int arg0)
				{
					// Redrawing on every scroll-state change, including the return to idle, makes
					// the dots and the Finish button follow PageIndex once a swipe settles.
					displayStatus();
				}
			});
		    mViewPager.setCurrentItem(0);
			btnFinish = (Button)findViewById(R.id.btnFinish);
			btnFinish.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					done();
				}
			});
			ivWizCircle1 = (ImageView)findViewById(R.id.ivWizCircle1);
			ivWizCircle2 = (ImageView)findViewById(R.id.ivWizCircle2);
			ivWizCircle3 = (ImageView)findViewById(R.id.ivWizCircle3);
			ivWizCircle4 = (ImageView)findViewById(R.id.ivWizCircle4);
			displayStatus();
		}
		
		private void displayStatus()
		{
			// The current page's dot gets wiz_circle_off and every other dot gets wiz_circle_on.
			ivWizCircle1.setBackgroundResource((PageIndex == 0) ? R.drawable.wiz_circle_off : R.drawable.wiz_circle_on);
			ivWizCircle2.setBackgroundResource((PageIndex == 1) ? R.drawable.wiz_circle_off : R.drawable.wiz_circle_on);
			ivWizCircle3.setBackgroundResource((PageIndex == 2) ? R.drawable.wiz_circle_off : R.drawable.wiz_circle_on);
			ivWizCircle4.setBackgroundResource((PageIndex == 3) ? R.drawable.wiz_circle_off : R.drawable.wiz_circle_on);
			btnFinish.setVisibility((PageIndex == PAGE_MAX)?View.VISIBLE:View.INVISIBLE);
		}

		private void done()
		{
			SharedPreferences pref = getSharedPreferences("EAGLEEYES_LITE_PREF", Activity.MODE_PRIVATE);
			// commit() writes synchronously, so the value is stored before the activity closes.
			pref.edit().putString("LIVE_WIZARD_V152", "got").commit();
			
			finish();
		}

		@Override
		public void finish()
		{
			// The exit transition is applied after super.finish(), so done() and any other caller
			// of finish() close the same way.
			super.finish();
			PelmetraLib.TranslateAnimation(this, false);
		}
	/**********************************************************************/
}
