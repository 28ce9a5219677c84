/*
 * Lists three progress screens under one title. The first entry uses the base class's default
 * handling, and the other two open ProgressListDetailActivity with the incoming extras plus the
 * entry's parameter and name.
 */
package tw.com.valrolin.tpech.department;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tw.com.valrolin.tpech.BaseListActivity;
import tw.com.valrolin.tpech.R;

public class ProgressListActivity extends BaseListActivity
{

	protected List<CListData> getListData() 
	{  
		return new ArrayList<CListData>() {
			{
				// Each entry pairs a label with a parameter string, and the first entry's
				// parameter is empty.
				add(new CListData( "看診進度"			, DepartmentListActivity.class, ""));
				add(new CListData( "掛號批價櫃台"	   	, DepartmentListActivity.class, "1"));
				add(new CListData( "領藥進度"			,   DepartmentListActivity.class, "2"));
			}
		};
	}
		
	protected void bindView()
	{
		super.bindView();  
		((TextView) findViewById(R.id.textView_title)).setText(R.string.schedule_progress);	
	}

	protected void goFunction(int position)
	{
		if(position == 0) //看診進度
		{	
			super.goFunction(position); 
		}
		else //掛號批價櫃台,領藥進度
		{
			Intent it = new Intent();
			Bundle bundle = new Bundle();
		
			// Without incoming extras, the detail screen gets an empty bundle with no Progress_Sys
			// or Progress_Title.
			if (getIntent().getExtras() != null)
			{
				bundle = getIntent().getExtras();
				// getListData builds a new list on each call, so the lookups by position always
				// match the order listed above.
				bundle.putString("Progress_Sys", getListData().get(position).getmParameter()); 
				bundle.putString("Progress_Title", getListData().get(position).getmName()); 
			}
			
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			it.putExtras(bundle);
			it.setClass(ProgressListActivity.this, ProgressListDetailActivity.class);
			startActivity(it);
		}
		
	}



}
