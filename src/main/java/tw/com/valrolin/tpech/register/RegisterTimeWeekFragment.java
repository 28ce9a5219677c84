/*
 * Fetches registration slot data for one department over a date range and shows it as two linked
 * pagers: a strip of date cells and a pager of per-day fragments. If the argument bundle already
 * carries the date and day lists, onActivityCreated shows them at once. Otherwise it starts a
 * HandlerThread whose run() calls a SOAP service, retries failed calls after a delay, parses the
 * JSON reply, and groups rows by date and section. run() then posts the sorted result to
 * ViewUpdateHandler on the main thread. That handler fills both adapters in the same order, so
 * date cell i and day page i describe the same day, and stores both lists in RegisterTimeActivity
 * under mIndex.
 */
package tw.com.valrolin.tpech.register;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.ref.WeakReference;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import tw.com.valrolin.tpech.MyHttpsTransportSE;
import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.utility.LogUtils;
import tw.com.valrolin.tpech.utility.SystemService;
import tw.com.valrolin.tpech.view.AlertDialogFragment;
import tw.com.valrolin.tpech.view.OnDialogFragmentListener;

/**
 * 依週數顯示掛號資訊
 */
public class RegisterTimeWeekFragment extends Fragment implements
		Runnable,
		View.OnClickListener,
		OnDialogFragmentListener,
		ViewPager.OnPageChangeListener {
	//WebService
	private String mServiceNameSpace;
	/**
	 * SOAP method name and action; onCreate reads them from resources (the service_method_05 /
	 * service_soap_action_05 pair), and run() builds its request and call from them.
	 */
	private String mServiceMethod;
	private String mServiceDomain;
	private String mServiceFile;
	private String mServiceAction;
	//Parameter
	private String mHospitalID;
	private String mHospitalName;
	private String mDepartmentID;
	private String mDepartmentName;
	private String mBeginDate;
	private String mEndDate;
	//Array
	private List<String[]> mDateList;
	/**
	 * One entry per day, in the same order as mDateList; each entry lists that day's sections, and
	 * each section is a String[3][] whose slot NOON_CODE-1 holds a 12-field row built in run(), or
	 * null.
	 */
	private List<List<String[][]>> mDayList;
	//Thread
	private HandlerThread mThread;
	/**
	 * Posts run() onto mThread; run() and onDestroy both null it after quitting, so a non-null
	 * value means a fetch may still be pending.
	 */
	private Handler mThreadHandler;
	/** The worker reads its strings here: the fragment's own getString fails once it is detached. */
	private Resources mResources;
	/**
	 * Created in onActivityCreated without an explicit Looper, so it binds to the main thread's
	 * looper, and the view updates it makes from run()'s results happen there.
	 */
	private ViewUpdateHandler mViewUpdate;
	//尚試最大連線次數
	private int mReconectMaxCount = 3;
	//延遲時間
	private int mNetDelayMilliseconds = 1000;
	//目前連線次數
	private byte mCurrentCount = 0;
	//列表索引
	private int mIndex = 0;
	//是否為使用者捲動
	private boolean mUserScroll = false;

	//建構函數
	public static RegisterTimeWeekFragment newInstance(int index,String hosp_id,String hosp_name,String dept_id,String dept_name,String begin,String end, List<String[]> dl, List<List<String[][]>> dayl) {
		// Everything the fragment needs travels in its arguments, so a recreated instance rebuilds
		// the same state in onCreate; passing non-null lists makes onActivityCreated skip the
		// network fetch.
		RegisterTimeWeekFragment fragment = new RegisterTimeWeekFragment();
		Bundle args = new Bundle();
		args.putInt("INDEX", index);
		args.putString("HOSP_ID", hosp_id);
		args.putString("HOSP_NAME", hosp_name);
		args.putString("HDEPT_CODE", dept_id);
		args.putString("HDEPT_NAME", dept_name);
		args.putString("BEGIN_DATE", begin);
		args.putString("END_DATE", end);
		// The lists are cast to ArrayList for the bundle API, so callers must pass ArrayList
		// instances or this cast fails at runtime.
		args.putParcelableArrayList("DATE_LIST", (ArrayList) dl);
		args.putParcelableArrayList("DAY_LIST", (ArrayList) dayl);
		fragment.setArguments(args);
		return fragment;
	}
	//建立
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Resource
		Resources resources=getResources();
		mResources = resources;
		//XML參數
		mServiceNameSpace = resources.getString(R.string.service_name_space);
		mServiceDomain = resources.getString(R.string.service_domain);
		mServiceFile = resources.getString(R.string.service_file);
		mServiceMethod = resources.getString(R.string.service_method_05);
		mServiceAction = resources.getString(R.string.service_soap_action_05);
		//重試次數
		mReconectMaxCount = resources.getInteger(R.integer.reconnect_max_count);
		//連線延遲秒數
		mNetDelayMilliseconds = resources.getInteger(R.integer.net_delay_milliseconds);
		//傳入參數
		Bundle args = getArguments();
		// getArguments() is assumed non-null here, which holds when the fragment is built through
		// newInstance.
		mIndex = args.getInt("INDEX");
		mHospitalID = args.getString("HOSP_ID");
		mHospitalName = args.getString("HOSP_NAME");
		mDepartmentID = args.getString("HDEPT_CODE");
		mDepartmentName = args.getString("HDEPT_NAME");
		mBeginDate = args.getString("BEGIN_DATE");
		mEndDate = args.getString("END_DATE");
		// Either list may come back null when the caller passed none; onActivityCreated treats
		// null in either one as "must fetch".
		mDateList = (List) args.getParcelableArrayList("DATE_LIST");
		mDayList = (List) args.getParcelableArrayList("DAY_LIST");
	}
	//建立畫面
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout must contain the two pagers, the prev/next/retry buttons, and the loading and
		// content containers that the rest of this class looks up by id.
		return inflater.inflate(R.layout.registertime_week, container, false);
	}
	//建立畫面完成
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//Handler
		mViewUpdate=new ViewUpdateHandler(this);
		//取得View
		View view=getView();
		//設定按鈕事件
		view.findViewById(R.id.button_prev).setOnClickListener(this);
		// Both arrow buttons and retry share this fragment's onClick, which switches on the view
		// id.
		view.findViewById(R.id.button_next).setOnClickListener(this);
		//重試按鈕
		view.findViewById(R.id.button_retry).setOnClickListener(this);
		//DatePager
		final DatePagerAdapter datePagerAdapter = new DatePagerAdapter(getActivity());
		//設定日期
		if (mDateList != null) {
			// setItemList keeps the caller's list object, so later addItem calls on this adapter
			// would write into that same list.
			datePagerAdapter.setItemList(mDateList);
		}
		//設定DatePager
		final ViewPager dateViewPager = view.findViewById(R.id.viewPager_date);
		//取消水平邊框效果
		dateViewPager.setHorizontalFadingEdgeEnabled(false);
		// Keeps up to seven pages on each side of the current one attached, so nearby date cells
		// are not destroyed and rebuilt while paging.
		dateViewPager.setOffscreenPageLimit(7);
		dateViewPager.setAdapter(datePagerAdapter);
		//DatePager[父容器]
		final View viewPagerParent = (View)dateViewPager.getParent();
		//設定父容器事件
		viewPagerParent.setOnTouchListener(new View.OnTouchListener() {
			// Every touch on the pager's parent is replayed into the date pager, so touches
			// landing anywhere on the parent drive it; the parent is redrawn on each touch and
			// each scroll frame.
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				//重刷
				if (viewPagerParent != null) viewPagerParent.invalidate();
				//呼叫事件
				return dateViewPager.dispatchTouchEvent(event);
			}
		});
		//設定頁面更換事件
		dateViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				//重刷
				if (viewPagerParent != null) viewPagerParent.invalidate();
			}

			// The current item is clamped to count-3, because the strip keeps three cells in view.
			// With 10 dates, max is 7, so a swipe that lands on 8 or 9 is pulled back to 7.
			@Override
			public void onPageSelected(int position) {
				//限制位置
				int max = datePagerAdapter.getCount() - 3;
				//目前位置超過限制則移回
				if (dateViewPager.getCurrentItem() > max) {
					dateViewPager.setCurrentItem(max);
				}
			}

			// The day pager reports to this fragment's own onPageScrolled and onPageSelected,
			// which keep the date strip in sync with it.
			@Override
			public void onPageScrollStateChanged(int state) {}
		});

		//DayPager
		DayPagerAdapter dayPagerAdapter = new DayPagerAdapter(getFragmentManager());
		//設定資料
		if (mDayList != null) {
			// getFragmentManager() is the manager that hosts this fragment, and the per-day
			// fragments are added to that same manager.
			dayPagerAdapter.setItemList(mDayList);
		}
		//設定DayPager
		final ViewPager dayViewPager = view.findViewById(R.id.viewPager_day);
		// Setting the listener after the adapter means the page callbacks only fire for later
		// scrolls and selections.
		dayViewPager.setAdapter(dayPagerAdapter);
		//設定頁面更換事件
		dayViewPager.setOnPageChangeListener(this);

		//是否有資料
		if (mDateList != null && mDayList != null) {
			//隱藏LOADING
			view.findViewById(R.id.frameLayout_loading).setVisibility(View.GONE);
			// The loading frame is hidden only when both lists arrived through the arguments; a
			// fetch later hides it in ViewUpdateHandler instead.
			view.findViewById(R.id.linearLayout_content).setVisibility(View.VISIBLE);
		}
		//沒有資料
		else {
			//判斷網路
			if (SystemService.isNetworkEnable(getActivity())) {
				//網路OK,取資料
				//建立執行序
				mThread = new HandlerThread("register time");
				// The thread must be started before getLooper(), which returns the looper of a
				// started thread; the new Handler then queues run() on that thread.
				mThread.start();
				//建立Handler
				mThreadHandler = new Handler(mThread.getLooper());
				//呼叫执行
				mThreadHandler.post(this);
			}
			else {
				//提示
				ShowDialogFragment(AlertDialogFragment.TYPE_MESSAGE, null, getString(R.string.no_network), getString(R.string.confirm));
			}
		}
	}
	//恢復
	@Override
	public void onResume() {
		super.onResume();
	}
	//暫停
	@Override
	public void onPause() {
		super.onPause();
	}
	//銷毀
	@Override
	public void onDestroy() {
		// Drops a delayed retry that may still be queued, then quits the looper, so no further
		// run() executes after the fragment is gone.
		super.onDestroy();
		//執行緒還存在
		if (mThreadHandler != null) {
			//移除執行呼叫
			mThreadHandler.removeCallbacks(this);
			mThreadHandler = null;
		}
		//執行緒還存在
		if (mThread != null) {
			//結束執行
			mThread.quit();
			// If run() is mid-call when this happens, it sees mThread as null after the call and
			// skips parsing.
			mThread = null;
		}
	}
	//觸發點擊
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// Moves one cell back only while the result stays at index 0 or above; at item 0 the
			// button does nothing.
			case R.id.button_prev: {
				//取得ViewPager
				ViewPager viewPager = getView().findViewById(R.id.viewPager_date);
				//索引不小於0
				if ((viewPager.getCurrentItem() - 1) > -1) {
					//更換頁面
					viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
				}
				break;
			}
			case R.id.button_next: {
				//取得ViewPager
				ViewPager viewPager = getView().findViewById(R.id.viewPager_date);
				//取得Adapter
				DatePagerAdapter adapter = (DatePagerAdapter)viewPager.getAdapter();
				int index = viewPager.getCurrentItem() + 1;
				// Same count-3 ceiling as the swipe listener. With 7 dates the max is 4, so
				// pressing next at item 4 stays at 4.
				int max = adapter.getCount() - 3;
				//更換頁面
				viewPager.setCurrentItem(index > max ? max : index);
				break;
			}
			case R.id.button_retry: {
				// Without network the retry press is ignored, and the message area stays visible.
				if (SystemService.isNetworkEnable(getActivity())) {
					View loading = getView().findViewById(R.id.frameLayout_loading);
					//繼續轉圈，隱藏訊息
					loading.findViewById(R.id.progressBar_loading).setVisibility(View.VISIBLE);
					loading.findViewById(R.id.linearLayout_message).setVisibility(View.GONE);
					//重試次數歸0
					mCurrentCount = 0;
					//執行緒
					if (mThread == null) mThread = new HandlerThread("hospital list");
					// isAlive guards against calling start() twice on a thread that is already
					// running, which Thread forbids.
					if (!mThread.isAlive()) mThread.start();
					// A new Handler is made only when none exists, so it always binds to the
					// looper of the current mThread.
					if (mThreadHandler == null) mThreadHandler = new Handler(mThread.getLooper());
					//觸發執行
					mThreadHandler.post(this);
				}
				break;
			}
		}
	}
	//DialogFragment按下
	@Override
	public void onDialogFragmentClick(int type, int which, String value) {

		// Called when the user dismisses an error dialog. It stops the spinner and shows the
		// message area with the text passed back from the dialog, which is where the retry button
		// sits.
		View loading = getView().findViewById(R.id.frameLayout_loading);
		//停止轉圈，顯示訊息
		loading.findViewById(R.id.progressBar_loading).setVisibility(View.GONE);
		loading.findViewById(R.id.linearLayout_message).setVisibility(View.VISIBLE);
		//顯示錯誤訊息
		((TextView)loading.findViewById(R.id.textView_message)).setText(value);
	}

	@Override
	public void onPageScrollStateChanged(int state) {}

	/**
	 * Any scroll frame with a nonzero offset sets the flag; onPageSelected consumes it and clears
	 * it after one sync.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		//時間格子拖曳中
		//拖曳距離不為0
		if (positionOffset != 0f || positionOffsetPixels != 0) {
			//使用者有拉視窗
			mUserScroll = true;
		}
	}

	/**
	 * Keeps the selected day inside the three-cell window that starts at the date strip's current
	 * item. With current 2 and day 6, the window 2..4 is passed, so index = 2 + (6 - 4) = 4 and
	 * the window becomes 4..6. With day 1, index becomes 1. The result is then clamped to count-3.
	 */
	@Override
	public void onPageSelected(int position) {
		//使用者有拉視窗
		if (mUserScroll) {
			//取得ViewPager
			ViewPager viewPager = getView().findViewById(R.id.viewPager_date);
			//取得Adapter
			DatePagerAdapter adapter = (DatePagerAdapter)viewPager.getAdapter();
			// Defaults to the current item, so a day already inside the window leaves the strip
			// where it is.
			int index = viewPager.getCurrentItem();

			//Postion小於目前項目
			if (position < viewPager.getCurrentItem()) {
				//更換頁面
				index = position;
			}
			//Postion大於目前項目
			else if (position > (viewPager.getCurrentItem() + 2)) {
				//更換頁面
				index = viewPager.getCurrentItem() + (position - (viewPager.getCurrentItem() + 2));
			}
			//限制最大值
			int max = adapter.getCount() - 3;
			//設定項目
			viewPager.setCurrentItem(index > max ? max : index);
			//呼叫變更選取
			adapter.changeSelected(viewPager.getChildAt(position));
			//重置使用者捲動
			mUserScroll = false;
		}
	}

	//UI更新
	static class ViewUpdateHandler extends Handler {
		/**
		 * A weak reference, so queued messages do not keep a destroyed fragment alive;
		 * handleMessage simply drops the work when it has been collected.
		 */
		private final WeakReference<RegisterTimeWeekFragment> mFragment;

		public ViewUpdateHandler(RegisterTimeWeekFragment fragment) {
			mFragment = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(Message message) {
			//取得物件
			RegisterTimeWeekFragment fragment = mFragment.get();
			//若Fragment未被移除
			if (fragment != null && !fragment.isRemoving()) {
				//取得View
				View view = fragment.getView();

				// Results that arrive after the view is destroyed are discarded, and the loading
				// state is left as is.
				if (view == null) return;

				switch (message.what) {
					case 0: {
						// Each element is {"MM/DD", weekday text, List<String[][]>} as built at
						// the end of run(), in ascending date order.
						List<Object[]> infoList = (List<Object[]>)message.obj;
						//DatePager
						DatePagerAdapter datePagerAdapter = (DatePagerAdapter)((ViewPager)view.findViewById(R.id.viewPager_date)).getAdapter();
						//DayPager
						DayPagerAdapter dayPagerAdapter = (DayPagerAdapter)((ViewPager)view.findViewById(R.id.viewPager_day)).getAdapter();
						//遍歷
						for (int i = 0; i < infoList.size(); i++) {
							//日期
							datePagerAdapter.addItem(new String[]{(String)infoList.get(i)[0], (String)infoList.get(i)[1]});
							//資訊
							dayPagerAdapter.addItem((List<String[][]>)infoList.get(i)[2]);
						}
						//更新DatePager
						datePagerAdapter.notifyDataSetChanged();
						//更新DayPager
						dayPagerAdapter.notifyDataSetChanged();
						//將資料記錄到Activity
						if (RegisterTimeActivity.class.isInstance(fragment.getActivity())) {
							//設定日期項目
							((RegisterTimeActivity)fragment.getActivity()).setDateList(fragment.mIndex, datePagerAdapter.getItemList());
							//設定日期資訊項目
							((RegisterTimeActivity)fragment.getActivity()).setDayList(fragment.mIndex, dayPagerAdapter.getItemList());
						}
						//停止轉圈，顯示內容
						view.findViewById(R.id.frameLayout_loading).setVisibility(View.GONE);
						// Both adapters were notified first, so the content is already populated
						// when it becomes visible.
						view.findViewById(R.id.linearLayout_content).setVisibility(View.VISIBLE);
						break;
					}
				}
			}
		}
	}
	/**
	 * Adapter for the date strip: each page is a small cell showing the date and weekday.
	 * dPrevView tracks the single highlighted cell, and clicking a cell jumps the day pager to the
	 * same index.
	 */
	class DatePagerAdapter extends PagerAdapter implements View.OnClickListener {
		private LayoutInflater dInflater;
		private List<String[]> dItemList;
		/**
		 * The currently highlighted cell, or null before any selection; changeSelected is the only
		 * place that changes it.
		 */
		private View dPrevView;

		public DatePagerAdapter(Context context) {
			dInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Starts with an empty list so addItem works even when setItemList is never called.
			dItemList = new ArrayList<String[]>();
		}
		//新增項目
		public void addItem(String[] item) {
			dItemList.add(item);
		}
		//設定項目
		public void setItemList(List<String[]> itemList) {
			// Replaces the list reference instead of copying entries, so the adapter and the
			// caller share one list.
			dItemList = itemList;
		}
		//取得目前View
		public View getPrevView() {
			return dPrevView;
		}
		//取得項目
		public List<String[]> getItemList() {
			return dItemList;
		}
		@Override
		public int getCount() {
			// A null list counts as zero pages, so a null passed to setItemList shows an empty
			// strip.
			return dItemList == null ? 0 : dItemList.size();
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager)container).removeView((View)object);
		}
		/**
		 * This uses the older View-based overload of instantiateItem. The page position is stored
		 * as the view's tag so onClick can map the cell back to a day page.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			//取得項目資訊
			String[] item = dItemList.get(position);
			//解析項目
			View itemView = dInflater.inflate(R.layout.registertime_date, null);
			// The adapter handles its own cell clicks; see onClick below.
			itemView.setOnClickListener(this);
			itemView.setTag(position);
			((TextView)itemView.findViewById(R.id.textView_date)).setText(item[0]);
			((TextView)itemView.findViewById(R.id.textView_day)).setText(item[1]);
			//加入項目
			ViewPager viewPager = (ViewPager)container;
			viewPager.addView(itemView);
			//預設選擇第一項
			if (dPrevView == null && position == 0) {
				// Highlights cell 0 automatically the first time it is built, as long as no other
				// cell has been highlighted yet.
				changeSelected(itemView);
			}

			return itemView;
		}
		@Override
		public boolean isViewFromObject(View v, Object obj) {
			return v == obj;
		}
		@Override
		public void onClick(View view) {
			//取得ViewPager
			ViewPager viewPager = getView().findViewById(R.id.viewPager_day);
			//設定顯示
			viewPager.setCurrentItem((Integer)view.getTag());
			//呼叫變更選取
			changeSelected(view);
		}
		//變更選取項目(外部同調用)
		public void changeSelected(View prevView) {
			//將UI換回原背景
			if (dPrevView !=null) {
				// The old cell goes back to the normal selector background before the new one is
				// painted gray, so at most one cell looks selected.
				dPrevView.setBackgroundResource(R.drawable.selector_item);
			}
			//取得目前View
			dPrevView = prevView;
			//更改UI背景
			dPrevView.setBackgroundResource(R.color.gray);
			//要求重刷
			((View)getView().findViewById(R.id.viewPager_date).getParent()).invalidate();
		}
	}

	/**
	 * Builds one RegisterTimeDayFragment per day from that day's section list. Because it is a
	 * state adapter, pages far from the current one can be destroyed and rebuilt through getItem.
	 */
	class DayPagerAdapter extends FragmentStatePagerAdapter {
		private List<List<String[][]>> dItemList;

		public DayPagerAdapter(FragmentManager fm) {
			super(fm);
			// Same empty-list default and shared-reference behavior as the date adapter.
			dItemList = new ArrayList<List<String[][]>>();
		}

		public void addItem(List<String[][]> info) {
			dItemList.add(info);
		}

		/**
		 * The list is held by reference; ViewUpdateHandler hands the same object to the activity
		 * through getItemList.
		 */
		public void setItemList(List<List<String[][]>> itemList) {
			dItemList = itemList;
		}
		//取得項目
		public List<List<String[][]>> getItemList() {
			return dItemList;
		}

		@Override
		public int getCount() {
			return dItemList == null ? 0 : dItemList.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Hospital and department values come from this fragment's fields, so every day page
			// carries the same hospital and department.
			List<String[][]> info = dItemList.get(position);
			return RegisterTimeDayFragment.newInstance(mHospitalID, mHospitalName, mDepartmentID,
					mDepartmentName, info);
		}
	}

	//AlertDialogFragment顯示
	private void ShowDialogFragment(final byte type, String title, final String message, String positiveText) {
		// run() calls this on its worker thread.
		if (!AlertDialogFragment.canShowFrom(this, type, message, () -> ShowDialogFragment(type, title, message, positiveText))) return;
		//檢查FragmentDialog狀態
		if (CheckDialogIsDismiss("AlertDialogFragment")) {
			//FragmentDialog管理員
			FragmentManager fragmentManager = getFragmentManager();
			//FragmentDialog
			AlertDialogFragment dialogFragment = null;
			//判斷類型
			switch (type) {
				//顯示MessageDialogFragment
				case 0:
					// Only type value 0 builds a dialog; any other type leaves dialogFragment null
					// and nothing is shown.
					dialogFragment = AlertDialogFragment.newMessageDialog(title, message, positiveText, null);
					break;
			}
			//顯示
			if (dialogFragment != null) {
				//設定Listener
				dialogFragment.setOnDialogFragmentListener(this);
				//顯示
				dialogFragment.show(fragmentManager, "AlertDialogFragment");
			}
		}
	}
	//檢查DialogFragmnet是否釋放
	private boolean CheckDialogIsDismiss(String tag) {
		//取得DialogFragment
		Fragment myDialog = getFragmentManager().findFragmentByTag(tag);
		//Dialog不存則
		if (myDialog == null) {
			// A dialog already shown under this tag blocks a new one, so repeated errors do not
			// stack dialogs.
			return true;
		}
		//Dialog存在則
		else {
			return false;
		}
	}
	//執行續回呼
	@Override
	public void run() {
		//回應字串
		String response = null;
		//要求
		SoapObject request = new SoapObject(mServiceNameSpace, mServiceMethod);
		// Runs on mThread and makes one fetch attempt. It sends hospital, date range, an empty
		// NOON value and the department, then either schedules a retry and returns, or reaches a
		// final outcome and tears the thread down at the end.
		request.addProperty("strHOSP_ID", mHospitalID);
		request.addProperty("strBDate", mBeginDate);
		request.addProperty("strEDate", mEndDate);
		request.addProperty("strNOON", "");
		request.addProperty("strHDEPT_CODE", mDepartmentID);
		request.addProperty("strHDEPT_NAME", mDepartmentName);
		//封包
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// Sets the envelope to .NET-style serialization, as used by the service being called.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		//編碼
		MarshalBase64 marshal = new MarshalBase64();
		// Registers base64 marshalling on the envelope, so byte arrays in the call can be
		// serialized.
		marshal.register(envelope);
		//嘗試呼叫方法
		try {
			//建立SoapTransport
			MyHttpsTransportSE httpTransport = new MyHttpsTransportSE(getContext(), "regapp", mServiceDomain, 443, mServiceFile, 15000);
			//呼叫服務回應
			httpTransport.call(mServiceAction, envelope);
			//取得回應
			if (envelope.getResponse() != null) {
				// Uses the text form of the response body; the JSON payload is cut out of that
				// text further down.
				response = envelope.bodyIn.toString();
			}
		}
		//例外
		catch(Exception exception) {
			// Any failure, including a timeout or transport error, is treated like an empty reply
			// and goes through the retry count below.
			response = null;
			//log
			Log.d("@@@@", "Exception=" + exception.getMessage());
		}
		//取得資料
		JSONArray jsonArray = null;
		// At most one of jsonArray and jsonObject ends up non-null; if both stay null, the parsing
		// block below is skipped.
		JSONObject jsonObject = null;
		//沒有回應
		if (response == null) {
			//超過指定重試次數
			if (++mCurrentCount == mReconectMaxCount) {
				//顯示網路錯誤
				ShowDialogFragment(AlertDialogFragment.TYPE_MESSAGE, null, mResources.getString(R.string.net_error), mResources.getString(R.string.confirm));
			}
			//沒有超過指定重試次數
			else {
				//重新驅動
				if (mThread != null && mThreadHandler != null) {
					// Reposts itself on the same looper after the delay. With the max at 3,
					// failures one and two repost, and failure three shows the network error.
					// Nothing is reposted if onDestroy already cleared the thread or handler.
					mThreadHandler.postDelayed(this, mNetDelayMilliseconds);
				}

				// Returning here skips the teardown at the bottom, so the thread stays alive for
				// the delayed retry.
				return;
			}
		}
		//有回應但字串長度為0或無法取得資料
		else if (response.length() == 0 || response.contains("anyType{}")) {
			//提示無資料
			ShowDialogFragment(AlertDialogFragment.TYPE_MESSAGE, null, mResources.getString(R.string.no_data), mResources.getString(R.string.confirm));
		}
		else {
			//容器
			String jsonText = "";
			//取得資料字串
			jsonText = response.substring(response.indexOf("=") + 1, response.lastIndexOf(";"));
			//解析[]資料
			try {
				// The payload is the text between the first '=' and the last ';' of the body
				// string. A list of rows parses as an array; a single row falls back to the object
				// parse below.
				jsonArray = new JSONArray(jsonText);
			}
			//不是[]嘗試解析{}
			catch(JSONException exception) {
				//解析{}資料
				try {
					jsonObject = new JSONObject(jsonText);
				}
				//資料解析錯誤
				catch(JSONException exception2) {
					//顯示資料解析錯誤
					ShowDialogFragment(AlertDialogFragment.TYPE_MESSAGE, null, mResources.getString(R.string.data_error), mResources.getString(R.string.confirm));
				}
			}
		}

		// Parsing is skipped once onDestroy has nulled mThread, so a late reply after the fragment
		// is destroyed produces no UI message.
		if (mThread != null && (jsonArray != null || jsonObject != null)) {
			//log
			LogUtils.d("jsonArray", String.valueOf(jsonArray));

			//拆解資料
			HashMap<String, HashMap<String, String[][]>> allRegDataMap = new HashMap<String, HashMap<String, String[][]>>();

			// Builds date -> (SECT_NO -> String[3][]) where the slot index is NOON_CODE-1.
			// NOON_CODE "2" fills slot 1, and "0" or "4" would throw an index error. A later row
			// with the same date, section and slot replaces the earlier one.
			try {
				//檢查是否有解析出資料
				if (jsonArray != null) {
					//遍歷
					for (int i = 0; i < jsonArray.length(); i++) {
						//取得JSON
						JSONObject jobject = jsonArray.getJSONObject(i);
						//取得REG_DATE
						String regDate = jobject.getString("REG_DATE");
						//取得SECT_NO
						String noonCode = jobject.getString("SECT_NO");
						//取得NOON_CODE
						String subNoon = jobject.getString("NOON_CODE");
						//轉換資訊
						int index = Integer.parseInt(subNoon) - 1;
						//取得指定日期挂號資料(REG_DATE)
						HashMap<String, String[][]> regDataMap = allRegDataMap.get(regDate);
						//取得指定日期診別資料(SECT_NO)
						String[][] noonDateArray = null;
						//沒有指定日期的時段資料，新增
						if (regDataMap == null) {
							// A date seen for the first time gets its own section map; an existing
							// date reuses its map, so rows for the same section fill different
							// slots of one array.
							regDataMap = new HashMap<String, String[][]>();
						}
						//有指定日期資料，則取的資料
						else {
							noonDateArray = regDataMap.get(noonCode);
						}
						//指定時段沒有資料
						if (noonDateArray == null) {
							noonDateArray = new String[3][];
						}
						//取得資訊
						String[] dataArray = new String[12];
						// The row layout is: 0 NOON_CODE, 1 SECT_NO, 2-5 doctor and sub-doctor
						// codes and names, 6 STOP_FLAG, 7 FULL, 8 NOTICE, 9 REG_DATE, 10
						// OUTTIME_FLAG, 11 PHONE_FLAG.
						dataArray[0] = subNoon;
						dataArray[1] = jobject.getString("SECT_NO");
						dataArray[2] = jobject.getString("DR_CODE");
						dataArray[3] = jobject.getString("DR_NAME");
						dataArray[4] = jobject.getString("SUBDR_CODE");
						dataArray[5] = jobject.getString("SUBDR_NAME");
						dataArray[6] = jobject.getString("STOP_FLAG");
						dataArray[7] = jobject.getString("FULL");
						dataArray[8] = jobject.getString("NOTICE");
						String outtimeFlag = jobject.getString("OUTTIME_FLAG");
						String phoneFlag = jobject.getString("PHONE_FLAG");
						dataArray[9] = regDate;
						dataArray[10] = outtimeFlag;
						dataArray[11] = phoneFlag;
						//指定時段放入資訊
						noonDateArray[index] = dataArray;
						//放入Map中，取代或另存新建
						regDataMap.put(noonCode, noonDateArray);
						//放入指定日期的所有資訊
						allRegDataMap.put(regDate, regDataMap);
					}
				}
				//沒有JSON[]資料(無診別)
				else {
					//建立時段資料資料
					String[][] noonDateArray = new String[3][];
					//取得資訊
					String[] dataArray = new String[12];
					//取得REG_DATE
					String regDate = jsonObject.getString("REG_DATE");
					//取得SECT_NO
					String noonCode = jsonObject.getString("SECT_NO");
					//取得NOON_CODE
					String subNoon = jsonObject.getString("NOON_CODE");
					//轉換資訊
					int index = Integer.parseInt(subNoon) - 1;
					//轉換資訊
					String subDrCode = jsonObject.getString("DR_CODE");
					//轉換資訊
					String subDrName = jsonObject.getString("DR_NAME");
					//轉換資訊
					String subSubDrCode = jsonObject.getString("SUBDR_CODE");
					//轉換資訊
					String subSubDrName = jsonObject.getString("SUBDR_NAME");
					//轉換資訊
					String stopFlag = jsonObject.getString("STOP_FLAG");
					//轉換資訊
					String full = jsonObject.getString("FULL");
					//轉換資訊
					String notice = jsonObject.getString("NOTICE");
					//轉換資訊
					String outtimeFlag = jsonObject.getString("OUTTIME_FLAG");
					//轉換資訊
					String phoneFlag = jsonObject.getString("PHONE_FLAG");
					//取得資訊
					dataArray[0] = subNoon;
					// The single-object branch fills the same 12-field layout, producing exactly
					// one date with one section.
					dataArray[1] = noonCode;
					dataArray[2] = subDrCode;
					dataArray[3] = subDrName;
					dataArray[4] = subSubDrCode;
					dataArray[5] = subSubDrName;
					dataArray[6] = stopFlag;
					dataArray[7] = full;
					dataArray[8] = notice;
					dataArray[9] = regDate;
					dataArray[10] = outtimeFlag;
					dataArray[11] = phoneFlag;
					//指定時段放入資訊
					noonDateArray[index] = dataArray;
					//新增時段資料資料
					HashMap<String, String[][]> regDataMap = new HashMap<String, String[][]>();
					//放入指定時段資料
					regDataMap.put(noonCode, noonDateArray);
					//放入指定日期的所有資訊
					allRegDataMap.put(regDate, regDataMap);
				}
				//SET集合
				Set<Map.Entry<String, HashMap<String, String[][]>>> allRegDataSet = allRegDataMap.entrySet();
				//SET轉換ArrayList
				List<Map.Entry<String, HashMap<String, String[][]>>> allRegDataList = new ArrayList<Map.Entry<String, HashMap<String, String[][]>>>(allRegDataSet);
				//排序
				Collections.sort(allRegDataList, new Comparator<Map.Entry<String, HashMap<String, String[][]>>>() {
					@Override
					public int compare(Entry<String, HashMap<String, String[][]>> arg0,
									   Entry<String, HashMap<String, String[][]>> arg1) {
						// REG_DATE keys are compared as integers, so same-length date strings sort
						// chronologically, for example 1130305 before 1130312.
						return Integer.parseInt(arg0.getKey()) - Integer.parseInt(arg1.getKey());
					}
				});
				//批次處理中文星期
				SimpleDateFormat sdf = new SimpleDateFormat("E");
				// The pattern "E" prints the short weekday name, and that name is replaced by the
				// resource array. Short weekday arrays are indexed by Calendar.SUNDAY..SATURDAY,
				// so the resource must follow that layout.
				DateFormatSymbols dfs = sdf.getDateFormatSymbols();
				// Changing the date format symbols changes what the "E" pattern prints for every
				// date formatted below.
				dfs.setShortWeekdays(mResources.getStringArray(R.array.day_of_week_0));
				sdf.setDateFormatSymbols(dfs);
				//處理日期
				Calendar calendar = Calendar.getInstance();
				//星期
				String day = "";
				//遍歷資料
				List<Object[]> infoList = new ArrayList<Object[]>();
				// Each sorted date becomes one infoList entry, holding the display date, the
				// weekday and its sections in sorted order.
				for (int i = 0; i < allRegDataList.size(); i++) {
					String allRegDataDate = allRegDataList.get(i).getKey();
					//分解日期資訊
					String year = allRegDataDate.substring(0, 3);
					// Splits a 7-digit REG_DATE into a 3-digit year, a month and a day, and the
					// year is then offset by 1911. For 1130305: year 113 + 1911 = 2024, month 03
					// becomes Calendar month 2, day 5.
					String month = allRegDataDate.substring(3, 5);
					String date = allRegDataDate.substring(5);
					//設定日期
					calendar.set(Integer.parseInt(year) + 1911, Integer.parseInt(month) - 1, Integer.parseInt(date));
					//取得星期
					day = sdf.format(calendar.getTime());
					//取得指定日期的所有資訊
					HashMap<String, String[][]> regDataMap = allRegDataList.get(i).getValue();
					//取得診別
					Set<Entry<String, String[][]>> regDataMapSet = regDataMap.entrySet();
					List<Entry<String, String[][]>> regDataMapList = new ArrayList<Entry<String, String[][]>>(regDataMapSet);
					//排序
					Collections.sort(regDataMapList, new Comparator<Map.Entry<String, String[][]>>() {
						@Override
						public int compare(Entry<String, String[][]> arg0,
										   Entry<String, String[][]> arg1) {
							//判斷是否為英文
							if (Pattern.matches("[a-zA-Z]+", arg0.getKey()) || Pattern.matches("[a-zA-Z]+", arg1.getKey())) {
								// When either key is all letters the two are reported as equal, so
								// such keys keep their relative order, and numeric comparison is
								// only used when neither key is all letters.
								return 0;
							}
							// Numeric keys sort ascending; "3" comes before "12", unlike a string
							// sort.
							return Integer.parseInt(arg0.getKey()) - Integer.parseInt(arg1.getKey());
						}
					});
					//取得指定日期時段資料
					List<String[][]> noonList = new ArrayList<String[][]>();
					//遍歷
					for (int j = 0; j < regDataMapList.size(); j++) {
						//放入指定時段資料
						noonList.add(regDataMapList.get(j).getValue());
					}
					//放入項目
					infoList.add(new Object[]{month + "/" + date, day, noonList});
				}
				//判斷資料是否有誤(判斷日期存不存在)
				if (infoList.isEmpty()) {
					//提示無日期掛號資訊
					ShowDialogFragment(AlertDialogFragment.TYPE_MESSAGE, null, mResources.getString(R.string.no_register_date), mResources.getString(R.string.confirm));
				}
				//資料OK，可放入
				else {
					//建立訊息
					Message message = Message.obtain();
					// what 0 is the only case ViewUpdateHandler handles; it appends these days to
					// both adapters on the main thread.
					message.what = 0;
					message.obj = infoList;
					//發送
					mViewUpdate.sendMessage(message);
				}
			}
			//例外
			catch(JSONException exception) {
				//提示資料解析錯誤
				ShowDialogFragment(AlertDialogFragment.TYPE_MESSAGE, null, mResources.getString(R.string.data_error), mResources.getString(R.string.confirm));
			}
		}
		//取消handler
		if (mThreadHandler != null) {
			//移除執行呼叫
			mThreadHandler.removeCallbacks(this);
			// Reached after every non-retry outcome (data sent, no data, parse error, or the final
			// network error), so each fetch cycle ends with no live thread.
			mThreadHandler = null;
		}
		//結束執行緒
		if (mThread != null) {
			//結束執行
			mThread.quit();
			// The retry button checks for a null or dead thread and builds a new one before
			// fetching again.
			mThread = null;
		}
	}
}
