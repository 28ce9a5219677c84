/*
 * Base screen that lists functions and opens the one tapped. Subclasses supply getListData, whose
 * CListData entries give each row's name and target activity class. onCreate inflates getLayout;
 * bindView then attaches the click listener and an adapter that reads getListData for every count
 * and row request. goFunction starts the chosen class with the current extras plus the item's
 * title. A shared progress dialog is shown by showProgressBar and dismissed either directly or
 * when any message reaches mHandler, which then calls the onHandler hook.
 */
package tw.com.valrolin.tpech;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import tw.com.valrolin.tpech.M16_Refill.BaseClass.CM16Base;

public abstract class BaseListActivity extends CM16Base implements View.OnClickListener {

    protected ProgressDialog myDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before bindView, because bindView looks up the list view in
        // this layout.
        setContentView(getLayout());
        bindView();
    }

    @Override
    protected int getLayout() {
        return R.layout.m16i01_activity_refill_main;
    }

    /**
     * Called repeatedly by the adapter and by goFunction, so it should return the same list in the
     * same order each time, or tapped positions will not match the rows shown.
     */
    protected abstract List<CListData> getListData();

    /**
     * 綁定介面
     */
    @Override
    protected void bindView() {
        super.bindView();
        ListView m16i01_list_view_functions_list = findViewById(R.id.lv_m16i01_func_list);

        // A layout without the list view gets neither the click listener nor the adapter.
        if (m16i01_list_view_functions_list != null) {
            // 列表點選
            m16i01_list_view_functions_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    goFunction(position);
                }

            });

            // set list
            reloadList();
        }
    }

    protected void goFunction(int position) {
        try {
            Intent intent = new Intent();
            // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing instance of the
            // target in the task, so that instance is brought to the top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 將class清掉
            intent.setClass(this, getListData().get(position).getmC());
            if (getIntent().getExtras() != null) {
                // Extras this screen received are forwarded, then mTitle is set to the row name
                // for the next screen.
                intent.putExtras(getIntent().getExtras());
            }
            intent.putExtra("mTitle", getListData().get(position).getmName());
            startActivity(intent);
        } catch (Exception e) {
            Log.e("BaseListActivity", "Unable to open function at position " + position, e);
        }
    }


    protected void onHandler() {

    }

    /**
     * 設定列表
     */
    protected void reloadList() {
        // A new adapter is built on each call; rows show whatever getListData returns when they
        // are drawn.
        MyAdapter adapter = new MyAdapter(this);
        ListView list_m05i01_functions = findViewById(R.id.lv_m16i01_func_list);
        list_m05i01_functions.setAdapter(adapter);
    }

    /**
     * 設定ListView所需要之Adapter
     */
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getCount()
         */
        public int getCount() {

            // A null list is shown as zero rows.
            return getListData() != null ? getListData().size() : 0;
        }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getItem(int)
         */
        public Object getItem(int position) {

            return null;
        }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getItemId(int)
         */
        public long getItemId(int position) {

            return 0;
        }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Rows are inflated once and then reused; the ViewHolder kept in the view's tag avoids
            // repeated findViewById calls.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.m16i01_row_functions, null);
                holder = new ViewHolder();
                holder.txtFunctionName = (TextView) convertView.findViewById(R.id.txt_m16i01_row_function_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.txtFunctionName.setText(getListData().get(position).getmName());

            return convertView;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

        }
    }


    public void showProgressBar() {
        if (myDialog == null) {
            // Created once with the Holo Light dialog theme and reused; every call resets the
            // message to the loading text and shows the dialog only if it is not already showing.
            myDialog = new ProgressDialog(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
        }
        myDialog.setMessage(getString(R.string.loading));

        if (!myDialog.isShowing()) {
            myDialog.show();
        }
    }

    public void hideProgressBar() {
        if (myDialog != null && myDialog.isShowing()) {
            // The dialog is only dismissed, not released, so showProgressBar can show the same
            // instance again.
            myDialog.dismiss();
        }
    }

    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that creates the activity; any message, whatever its content, closes the progress dialog and
     * then runs onHandler.
     */
    protected final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (myDialog != null && myDialog.isShowing()) {
                myDialog.dismiss();
            }

            onHandler();
        }
    };


    /**
     * <p>
     * 功能列表項目的資料模型物件
     */
    public static class CListData implements Parcelable {

        /**
         * 項目名稱
         */
        private String mName;

        /**
         * page class
         */
        private Class mC;

        private String mParameter;

        /**
         * <p>
         * 建構一個功能列表項目
         * </p>
         *
         * @param Name
         * @param c
         * @param parameter
         */
        public CListData(String Name, Class c, String parameter) {
            this.mName = Name;
            mC = c;
            mParameter = parameter;
        }

        /**
         * Reads the fields in the same order writeToParcel writes them (name, class as a
         * Serializable, parameter); changing one order without the other breaks unparceling.
         */
        protected CListData(Parcel in) {
            mName = in.readString();
            mC = (Class) in.readSerializable();
            mParameter = in.readString();
        }

        /**
         * Lets the platform rebuild CListData objects, and arrays of them, from a Parcel.
         */
        public static final Creator<CListData> CREATOR = new Creator<CListData>() {
            @Override
            public CListData createFromParcel(Parcel in) {
                return new CListData(in);
            }

            @Override
            public CListData[] newArray(int size) {
                return new CListData[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(mName);
            parcel.writeSerializable(mC);
            parcel.writeString(mParameter);
        }

        /**
         * @return the mC
         */
        public Class getmC() {
            return mC;
        }

        /**
         * @return mName
         */
        public String getmName() {
            return mName;
        }

        /**
         * @return mParameter
         */
        public String getmParameter() {
            return mParameter;
        }


    }

    public final class ViewHolder {
        TextView txtFunctionName;
    }
}
