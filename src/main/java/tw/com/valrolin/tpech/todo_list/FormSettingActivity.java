/*
 * Loads the patient's form print settings from the to-do SOAP service, shows one toggle row per
 * form type, and sends the edited flags back when the title-bar button is pressed. The
 * GetFormPRINTInfo success callback builds two lists from the same results: the adapter rows,
 * which display names and hints, and mPrintList, which holds the flags to submit. Toggle listeners
 * write into mPrintList, and setFormPRINTInfo serializes it together with identity values from the
 * intent extras. The save callback then copies each accepted flag into the adapter's rows and
 * refreshes them. The save button is wired only inside the load callback, so mAdapter already
 * exists whenever the save callback reads it.
 */
package tw.com.valrolin.tpech.todo_list;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.SoapFault;

import tw.com.valrolin.tpech.CommonListActivity;
import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.todo_list.model.ApiResponse;
import tw.com.valrolin.tpech.todo_list.model.CGetFormPRINTInfoRS;
import tw.com.valrolin.tpech.todo_list.model.CSetFormPRINTInfoRQ;
import tw.com.valrolin.tpech.todo_list.model.CSetFormPRINTInfoRS;
import tw.com.valrolin.tpech.todo_list.model.IDisplayableItem;
import tw.com.valrolin.tpech.utility.AppHelper;
import tw.com.valrolin.tpech.utility.CommonAdapter;
import tw.com.valrolin.tpech.utility.KSoap2Helper;
import tw.com.valrolin.tpech.utility.LogUtils;

public class FormSettingActivity extends CommonListActivity {
    private static final String URL ="https://ws.hospital.example/WS_ToDO/WSToDoAP.asmx";
    private static final String NAMESPACE = "http://tempuri.org/";
    /**
     * Replaced with a new helper on every request, so the load call and the save call each use
     * their own instance.
     */
    private KSoap2Helper soapHelper;
    /**
     * Created in the load callback; the save callback reads and updates its rows.
     */
    CommonAdapter<CGetFormPRINTInfoRS> mAdapter;
    /**
     * Holds at most one entry per form type. Its flags change only through the toggles, and it is
     * sent as the request's PRINT_LIST.
     */
    List<CSetFormPRINTInfoRQ.PRINT_LIST> mPrintList = new ArrayList<>();
    @Override
    protected String getViewTitle() {
        return "表單列印設定";
    }
    @Override
    protected int getLayout() {
        return R.layout.form_setting;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The JSON string from AppHelper is passed unchanged as the JSInput parameter of
        // GetFormPRINTInfo.
        getFormPRINTInfo(AppHelper.Companion.getBundleJson(this));
    }
    protected void bindView() { super.bindView(); }

    private void getFormPRINTInfo(String json) {
        LogUtils.d("jsonjson",json);
        soapHelper = new KSoap2Helper(NAMESPACE, URL);
        soapHelper.setDotNet(true);
        Map<String, Object> params = new HashMap<>();
        params.put("JSInput", json);
        // onLoading and onFinish show and hide the progress bar around the request, and the result
        // arrives in onSuccess or onFailure.
        soapHelper.callMethodAsync("GetFormPRINTInfo", params, new KSoap2Helper.SoapCallback() {
            @Override
            public void onLoading() {
                showProgressBar();
            }

            @Override
            public void onFinish() {
                LogUtils.d("onFinishonFinish","onFinish");
                hideProgressBar();
            }

            @Override
            public void onSuccess(Object apiResponse) {
                ApiResponse res = ApiResponse.processResponse(FormSettingActivity.this, ApiResponse.ToDoAPI.GetFormPRINTInfo,apiResponse);
                // A null response or an IsSuccess other than "Y" shows the server message and
                // leaves the list and the save button untouched.
                if(res == null || !"Y".equals(res.getIsSuccess())){
                    showErrMessage("", ApiResponse.getMsg(res));
                    return;
                }
                List<IDisplayableItem> resultList = res.getResultList();
                if(resultList == null || resultList.isEmpty()) {
                    showErrMessage("", ApiResponse.getMsg(res));
                    return;
                }
                List<CGetFormPRINTInfoRS> tmp = new ArrayList<>();


                // Keep only one row and one print setting per form type
                mPrintList = new ArrayList<>();
                // The first result of each form type wins in both lists. For example, the results
                // A(Y), A(N), B(N) give the rows [A(Y), B(N)] and the flags [A:Y, B:N], and the
                // later A is dropped. Items of other types are ignored.
                for(IDisplayableItem item : res.getResultList()) {
                    if(item instanceof CGetFormPRINTInfoRS){
                        if(tmp.stream().anyMatch(t -> t.getFormType().equals(((CGetFormPRINTInfoRS) item).getFormType()))){
                        }
                        else{
                            tmp.add((CGetFormPRINTInfoRS)item);
                        }
                        // The request entry is built before the duplicate check, and it is
                        // discarded if the form type is already listed.
                        CSetFormPRINTInfoRQ.PRINT_LIST tmpItem = new CSetFormPRINTInfoRQ.PRINT_LIST();
                        CGetFormPRINTInfoRS GetFormPRINTInfoRS = (CGetFormPRINTInfoRS)item;
                        tmpItem.setFORM_TYPE(GetFormPRINTInfoRS.getFormType());
                        tmpItem.setPRINT_FLAG(GetFormPRINTInfoRS.getPrintFlag());

                        if(mPrintList.stream().anyMatch(t -> t.getFORM_TYPE().equals(((CGetFormPRINTInfoRS) item).getFormType()))){
                        }
                        else{
                            mPrintList.add(tmpItem);
                        }
                    }
                }
                // Reached only after a non-empty result. Each click submits mPrintList as it
                // stands at that moment.
                if(mPrintList != null){
                    Button button_right_2 = findViewById(R.id.button_right_2);
                    button_right_2.setVisibility(View.VISIBLE);
                    button_right_2.setText("設定");

                    button_right_2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setFormPRINTInfo();
                        }
                    });
                }
             // The adapter is built over the de-duplicated rows, not over the raw results.
             mAdapter = new CommonAdapter<CGetFormPRINTInfoRS>(FormSettingActivity.this, tmp, R.layout.layout_toggle_button){
                    @Override
                   public int getViewTypeCount() {
                        // Android requires every getItemViewType value to lie in 0 to count minus
                        // one, so 3 covers the values 0, 1 and 2 below. Separate types also keep
                        // the recycled views of each kind in their own pools.
                        return 3; // Total types of views
                     }

                @Override
                public int getItemViewType(int position) {
                    // Matching is by exact form name. Type 2 still gets the normal row layout from
                    // super.getView, so it differs from type 0 only in recycling.
                    CGetFormPRINTInfoRS mylitstItem = getItem(position);
                    if(mylitstItem != null){
                        if ("繳費單".equals(mylitstItem.getFormName()) || "四癌篩檢單".equals(mylitstItem.getFormName())) {
                            return 1; // View type for forms hidden from the list
                        } else if ("掛號單".equals(mylitstItem.getFormName())) {
                            return 2; // View type for掛號單
                        }
                    }
                    return 0; // Default view type
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    int viewType = getItemViewType(position);
                    // Rows of type 1 are collapsed to a zero-height placeholder, so they take no
                    // space. Their entries stay in mPrintList, and their loaded flags are
                    // therefore still submitted. A recycled view is reused only if it is already
                    // such a placeholder.
                    if (viewType == 1) {
                        if (convertView == null || convertView.getLayoutParams().height != 0) {
                            convertView = new View(parent.getContext());
                            convertView.setLayoutParams(new AbsListView.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, 0));
                        }
                        return convertView;
                    }
                    // Other view types use the normal row layout
                    return super.getView(position, convertView, parent);
                }

                @Override
                public void bind(ViewHolder holder, CGetFormPRINTInfoRS rs) {
                    // Nothing is bound when there is no holder.
                    if (holder == null) return;
                    holder.setText(R.id.tv_name,rs.getFormName());

                    final View toggleView = holder.getView(R.id.toggleButton);
                    final View hintView = holder.getView(R.id.tv_hint);
                    // The hint line is shown exactly when the loaded flag is "Y".
                    if("Y".equals(rs.getPrintFlag())){
                        hintView.setVisibility(View.VISIBLE);
                    }
                    else{
                        hintView.setVisibility(View.GONE);
                    }

                    if(toggleView instanceof ToggleButton){
                        // The form type is stored on the toggle so the listener can find the
                        // matching request entry. The previous listener is cleared before
                        // setChecked, so rebinding a recycled row does not fire it and overwrite
                        // another form's flag.
                        toggleView.setTag(R.id.toggle_tag_type, rs.getFormType());
                        holder.setText(R.id.tv_name,rs.getFormName());
                        ((ToggleButton)toggleView).setOnCheckedChangeListener(null);
                        ((ToggleButton)toggleView).setChecked("Y".equals(rs.getPrintFlag()));
                        ((ToggleButton)toggleView).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // Only the hint and mPrintList change here. The row's own print
                                // flag stays as loaded until a save response updates it.
                                if(isChecked){
                                    hintView.setVisibility(View.VISIBLE);
                                }
                                else{
                                    hintView.setVisibility(View.GONE);
                                }
                                holder.setText(R.id.tv_name,rs.getFormName());
                                // Every request entry whose form type equals the toggle's tag gets
                                // the new flag. After de-duplication that is a single entry.
                                for(CSetFormPRINTInfoRQ.PRINT_LIST cl : mPrintList){
                                    if(cl.getFORM_TYPE().equals(buttonView.getTag(R.id.toggle_tag_type))){
                                        cl.setPRINT_FLAG(isChecked ? "Y":"N");
                                    }
                                }
                                LogUtils.d("","");
                            }
                        });

                    }
                }
            };
            ListView listView = findViewById(R.id.list);
            listView.setAdapter(mAdapter);
            }

            @Override
            public void onFailure(Exception e) {
                // A SOAP fault logs its fault string, and any other exception logs its message.
                // Either way, the exception text is shown to the user.
                if (e instanceof SoapFault) {
                    SoapFault soapFault = (SoapFault) e;
                    LogUtils.d("SOAP 錯誤: ", soapFault.faultstring);
                } else {
                    LogUtils.d("錯誤: ", e.getMessage());
                }
                showErrMessage("", e.toString());
            }
            // Returns true only when the text contains "掛號單" and the flag is set.
            private boolean isShowRegFormHint(String ts,boolean b){
                if(ts.contains("掛號單") ){
                    if(b){
                        return true;
                    }
                }
                return false;
            }
            // For "掛號單" text with the flag set, API 24 and above return the regForm string
            // resource parsed as HTML, while older versions parse the text itself. Every other
            // case parses the given text with the mode that fits the running version.
            private Spanned setRegFormHint(String ts,boolean b){
                if(ts.contains("掛號單") ){
                    String tsrf = getString(R.string.regForm);
                    if(b){
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            return Html.fromHtml(tsrf, Html.FROM_HTML_MODE_LEGACY);
                        } else {
                            return Html.fromHtml(ts);
                        }
                    }
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    return Html.fromHtml(ts, Html.FROM_HTML_MODE_LEGACY);
                } else {
                    return Html.fromHtml(ts);
                }

            }

        });


    }
    /**
     * Builds the save request from the launching intent's extras and the current mPrintList, then
     * posts it to SetFormPRINTInfo.
     */
    final void setFormPRINTInfo() {
        soapHelper = new KSoap2Helper(NAMESPACE, URL);
        soapHelper.setDotNet(true);
        Map<String, Object> params = new HashMap<>();
        Bundle bundle = getIntent().getExtras();
        String birthday = "";
        String idType = "";
        String idNumber="";
        // Without extras, all three identity fields are sent as empty strings.
        if(bundle != null){
            // A missing birthday or id gives null, which Gson leaves out of the JSON by default;
            // idType must be present, as a number, and is sent one higher.
            birthday = bundle.getString("birthday");
            // For example, an idType extra of "0" is sent as "1".
            idType = String.valueOf(Integer.parseInt(bundle.getString("idType")) + 1);
            idNumber = bundle.getString("id");
        }
        CSetFormPRINTInfoRQ inputSet = new CSetFormPRINTInfoRQ();
        inputSet.setID_TYPE(idType);
        inputSet.setPAT_ID(idNumber);
        inputSet.setBIRTHDAY(birthday);
        inputSet.setPRINT_LIST(mPrintList);
        Gson gson = new Gson();
        String inputJson = gson.toJson(inputSet);
        params.put("JSInput", inputJson);
        soapHelper.callMethodAsync("SetFormPRINTInfo", params, new KSoap2Helper.SoapCallback() {
            @Override
            public void onLoading() {
                showProgressBar();
            }

            @Override
            public void onFinish() {
                LogUtils.d("onFinishonFinish","onFinish");
                hideProgressBar();
            }

            @Override
            public void onSuccess(Object apiResponse) {
                // Any exception in the block below, including a null res, is swallowed, so the
                // result message after it still appears.
                ApiResponse res = ApiResponse.processResponse(FormSettingActivity.this, ApiResponse.ToDoAPI.SetFormPRINTInfo,apiResponse);
                // Apply the print flags the server reports as saved
                try {
                    List<CGetFormPRINTInfoRS> mylist = mAdapter.getData();
                    // For each adapter row, the results are scanned for the same form type. Only
                    // items with status "S" copy their flag onto the row. For example, row B(N)
                    // with result {B, S, Y} becomes B(Y), while {B, F, Y} leaves it at N.
                    for(int i=0; i < mylist.size() && res.getResultList() != null; i++){
                        for(IDisplayableItem item : res.getResultList()) {
                            if (item instanceof CSetFormPRINTInfoRS) {
                                String formType = ((CSetFormPRINTInfoRS) item).getFormType();
                                if(formType.equals(mylist.get(i).getFormType())){
                                    if("S".equals(((CSetFormPRINTInfoRS) item).getStatus())){
                                        mylist.get(i).setPrintFlag(((CSetFormPRINTInfoRS) item).getFormFlag());
                                    }
                                }
                            }
                        }
                    }
                    // Rebinding the rows reapplies the toggle states and hints from the updated
                    // flags.
                    mAdapter.updateData();
                }
                catch(Exception ex){}
                // Without a server message, "設定成功" or "設定失敗" is shown as the default text.
                if(res != null && "Y".equals(res.getIsSuccess())){
                    showErrMessage("", ApiResponse.getMsg(res,"設定成功"));
                }
                else{
                    showErrMessage("", ApiResponse.getMsg(res,"設定失敗"));
                }

            }

            @Override
            public void onFailure(Exception e) {
                if (e instanceof SoapFault) {
                    SoapFault soapFault = (SoapFault) e;
                    LogUtils.d("SOAP 錯誤: ", soapFault.faultstring);
                } else {
                    LogUtils.d("錯誤: ", e.getMessage());
                }
                showErrMessage("", e.toString());
            }
        });
    }

    /**
     * Sets the checked state of the toggle with the given view id.
     */
    private void setToggle(int id,boolean b){
        final ToggleButton tb = findViewById(id);
        tb.setChecked(b);
    }




}
