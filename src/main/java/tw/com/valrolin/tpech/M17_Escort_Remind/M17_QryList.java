/*
 * Lists the records of one query response by date and opens a single record in M17_QryListDetail
 * when tapped. getBundle takes the serialized CGetRS from the extras under "data". The adapter
 * draws one row per element of its result list, showing each element's expdate cut down to a date.
 * A tap sends the element at that position, again under "data", so the detail screen receives one
 * record rather than the whole response. Both the adapter and the click handler treat list
 * positions and result indices as the same numbers.
 */
package tw.com.valrolin.tpech.M17_Escort_Remind;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import tw.com.valrolin.tpech.M16_Refill.BaseClass.CM16Base;
import tw.com.valrolin.tpech.M17_Escort_Remind.BaseClass.CGetRS;
import tw.com.valrolin.tpech.R;

public class M17_QryList extends CM16Base {
    private CGetRS mData;
    private String hospitalID;
    private String hospitalName;

    private ListView myListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m17_activity_qry_list);
        getBundle();
        initUI();
    }

    private void getBundle() {
        Bundle bundle = this.getIntent().getExtras();
        hospitalID = bundle.getString("hospitalID");
        hospitalName = bundle.getString("hospitalName");
        // The cast expects a CGetRS under "data", which is what M17_Qry puts there.
        mData = (CGetRS) bundle.getSerializable("data");
        Log.d("hospitalID", "");

    }

    private void initUI() {
        myListView = findViewById(R.id.list);
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The position indexes getResult directly, which holds because getCount returns
                // that list's size; M17_QryListDetail casts the element back to CGetRS.LitResult.
                bundle.putSerializable("data", (Serializable) mData.getResult().get(position));

                Intent intent = new Intent(M17_QryList.this, M17_QryListDetail.class);
                intent.putExtras(bundle);

                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//修改intent

                M17_QryList.this.startActivity(intent);
            }
        });

        MyAdapter myAdapter = new MyAdapter(this);
        myListView.setAdapter(myAdapter);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            // A missing response or a null result list yields an empty list instead of a
            // dereference of null.
            if (mData == null || mData.getResult() == null)
                return 0;
            else
                return mData.getResult().size();
        }


        /**
         * Both return the position itself; the click handler looks the record up by position and
         * never calls these.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.m17_activity_qry_list_item, null);
                holder = new ViewHolder();
                holder.tv_date = convertView.findViewById(R.id.txt_date);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // expdate stays empty whenever parsing fails, and that emptiness selects the fallback
            // below.
            String expdate = "";
            try {
                // A value in the form yyyy-MM-ddTHH:mm:ss is reduced to its yyyy-MM-dd part; parse
                // reads from the start and ignores trailing text such as fractional seconds. Both
                // formats use the default time zone, so the day is unchanged.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                Date sourceDate = sdf.parse(((CGetRS.LitResult) mData.getResult().get(position)).getExpdate());
                // 定義轉化後格式
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                String sourceTime = sdf2.format(sourceDate);
                expdate = sourceTime;
            } catch (Exception e) {
                e.toString();
            }

            // When reformatting fails, the raw server string is shown as is, so a value in another
            // format still appears.
            holder.tv_date.setText(expdate.isEmpty()
                    ? ((CGetRS.LitResult) mData.getResult().get(position)).getExpdate() : expdate);

            return convertView;
        }
    }

    /**
     * Holds the row's date view so getView can reuse it on recycled rows.
     */
    public final class ViewHolder {
        TextView tv_date;
    }
}
