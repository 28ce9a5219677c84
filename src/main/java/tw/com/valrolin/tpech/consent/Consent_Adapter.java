/*
 * Adapter that turns the jobs from the consent query into list rows. Each row shows a job's
 * creation time, template name and status, plus one sub-row per signing-history entry giving the
 * signer's name and whether they have signed. Rows are recycled with a ViewHolder cached in the
 * view's tag.
 */
package tw.com.valrolin.tpech.consent;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tw.com.valrolin.tpech.R;

public class Consent_Adapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The caller's list is stored as given, and the activity's click handler indexes the same list
     * by row position.
     */
    private ArrayList<CQueryJob.Jobs> mJobs;

    public Consent_Adapter(Context mContext, ArrayList<CQueryJob.Jobs> jobs) {
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(mContext);
        this.mJobs = jobs;

    }

    @Override
    public int getCount() {
        // A null job list yields an empty list view instead of an exception.
        return mJobs != null ? mJobs.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Callers get job data from their own list by position, not through getItem or getItemId.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Consent_Adapter.ViewHolder holder;

        if (convertView == null) {
            //載入item, 設置holder, 做Tag
            convertView = mInflater.inflate(R.layout.list_item_01, null);
            holder = new Consent_Adapter.ViewHolder();
            holder.time = convertView.findViewById(R.id.tv_consent_time);
            holder.name = convertView.findViewById(R.id.tv_consent_name);
            holder.status = convertView.findViewById(R.id.tv_consent_status);
            holder.subLayout = (LinearLayout) convertView.findViewById(R.id.sub_layout);
            convertView.setTag(holder);
        } else {
            //直接Binding
            holder = (Consent_Adapter.ViewHolder) convertView.getTag();
        }
        // Each job is expected to have jobinfo; a null one fails here when the row is drawn.
        CJobInfo jobs = mJobs.get(position).jobinfo;
        List<CJobSignHists> jobsignhists = mJobs.get(position).jobsignhists;
        holder.time.setText(jobs.getCREATE_TIME());
        holder.name.setText(jobs.getTEMP_NAME());
        holder.status.setText(jobs.getJOB_STATUS());

        // Recycled rows still hold the previous job's signer sub-rows, so they are cleared first;
        // otherwise signers from other jobs would pile up.
        holder.subLayout.removeAllViews();
        if (jobsignhists != null) {
            for (CJobSignHists subItem : jobsignhists) {
                View subView = LayoutInflater.from(mContext).inflate(R.layout.list_item_02, null);
                TextView tvUser = subView.findViewById(R.id.tv_consent_user);
                TextView tvSign = subView.findViewById(R.id.tv_consent_user_signature);
                tvUser.setText(subItem.getSIGNER_NAME());

                // Each signer starts as a red "未簽名"; versions N and later take the call with a
                // mode flag, and older ones use the single-argument form.
                Spanned signMessage;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    signMessage = Html.fromHtml("<font color=red>未簽名</font>", Html.FROM_HTML_MODE_COMPACT);
                else
                    signMessage = Html.fromHtml("<font color=red>未簽名</font>");

                // The test ignores case and looks for "complete" anywhere, so "COMPLETE" and
                // "Completed" both show "已簽名", while a null or empty status keeps the red label.
                if (!TextUtils.isEmpty(subItem.getSIGN_STATUS()) && subItem.getSIGN_STATUS().toLowerCase().contains("complete"))
                    signMessage = Html.fromHtml("已簽名");

                tvSign.setText(signMessage);
                holder.subLayout.addView(subView);
            }
        }

        return convertView;
    }

    /**
     * getView fills only time, name, status and subLayout; the other fields are never assigned
     * there.
     */
    class ViewHolder {
        TextView time;
        TextView dept;
        TextView name;
        TextView userSignature;
        TextView familySignature;
        TextView status;
        LinearLayout subLayout;
    }
}
