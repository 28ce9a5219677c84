/*
 * Shows the payment notice as a single inflated page inside a ViewPager, with the back button
 * placed on that page. Page changes call setCurDot, which tracks the current index for the dot
 * indicators. The back button returns RESULT_CANCELED with an empty bundle and finishes.
 */
package tw.com.valrolin.tpech.paymentActive;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import tw.com.valrolin.tpech.MyFragmentActivity;
import tw.com.valrolin.tpech.R;

public class M10_I07_PayNotice extends MyFragmentActivity implements
		View.OnClickListener ,ViewPager.OnPageChangeListener {
	private View btnBack;
	private Button btnNo;
	private Button btnYes;

	private ViewPager myPager;
	private MyPagerAdapter myAdapter;
	/**
	 * Pages shown by the pager; onCreate adds the one notice view.
	 */
	private List<View> mListViews;
    private ImageView[] dots;
    private int currentIndex;

	@Override
	protected String getViewTitle() {
		return getString(R.string.PayNotice);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.m10_i07_pay_notice);
		View focusView = getLayoutInflater().inflate(R.layout.m10_i07_pay_notice_01, null);
        mListViews = new ArrayList<View>(); 
        
        mListViews.add(focusView);
        myAdapter = new MyPagerAdapter();
        myPager = this.findViewById(R.id.p_m10i07_guidepage);
        myPager.setAdapter(myAdapter);
        myPager.setOnPageChangeListener(this);

		btnBack = focusView.findViewById(R.id.button_back);
		btnBack.setOnClickListener(this);
		TextView txtTitle = focusView.findViewById(R.id.textView_title);
		txtTitle.setText(R.string.PayNotice);
	}
	
	//设置当前的引导页
    private void setCurDot(int positon){  
        // Ignores positions outside 0..1 and the position that is already current. Otherwise it
        // disables the new dot and re-enables the previous one to mark the selection.
        if (positon < 0 || positon > 1 || currentIndex == positon) {  
            return;  
        }  
        dots[positon].setEnabled(false);  
        dots[currentIndex].setEnabled(true);  
  
        currentIndex = positon;  
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back: {
			// The caller gets RESULT_CANCELED, and the intent carries an empty bundle.
			Intent data = new Intent(M10_I07_PayNotice.this, getClass());
			Bundle bundle = new Bundle();
			setResult(RESULT_CANCELED, data.putExtras(bundle));
			finish();
			break;
		}

		}
	}
	
	/**
	 * 实现自定义的适配器，又叫ViewPager适配器
	 *
	 */
	 private class MyPagerAdapter extends PagerAdapter{
		 
	 
	    @Override
	    public int getCount() {
	        return mListViews.size();
	    }
	 
	    @Override
	    public boolean isViewFromObject(View view, Object object) {
	        // instantiateItem returns the page view itself as its key, so an identity comparison
	        // is enough.
	        return view==object;
	    }
	 
	    @Override
	    public Object instantiateItem(View container, int position) {
	        ((ViewPager) container).addView(mListViews.get(position), 0);
	        // Adds the page at child index 0 of the pager and returns the same view as the key.
	        return mListViews.get(position);
	    }
	 
	    @Override
	    public void destroyItem(View container, int position, Object object) {
	        ((ViewPager) container).removeView(mListViews.get(position));
	    }

		@Override
		public void finishUpdate(View container) {
		
			
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
	
			
		}

		@Override
		public Parcelable saveState() {
			
			// No pager state is saved, so restoreState has nothing to read.
			return null;
		}

		@Override
		public void startUpdate(View container) {
	
			
		}
	 
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		
	}

	@Override
	public void onPageSelected(int position) {

		// Only page selection updates the indicator; the scroll callbacks do nothing.
		setCurDot(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	
		
	}

}
