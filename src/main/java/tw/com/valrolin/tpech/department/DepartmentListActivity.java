/*
 * Shows a hospital's departments, grouped under department groups, after fetching them from a SOAP
 * web service over HTTPS, and opens a time screen when a department is tapped. The activity reads
 * WHICH, HOSP_ID and HOSP_NAME from its intent, sets its title and installs the fragment. The
 * fragment posts itself as a Runnable onto a HandlerThread. run() calls the service, retries after
 * a delay when the call fails, and parses the reply into group names with per-group rows. It
 * passes these to ViewUpdateHandler on the main thread, which fills ListItemAdapter. Errors go
 * through ShowDialogFragment, and the retry button starts the worker again.
 */
package tw.com.valrolin.tpech.department;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import tw.com.valrolin.tpech.MyFragmentActivity;
import tw.com.valrolin.tpech.MyHttpsTransportSE;
import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.progress.ProgressTimeActivity;
import tw.com.valrolin.tpech.register.RegisterTimeActivity;
import tw.com.valrolin.tpech.utility.SystemService;
import tw.com.valrolin.tpech.view.AlertDialogFragment;
import tw.com.valrolin.tpech.view.OnDialogFragmentListener;

public class DepartmentListActivity extends MyFragmentActivity implements View.OnClickListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		DepartmentExpandableListFragment edlf;
		Bundle bundle = getIntent().getExtras();
		// A WHICH value other than WHICH_REGISTER or WHICH_PROGRESS leaves the title as the layout
		// sets it, but the fragment is still created.
		byte which = bundle.getByte("WHICH");
		
		switch (which)
		{
		case DepartmentExpandableListFragment.WHICH_REGISTER:
			((TextView) findViewById(R.id.textView_title)).setText(R.string.active_register);
			break;
			 
		case DepartmentExpandableListFragment.WHICH_PROGRESS:
			((TextView) findViewById(R.id.textView_title)).setText(R.string.schedule_progress2);
			break;
		}
		
		// The same three extras become fragment arguments, so the fragment reads them in its own
		// onCreate instead of from the activity's intent.
		edlf = DepartmentExpandableListFragment.newInstance(which, bundle.getString("HOSP_ID"), bundle.getString("HOSP_NAME"));
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.frameLayout_content, edlf, "DepartmentExpandableListFragment");
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.commit();
	}
	
	@Override
	protected int getLayout()
	{
		return R.layout.department;
	}
 
	public static class DepartmentExpandableListFragment extends Fragment implements View.OnClickListener, 
																					 Runnable, 
																					 OnDialogFragmentListener, 
																					 ExpandableListView.OnGroupExpandListener, 
																					 ExpandableListView.OnChildClickListener
	{
		/**
		 * These WHICH values choose both the service method that is called and the activity that a
		 * child tap opens.
		 */
		public  static final byte   WHICH_REGISTER 		  = 0;
		public  static final byte   WHICH_PROGRESS 		  = 1;
		private        String 	   mServiceDomain;
		private		   String 	   mServiceNameSpace;
		private 	   String 	   mServiceFile;
		private	 	   String 	   mServiceMethod;
		private  	   String 	   mServiceAction;
		private 	   String 	   mHospitalID;
		private 	   String 	   mHospitalName;
		private        byte   	   mWhich;
		
		private 	   int    mReconectMaxCount  = 3;   // 網路連線最多連幾次(連續N次連不上伺服器)
		private 	   int    mNetDelayMilliseconds  = 1000; // 等幾豪秒再連下一次

		
		private        HandlerThread mThread;
		private        Handler   	 mThreadHandler;
		private        ViewUpdateHandler mViewUpdate;
		/** The worker reads its strings here: the fragment's own getString fails once it is detached. */
		private Resources mResources;
		
		/**
		 * Counts failed calls in a row; run() increments it and compares it with
		 * mReconectMaxCount, and the retry button resets it to 0.
		 */
		private        byte          mCurrentCount = 0;
		private        int 			 mLastExpandedPosition = -1;    // 上次展開的grop id


		
		public static DepartmentExpandableListFragment newInstance(byte which, String hospitalID, String hospitalName)
		{
			DepartmentExpandableListFragment f = new DepartmentExpandableListFragment();

			Bundle args = new Bundle();
			args.putByte("WHICH", which);
			args.putString("HOSP_ID", hospitalID);
			args.putString("HOSP_NAME", hospitalName);

			f.setArguments(args);
			return f; 
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			
			Resources rs = getResources();
			mResources = rs;
			mServiceNameSpace 		   = rs.getString(R.string.service_name_space);  
			mServiceDomain    		   = rs.getString(R.string.service_domain);  
			mServiceFile      		   = rs.getString(R.string.service_file);
			// These resource values replace the field defaults of 3 tries and 1000 ms before any
			// call is made.
			mReconectMaxCount          = rs.getInteger(R.integer.reconnect_max_count);
			mNetDelayMilliseconds  	   = rs.getInteger(R.integer.net_delay_milliseconds);

			Bundle args = getArguments();
			mWhich = args.getByte("WHICH");
			mHospitalID = args.getString("HOSP_ID");
			mHospitalName = args.getString("HOSP_NAME");

			// Any other mWhich value leaves mServiceMethod and mServiceAction null.
			switch (mWhich)
			{
			case WHICH_REGISTER:
				mServiceMethod = getString(R.string.service_method_11);
				mServiceAction = getString(R.string.service_soap_action_11);
				break;
				
			case WHICH_PROGRESS:
				mServiceMethod = getString(R.string.service_method_12);
				mServiceAction = getString(R.string.service_soap_action_12);
				break;
			}
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			return inflater.inflate(R.layout.expandablelistview, container, false);
		}

		@Override  
		public void onActivityCreated(Bundle savedInstanceState)
		{
			super.onActivityCreated(savedInstanceState);
			
			// The Handler is created here on the main thread, so its messages run on the UI
			// thread; run() depends on this to update views from the worker.
			mViewUpdate = new ViewUpdateHandler(this); 

			ExpandableListView elv = getView().findViewById(android.R.id.list);
			elv.setAdapter(new ListItemAdapter(getActivity()));
			elv.setOnGroupExpandListener(this);
			elv.setOnChildClickListener(this);
			getView().findViewById(R.id.button_retry).setOnClickListener(this);

			// Without a network no worker starts, and only the retry button can start one later.
			if (SystemService.isNetworkEnable(getActivity()))
			{ 
				mThread = new HandlerThread("department list");
				mThread.start();
				mThreadHandler = new Handler(mThread.getLooper()); 
				mThreadHandler.post(this);
			}
			else
				ShowDialogFragment(AlertDialogFragment.TYPE_MESSAGE, null, getString(R.string.no_network), getString(R.string.confirm)); 
		}


		@Override
		public void onResume()
		{
			super.onResume();
		}
		

		@Override
		public void onPause()
		{
			super.onPause();
		}


		@Override
		public void onDestroy()
		{
			super.onDestroy();
			
			// Removing pending posts and quitting the looper stops a delayed retry from running
			// after destruction; run() checks these fields for null before it reschedules.
			if (mThreadHandler != null)
			{
				mThreadHandler.removeCallbacks(this);
				mThreadHandler = null;
				
			}
			
			if (mThread != null)
			{
				mThread.quit();
				mThread = null;
			}
			
		}


		@Override  // implements ExpandableListView.OnGroupExpandListener
		public void onGroupExpand(int groupPosition)
		{
			// Keeps at most one group open, because expanding a different group collapses the one
			// expanded before it.
			if (mLastExpandedPosition != -1 && groupPosition != mLastExpandedPosition)
			{
				((ExpandableListView) getView().findViewById(android.R.id.list)).collapseGroup(mLastExpandedPosition); 
			}
			
			mLastExpandedPosition = groupPosition;  
		}

		@Override  // implements ExpandableListView.OnChildClickListener
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
		{
			// The tag is the four-field row set by getChildView, so data[2] is HDEPT_CODE and
			// data[3] is HDEPT_NAME.
			String[] data = (String[]) v.getTag();
			Bundle bundle;
			Intent it;
			
			switch (mWhich)
			{
			case WHICH_REGISTER:
				bundle = new Bundle();
				bundle.putString("HOSP_ID", mHospitalID);
				bundle.putString("HOSP_NAME", mHospitalName);
				bundle.putString("HDEPT_CODE", data[2]);
				bundle.putString("HDEPT_NAME", data[3]);
				it = new Intent();
				it.putExtras(bundle);  
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				it.setClass(getActivity(), RegisterTimeActivity.class);
				startActivity(it);  
				break;
				
			case WHICH_PROGRESS:
				bundle = new Bundle();
				bundle.putString("HOSP_ID", mHospitalID);
				bundle.putString("HOSP_NAME", mHospitalName);
				bundle.putString("HDEPT_CODE", data[2]);
				bundle.putString("HDEPT_NAME", data[3]);
				it = new Intent();
				it.putExtras(bundle);  
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				it.setClass(getActivity(), ProgressTimeActivity.class);
				startActivity(it);  
				break;
			}
			
			// Returning false reports the click as not consumed.
			return false;
		}

		
		@Override 
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.button_retry:
				
				// Without a network the button does nothing, and the empty view stays as it was.
				if (SystemService.isNetworkEnable(getActivity()))
				{ 
					View emptyView = getView().findViewById(android.R.id.empty);
					emptyView.findViewById(R.id.progressBar_loading).setVisibility(View.VISIBLE);
					emptyView.findViewById(R.id.linearLayout_message).setVisibility(View.GONE);

					// Resetting the count gives the retry the full number of attempts again.
					mCurrentCount = 0;
					// run() quits its thread and nulls both fields when it finishes, so a fresh
					// HandlerThread and Handler are built here when needed.
					if (mThread == null)
						mThread = new HandlerThread("department list");

					if (!mThread.isAlive())
						mThread.start();

					if (mThreadHandler == null)
						mThreadHandler = new Handler(mThread.getLooper()); 
					
					mThreadHandler.post(this);
				}
				break;
			}
		}
		
		////////////////////////////////////////////////////////////////////////////////
		// implements OnDialogFragmentListener
		////////////////////////////////////////////////////////////////////////////////

		@Override
		public void onDialogFragmentClick(int dialogTag, int button, String rText) 
		{
			// Any dialog button replaces the spinner with the message area and shows the dialog's
			// text there.
			View emptyView = getView().findViewById(android.R.id.empty);  // 未轉完前會顯示這個文字
			emptyView.findViewById(R.id.progressBar_loading).setVisibility(View.GONE);
			emptyView.findViewById(R.id.linearLayout_message).setVisibility(View.VISIBLE);
			((TextView) emptyView.findViewById(R.id.textView_message)).setText(rText);
		}

		////////////////////////////////////////////////////////////////////////////////
		// implemant Runnable methods
		////////////////////////////////////////////////////////////////////////////////

		@Override
		public void run()
		{
			Log.d("@@@@ https", "https SOAP");
			
			String responseString;
			SoapObject request = null;  
			SoapSerializationEnvelope envelope = null;
			JSONArray jArray = null;
			JSONObject jO = null;
			String s;  

			// The request carries the hospital id as strHOSP_ID. For both WHICH values, it uses
			// the method chosen in onCreate.
			request = new SoapObject(mServiceNameSpace, mServiceMethod);
			request.addProperty("strHOSP_ID", mHospitalID);

			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
			// dotNet is the ksoap2 switch for .NET-style SOAP services.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			new MarshalBase64().register(envelope); // serialization

			// A null result means the call threw an exception or returned no response, and it
			// counts as a failed attempt.
			responseString = HttpsTransportConnect(envelope);
			if (responseString == null) 
			{
				// With a maximum of 3, failures 1 and 2 reschedule, and failure 3 makes the count
				// equal the maximum, so net_error is shown instead.
				if (++mCurrentCount != mReconectMaxCount)
				{
					// The fields are checked because onDestroy may have cleared them. Returning
					// early keeps the thread alive so the delayed post runs on the same looper.
					if (mThread != null && mThreadHandler != null)
						mThreadHandler.postDelayed(this, mNetDelayMilliseconds);

					return;
				} 
				
				// After the last failed attempt, control falls through to the teardown at the end
				// of run().
				ShowDialogFragment(AlertDialogFragment.TYPE_MESSAGE, null, mResources.getString(R.string.net_error), mResources.getString(R.string.confirm));
			}
			else
			{
				// An empty reply, or one containing anyType{}, is treated as having no
				// departments.
				if (responseString.length() == 0 || responseString.contains("anyType{}"))
					ShowDialogFragment(AlertDialogFragment.TYPE_MESSAGE, null, mResources.getString(R.string.no_data), mResources.getString(R.string.confirm));
				else // 有回傳值 
				{
					// The payload is the text between the first '=' and the last ';' of the body's
					// string form. For example, "R{x=[...]; }" yields "[...]".
					s = responseString.substring(responseString.indexOf("=") + 1, responseString.lastIndexOf(";"));
					try 
					{
						// An array is tried first, then a single object. If both fail, data_error
						// is shown and both stay null, so the list step below is skipped.
						jArray = new JSONArray(s);
					}
					catch (JSONException e)  
					{
						try 
						{
							jO = new JSONObject(s);
						}
						catch (JSONException e1) 
						{
							ShowDialogFragment(AlertDialogFragment.TYPE_MESSAGE, null, mResources.getString(R.string.data_error), mResources.getString(R.string.confirm));
						}
					} 
				}
			}

			// Lists are built only when a parse succeeded and the worker has not been torn down.
			if (mThread != null && (jArray != null || jO != null))   
			{
				List<String> groupList = new ArrayList<String>();
				List<List<String[]>> childList = new ArrayList<List<String[]>>();
				try
				{
					// A single object becomes one group holding one child.
					if (jArray == null) // 只有一個 HDEPT_NAME, HDEPT_CODE
					{
						String[] s3 = new String[] { jO.getString("DGROUP_CODE"), jO.getString("DGROUP_NAME"),
													 jO.getString("HDEPT_CODE"),  jO.getString("HDEPT_NAME") };
						groupList.add(s3[1]);
						List<String[]> child = new ArrayList<String[]>();
						child.add(s3); 
						
						childList.add(child);
					}
					else
					{
						String[] s3;
						List<String[]> child;
						// Rows are grouped by DGROUP_NAME in first-seen order. For example, rows
						// (A,x), (B,y), (A,z) give groups [A,B] and children [[x,z],[y]].
						HashMap<String, List<String[]>> tempHM = new HashMap<String, List<String[]>>(); // HashMap<DGROUP_NAME, HDEPT_NAME>
						
						for (int i = 0; i < jArray.length(); i++) 
						{
							s3 = new String[] { jArray.getJSONObject(i).getString("DGROUP_CODE"), jArray.getJSONObject(i).getString("DGROUP_NAME"),
											    jArray.getJSONObject(i).getString("HDEPT_CODE"),  jArray.getJSONObject(i).getString("HDEPT_NAME") };

							child = (List<String[]>) tempHM.get(s3[1]);
							if (child == null)
							{
								child = new ArrayList<String[]>();
								groupList.add(s3[1]);
							}
							
							child.add(s3); 
							tempHM.put(s3[1], child);
						}
						
						// childList is built in the same order as groupList, because the adapter
						// pairs them by index.
						for (int i = 0; i < groupList.size(); i++)
							childList.add((List<String[]>) tempHM.get(groupList.get(i)));   // HDEPT_NAME 中屬於 DGROUP_NAME 項目的集合 
					}
	
					// Message code 0 carries both lists to ViewUpdateHandler on the main thread.
					Message msg = Message.obtain();
					msg.what = 0;
					msg.obj = new Object[]{groupList, childList};  
					mViewUpdate.sendMessage(msg);
				}
				catch (JSONException e)
				{
					ShowDialogFragment(AlertDialogFragment.TYPE_MESSAGE, null, mResources.getString(R.string.data_error), mResources.getString(R.string.confirm));
				}
			}

			// Any finished attempt (data, no data, parse error or final failure) ends the worker,
			// so a later attempt needs onClick to build a new thread.
			if (mThreadHandler != null)
			{
				mThreadHandler.removeCallbacks(this); 
				mThreadHandler = null;
			}
			
			if (mThread != null)
			{
				mThread.quit();
				mThread = null;
			}
			
		}
		
		/**
		 * Builds the transport for port 443 with a 15000 timeout value and makes the call. It
		 * returns the body's string form when there is a response. Any exception is logged and
		 * gives null, which run() counts as a failed attempt.
		 */
		private String HttpsTransportConnect(SoapSerializationEnvelope envelope) 
		{
			String responseString = null;

			try 
			{
				MyHttpsTransportSE androidHttpTransport = new MyHttpsTransportSE(getContext(), "regapp", mServiceDomain, 443, mServiceFile, 15000);

				Log.d("@@@@ https", "connecting ...");
				androidHttpTransport.call(mServiceAction, envelope);
				Log.d("@@@@ https", "connecting end ...");

				if (envelope.getResponse() != null)
					responseString = envelope.bodyIn.toString();
			}
			catch (Exception e)
			{
				Log.d("@@@@ https", "Exception =" + e.getMessage());
			}

			return responseString;

		}
		
		/**
		 * Holds the fragment weakly, so queued messages do not keep it alive. A message is dropped
		 * when the fragment is gone, is being removed or has no view.
		 */
		static class ViewUpdateHandler extends Handler 
		{ 
		    private final WeakReference<DepartmentExpandableListFragment> mFragment;

		    public ViewUpdateHandler(DepartmentExpandableListFragment fragment) 
		    {
		        mFragment = new WeakReference<DepartmentExpandableListFragment>(fragment);
		    }

		    @Override 
		    public void handleMessage(Message msg) 
		    {
		        DepartmentExpandableListFragment fragment = mFragment.get();

		        if (fragment != null && !fragment.isRemoving()) 
		        {
		        	if (fragment.getView() == null)  
		        		return; 
		        	
		        	ExpandableListView elv;   
		        	
		        	elv = fragment.getView().findViewById(android.R.id.list);
		        	
		        	switch (msg.what)
		        	{
		        	case 0:
						Object[] vals = (Object[]) msg.obj;
						// The adapter here is the one set in onActivityCreated, so this cast
						// depends on that setup.
						ListItemAdapter lia = (ListItemAdapter) ((ExpandableListView) elv).getExpandableListAdapter();
						lia.setItems((List<String>) vals[0], (List<List<String[]>>) vals[1]);
						lia.notifyDataSetChanged();
		        		// Hiding the empty view reveals the filled list.
		        		fragment.getView().findViewById(android.R.id.empty).setVisibility(View.GONE);
		        		break;
		        	}
		        }
		    }
		}   
		
		/**
		 * Keeps the lists passed to setItems by reference; until the first load both are null and
		 * the list shows zero groups.
		 */
		public class ListItemAdapter extends BaseExpandableListAdapter
		{
			private LayoutInflater lLayoutInflater;
			private Resources lResources;
			private List<String> lGroupList;
			private List<List<String[]>> lChildList;   // [group][child] = { DGROUP_CODE, DGROUP_NAME, HDEPT_CODE, HDEPT_NAME }
			private int        	lLastExpandedGroupPosition = -1;
			

			public ListItemAdapter(Context context) 
			{
				lResources = context.getResources();
				lLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}  
			
			public void setItems(List<String> groupList, List<List<String[]>> childList)
			{
				lGroupList = groupList;
				lChildList = childList;
			}
	
			@Override
			public Object getChild(int groupPosition, int childPosition) 
			{
				// Returns null, not an exception, before data arrives or for a group with no child
				// list.
				if (lChildList == null || lChildList.get(groupPosition) == null)
					return null;
				else
					return lChildList.get(groupPosition).get(childPosition);
			}

			@Override
			public long getChildId(int groupPosition, int childPosition) 
			{
				return childPosition;
			}

			@Override
			public int getChildrenCount(int groupPosition) 
			{
				if (lChildList == null || lChildList.get(groupPosition) == null)
					return 0;
				else
					return lChildList.get(groupPosition).size();
			}

			@Override
			public View getChildView(int groupPosition, int childPosition, 	boolean isLastChild, View convertView, ViewGroup parent) 
			{
				View v = convertView;
				
				if (convertView == null) 
				{
					// A recycled view is reused as it is; a new one is inflated only when none is
					// given.
					v = lLayoutInflater.inflate(R.layout.department_listitem_child, null);
				}

				List<String[]> child = lChildList.get(groupPosition);
				
				if (child != null)
				{
					String[] item = (String[]) child.get(childPosition);
					// The child layout's root must be a TextView, because the row view is cast
					// directly.
					TextView tv = (TextView) v;
					
					tv.setText(item[3]);
					// The row array stored as the tag is what onChildClick reads back.
					v.setTag(item);
				}
				
				return v;
			}

			@Override
			public Object getGroup(int groupPosition) 
			{
				if (lGroupList == null)
					return null;
				else
					return lGroupList.get(groupPosition);
			}

			@Override
			public int getGroupCount() 
			{
				if (lGroupList == null)
					return 0;
				else
					return lGroupList.size();
			}

			@Override
			public long getGroupId(int groupPosition) 
			{
				return groupPosition;
			}

			@Override
			public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) 
			{
				View v = convertView;
				
				if (convertView == null) 
				{
					v = lLayoutInflater.inflate(R.layout.department_listitem_group, null);
				}

				String groupItem = lGroupList.get(groupPosition);
				TextView tv = (TextView) v;
				tv.setText(groupItem);
				
				// The right-hand arrow drawable shows whether the group is expanded.
				if (isExpanded)
					tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.button_up, 0);
				else
					tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.button_dn, 0);

				return v;
			}

			@Override
			public boolean hasStableIds() 
			{
				return true;
			}

			@Override
			public boolean isChildSelectable(int groupPosition, int childPosition) 
			{
				return true;
			}  
		}
		
		private void ShowDialogFragment(byte dialogTag, String labelText, String rText, String buttonText)
		{
			// run() calls this on its worker thread.
			if (!AlertDialogFragment.canShowFrom(this, dialogTag, rText, () -> ShowDialogFragment(dialogTag, labelText, rText, buttonText))) return;
		 	// Returns when a dialog with this tag already exists, so at most one such dialog is
		 	// shown at a time.
		 	if (CheckDialogIsDismiss("AlertDialogFragment") == false)
		 		return;
		 	
		 	FragmentManager fm = getFragmentManager();
			AlertDialogFragment dialog = null;

			// Only tag value 0 builds a dialog; any other value shows nothing.
			switch (dialogTag)
			{
		 		case 0:
		 			dialog = AlertDialogFragment.newMessageDialog(labelText, rText, buttonText, null);
		 			break;
			}
			
			if (dialog != null)
			{
				// The listener sends the dialog's button press to onDialogFragmentClick, which
				// updates the empty view.
				dialog.setOnDialogFragmentListener(this);
				dialog.show(fm, "AlertDialogFragment");
			}
		}
		
		/**
		 * Returns true only when the fragment manager holds no fragment with the given tag.
		 */
		private boolean CheckDialogIsDismiss(String tag)
		{
			FragmentManager fm = getFragmentManager();
			Fragment fragment = fm.findFragmentByTag(tag);
			boolean isDismiss = false;
			
			if (fragment == null)
				isDismiss = true;
			
			return isDismiss;
		}
	}
}
