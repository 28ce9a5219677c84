/*
 * Runs the patient-visitor registration screen. The user enters a patient name and bed, picks a
 * visit date and period, fills in visitor details and a five-part health questionnaire, and the
 * screen books the visit through SOAP calls. Each call starts with handler(method, ...) on a new
 * thread and goes through getSoapObjectResults. It returns through mListener as a Message to the
 * Handler field, whose handleMessage dispatches on the same R.string id used as the method code.
 * The order is fixed: AppointmentDate fills the period spinner and makes mTimeSW selectable, the
 * query button sends CheckFreeTime, and only its success triggers TryAppointment. Questionnaire
 * answers live in mQuestion and are read back by getQuestionByKey when the booking arguments are
 * built. A successful booking is saved to SharedPreferences under its QR code and returned to the
 * caller before the activity finishes.
 */
package tw.com.valrolin.tpech.M13_VisitQR;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import androidx.databinding.DataBindingUtil;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import tw.com.valrolin.tpech.BaseFragmentActivity;
import tw.com.valrolin.tpech.M13_VisitQR.dataclass.CAppointmentDate;
import tw.com.valrolin.tpech.M13_VisitQR.dataclass.CButtonNation;
import tw.com.valrolin.tpech.M13_VisitQR.dataclass.CCheckAppointment;
import tw.com.valrolin.tpech.M13_VisitQR.dataclass.CTryAppointment;
import tw.com.valrolin.tpech.M13_VisitQR.dataclass.CVisitRQSick;
import tw.com.valrolin.tpech.MyHttpsTransportSE;
import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.databinding.M13i03VisitorsSickBinding;
import tw.com.valrolin.tpech.paymentActive.ObjectSerializer;
import tw.com.valrolin.tpech.paymentActive.dataclass.SSLBind;
import tw.com.valrolin.tpech.utility.LogUtils;
import tw.com.valrolin.tpech.utility.MySoapObject;
import tw.com.valrolin.tpech.view.MyTimePicker;

/**
 * 探病人員資料登記
 */
public class M13_I03_Visitors_Sick extends BaseFragmentActivity {
    /**
     * Visit-period dropdown. setSpinner fills it from the AppointmentDate reply, and its selection
     * listener is the only writer of a non-empty mTimeSW.
     */
    private Spinner spinner;
    /**
     * Patient and visitor text fields found in bindUI. Each hint doubles as the message shown when
     * that field is left empty.
     */
    private EditText et_visitor_id, et_visitor_name, et_visitor_phone, et_visitor_address, bedNumber, patName;
    private TextView tvVisitDate;
    /**
     * Gregorian-form date from the date picker, sent as strDateApp. It stays null until a date is
     * chosen, and the query button refuses to proceed while it is empty.
     */
    private String mVisitDate;
    /**
     * ROC-form date text from the same pick. setAppointmentData strips its separators to build
     * dateApp, and it is only read after a date has been chosen.
     */
    private String mVisitDateROC;
    private Calendar mCalendar;
    /**
     * Picker state used only inside showPicker.
     */
    private OptionsPickerBuilder opb;
    private HashMap<Integer, CQuestion> mapHealth;
    private Spinner spVisitDate;
    /**
     * Country field of the travel question, captured when that block is inflated. While it is
     * still null, a country selection is dropped.
     */
    private TextView tv_travel_1 = null;
    /**
     * Created at the end of onCreate and used by both date fields in onClick.
     */
    private MyTimePicker myTimePicker = null;
    /**
     * Questionnaire answers keyed by the R.string id of each question title. An entry is added
     * only when its block finishes asynchronous inflation, so lookups before then find nothing.
     */
    private HashMap<Integer, CQuestion> mQuestion = new HashMap<>();
    private ProgressDialog progressDialog;
    /**
     * Listener for every detail radio group. It relabels the two buttons, finds the question from
     * the group's parent layout id, and records "Y" or "N" in that question's subQuestion map
     * under the parent id. The two "other" groups and the third cluster row also toggle dependent
     * inputs.
     */
    private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            RadioButton rbYes = group.findViewById(R.id.rb_yes);
            RadioButton rbNo = group.findViewById(R.id.rb_no);
            // Only the checked button keeps its label (是 for yes, 否 for no); the other is blanked.
            if (checkedId == R.id.rb_yes) {
                if (rbYes != null) {
                    rbYes.setText("是");
                }
                if (rbNo != null) {
                    rbNo.setText("");
                }
            } else if (checkedId == R.id.rb_no) {
                if (rbNo != null) {
                    rbNo.setText("否");
                }
                if (rbYes != null) {
                    rbYes.setText("");
                }
            }
            String yn;
            CQuestion q = null;
            // Any id other than rb_yes, including -1 when the group is cleared, is recorded as
            // "N".
            yn = checkedId == R.id.rb_yes ? "Y" : "N";
            // The parent LinearLayout's id is the sub-question key. A group not directly inside a
            // LinearLayout is ignored after the relabelling above.
            if (!(group.getParent() instanceof LinearLayout)) {
                return;
            }
            int parentId = ((LinearLayout) group.getParent()).getId();
            switch (parentId) {
                case R.id.str_Symptom1:
                case R.id.str_Symptom2:
                case R.id.str_Symptom3:
                case R.id.str_Symptom4:
                case R.id.str_Symptom5:
                case R.id.str_Symptom6:
                case R.id.str_Symptom7:
                    q = mQuestion.get(R.string.question_symptom);
                    LogUtils.d("", "");
                    break;
                case R.id.str_contact1:
                case R.id.str_contact2:
                case R.id.str_contact3:
                case R.id.str_contact4:
                case R.id.str_contact5:
                    q = mQuestion.get(R.string.question_contact_history);
                    break;
                case R.id.str_cluster1:
                case R.id.str_cluster2:
                case R.id.str_cluster3:
                case R.id.str_cluster4:
                case R.id.str_cluster5:
                case R.id.str_cluster6:
                    q = mQuestion.get(R.string.question_cluster);
                    break;
                case R.id.str_occupation1:
                case R.id.str_occupation2:
                case R.id.str_occupation3:
                case R.id.str_occupation4:
                case R.id.str_occupation5:
                    q = mQuestion.get(R.string.question_occupation);
                    LogUtils.d("", "");
                    break;
                // The "other" groups enable or disable their free-text box. q stays null here, so
                // no Y/N is stored under these parent ids; only the text, or "", reaches the
                // request.
                case R.id.rg_occupation_other:
                    if (findViewById(R.id.str_occupation6) instanceof EditText) {
                        if (checkedId == R.id.rb_yes) {
                            ((EditText) findViewById(R.id.str_occupation6)).setEnabled(true);
                        } else {
                            ((EditText) findViewById(R.id.str_occupation6)).setEnabled(false);
                        }
                        ((EditText) findViewById(R.id.str_occupation6)).setText("");
                        // Clearing both the box and the stored value means switching the option
                        // off leaves no earlier typed text to be sent.
                        mQuestion.get(R.string.question_occupation).subQuestion.put(R.id.str_occupation6, "");
                    }
                    LogUtils.d("", "");
                    break;

                case R.id.rg_contact_other:
                    if (findViewById(R.id.str_contact6) instanceof EditText) {
                        if (checkedId == R.id.rb_yes) {
                            ((EditText) findViewById(R.id.str_contact6)).setEnabled(true);
                        } else {
                            ((EditText) findViewById(R.id.str_contact6)).setEnabled(false);
                        }
                        ((EditText) findViewById(R.id.str_contact6)).setText("");
                        mQuestion.get(R.string.question_contact_history).subQuestion.put(R.id.str_contact6, "");
                    }
                    LogUtils.d("", "");
                    break;

                default:
                    break;
            }
            // str_cluster3 also matched the cluster case above, so its Y/N is stored. Its
            // follow-up date row is shown only for yes, and any chosen date is wiped on every
            // toggle.
            if (parentId == R.id.str_cluster3) {
                if (checkedId == R.id.rb_yes) {
                    findViewById(R.id.layout_cluster_3D).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.layout_cluster_3D).setVisibility(View.GONE);
                }
                ((TextView) findViewById(R.id.str_cluster3D)).setText("");
                mQuestion.get(R.string.question_cluster).subQuestion.put(R.id.str_cluster3D, "");
            }

            // Reached with null for the "other" groups, unknown parents, or a question not yet in
            // mQuestion.
            if (q == null) {
                return;
            }
            q.subQuestion.put(parentId, yn);

        }
    };
    /**
     * Time-slot code of the selected period. It is cleared whenever a new date is fetched, so a
     * slot from a previous date is never submitted.
     */
    private String mTimeSW = "";
    /**
     * Constructed while the activity is instantiated on the main thread. Messages posted from
     * worker threads by mListener are therefore handled on the main thread, where views can be
     * touched.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every reply, success or failure, closes the progress dialog first.
            mListener.dismissProgress();
            Bundle bundle = msg.getData();
            // Only success messages carry apiMethod. The 0 default is never dispatched because
            // failures take the else branch.
            int method = bundle.getInt("apiMethod", 0);
            boolean isSuccess = bundle.getBoolean("isSuccess");
            if (isSuccess) {
                String json = bundle.getString("result");
                Gson gson = new GsonBuilder().create();
                // The R.string id that named the SOAP method doubles as the reply type.
                switch (method) {
                    case R.string.service_method_ButtonNation:
                        CButtonNation nationData = gson.fromJson(json, CButtonNation.class);
                        setTravelCountry(nationData);
                        LogUtils.d("", "");
                        break;
                    // The parsed result is not used further.
                    case R.string.service_method_CheckAppointment:
                        CCheckAppointment cca = gson.fromJson(json, CCheckAppointment.class);
                        LogUtils.d("", "");
                        break;
                    case R.string.service_method_AppointmentDate:
                        LogUtils.d("jsonStr", json);
                        CAppointmentDate cad = gson.fromJson(json, CAppointmentDate.class);
                        // setSpinner throws if the result list is null. The catch then leaves the
                        // spinner empty, as handler() set it.
                        try {
                            setSpinner(cad);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        LogUtils.d("", "");
                        break;

                    // A successful CheckFreeTime means the chosen period can be booked. Visitor
                    // fields are then checked in order, and the first empty one stops the flow
                    // with its hint as the message.
                    case R.string.service_method_CheckFreeTime:
                        if (TextUtils.isEmpty(et_visitor_id.getText())) {
                            showMessageDlg(et_visitor_id.getHint().toString());
                        } else if (TextUtils.isEmpty(et_visitor_name.getText())) {
                            showMessageDlg(et_visitor_name.getHint().toString());
                        } else if (TextUtils.isEmpty(et_visitor_phone.getText())) {
                            showMessageDlg(et_visitor_phone.getHint().toString());
                        } else if (TextUtils.isEmpty(et_visitor_address.getText())) {
                            showMessageDlg(et_visitor_address.getHint().toString());
                        } else if (!TextUtils.isEmpty(et_visitor_address.getText())) {
                            // The 40 strings are positional: tryAppointment maps objects[0..39] to
                            // request properties in exactly this order, so any insertion here must
                            // be mirrored there. Each questionnaire group starts with id 0, which
                            // getQuestionByKey answers with the top-level "none of these" Y/N.
                            handler(R.string.service_method_TryAppointment, patName.getText().toString(), bedNumber.getText().toString(),
                                    mVisitDate, mTimeSW,
                                    et_visitor_id.getText().toString(), et_visitor_name.getText().toString(), et_visitor_phone.getText().toString(), et_visitor_address.getText().toString(),
                                    getQuestionByKey(R.string.question_symptom, 0), getQuestionByKey(R.string.question_symptom, R.id.str_Symptom1), getQuestionByKey(R.string.question_symptom, R.id.str_Symptom2),
                                    getQuestionByKey(R.string.question_symptom, R.id.str_Symptom3), getQuestionByKey(R.string.question_symptom, R.id.str_Symptom4), getQuestionByKey(R.string.question_symptom, R.id.str_Symptom5),
                                    getQuestionByKey(R.string.question_symptom, R.id.str_Symptom6), getQuestionByKey(R.string.question_symptom, R.id.str_Symptom7), getQuestionByKey(R.string.question_travel_history, 0),
                                    getQuestionByKey(R.string.question_travel_history, R.id.str_travel1), getQuestionByKey(R.string.question_occupation, 0), getQuestionByKey(R.string.question_occupation, R.id.str_occupation1),
                                    getQuestionByKey(R.string.question_occupation, R.id.str_occupation2), getQuestionByKey(R.string.question_occupation, R.id.str_occupation3), getQuestionByKey(R.string.question_occupation, R.id.str_occupation4),
                                    getQuestionByKey(R.string.question_occupation, R.id.str_occupation5), getQuestionByKey(R.string.question_occupation, R.id.str_occupation6), getQuestionByKey(R.string.question_contact_history, 0),
                                    getQuestionByKey(R.string.question_contact_history, R.id.str_contact1), getQuestionByKey(R.string.question_contact_history, R.id.str_contact2), getQuestionByKey(R.string.question_contact_history, R.id.str_contact3),
                                    getQuestionByKey(R.string.question_contact_history, R.id.str_contact4), getQuestionByKey(R.string.question_contact_history, R.id.str_contact5), getQuestionByKey(R.string.question_contact_history, R.id.str_contact6),
                                    getQuestionByKey(R.string.question_cluster, 0), getQuestionByKey(R.string.question_cluster, R.id.str_cluster1), getQuestionByKey(R.string.question_cluster, R.id.str_cluster2),
                                    getQuestionByKey(R.string.question_cluster, R.id.str_cluster3), getQuestionByKey(R.string.question_cluster, R.id.str_cluster3D), getQuestionByKey(R.string.question_cluster, R.id.str_cluster4),
                                    getQuestionByKey(R.string.question_cluster, R.id.str_cluster5), getQuestionByKey(R.string.question_cluster, R.id.str_cluster6));
                        }
                        break;
                    case R.string.service_method_TryAppointment:

                        CTryAppointment cta = gson.fromJson(json, CTryAppointment.class);
                        // Only a non-empty result list with a non-null first row completes the
                        // booking; otherwise the screen stays open with no message.
                        if (cta != null && cta.getResultList() != null && !cta.getResultList().isEmpty() && cta.getResultList().get(0) != null) {
                            String mapK = cta.getResultList().get(0).getQrCode();

                            // Saved before finishing, so the record exists when the caller reacts
                            // to the result.
                            setAppointmentData(mapK);

                            Intent intent = new Intent();
                            Bundle bundle2 = new Bundle();
                            // The caller gets a flag keyed by the method-name string plus mapK,
                            // which matches the key setAppointmentData used in SharedPreferences.
                            bundle2.putBoolean(getString(R.string.service_method_TryAppointment), true);
                            bundle2.putString("mapK", mapK.replace(",", ""));  // 儲存資料時所用之鍵值
                            intent.putExtras(bundle2);
                            setResult(RESULT_OK, intent);
                            finish();
                        }


                        break;
                    default:
                        break;
                }
            } else {
                // The failure text comes from the server's Message or an exception's message, or
                // is empty.
                showMessageDlg("", bundle.getString("msg"));
            }
        }
    };
    /**
     * Bridges worker-thread SOAP results to the UI. The two result methods only package data into
     * a Message for the Handler field and never touch views themselves.
     */
    private IApi mListener = new IApi() {
        @Override
        public void showProgress() {
            showBaseProgressDialog("", "資料查詢中...");
        }

        @Override
        public void dismissProgress() {
            hideBaseProgressDialog();
        }

        @Override
        public void onApiRequestFailed(String errMsg) {
            // isSuccess false routes handleMessage to its error dialog.
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isSuccess", false);
            bundle.putString("msg", errMsg);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }

        @Override
        public void onApiRequestSuccess(int apiMethod, String json) {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isSuccess", true);
            bundle.putInt("apiMethod", apiMethod);
            bundle.putString("result", json);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }

        @Override
        public void onApiFinish() {
            // Runs from the finally block of getSoapObjectResults after every call.
            hideBaseProgressDialog();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        M13i03VisitorsSickBinding m13i01VisitorsBinding = DataBindingUtil.setContentView(this, R.layout.m13i03_visitors_sick);
        ((TextView) findViewById(R.id.textView_title)).setText(R.string.VisiterCertificate);

        // Each of these two optional layouts, when present, gets the password-visibility toggle
        // icon.
        if (findViewById(R.id.til) != null) {
            ((TextInputLayout) findViewById(R.id.til)).setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);
        }

        if (findViewById(R.id.til01) != null) {
            ((TextInputLayout) findViewById(R.id.til01)).setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);
        }


        // bindUI must run before anything reads the view fields. It also starts the asynchronous
        // questionnaire build.
        bindUI();
        //---------------------------------
        Calendar cal = Calendar.getInstance();
        Date now = new Date();
        cal.setTime(now);
        // Stores the ROC year (Gregorian year minus 1911) and the zero-based month. The day is
        // read only after the calendar moves one month ahead, so it is the day-of-month one month
        // from now, clamped by Calendar when that month is shorter.
        mYear = cal.get(Calendar.YEAR) - 1911;
        mMonth = cal.get(Calendar.MONTH);
        cal.add(Calendar.MONTH, +1);
        mDay = cal.get(Calendar.DATE);
        LogUtils.d("", "");
        //-----------------------------------
        myTimePicker = new MyTimePicker();
    }

    @Override
    protected void bindUI() {
        super.bindUI();
        // Both the query button and the date field route to this activity's onClick.
        findViewById(R.id.btn_query).setOnClickListener(this);

        tvVisitDate = findViewById(R.id.tv_visit_date);
        // The hint states the rule enforced by the picker bounds in onClick. It is also the
        // message shown when no date is picked.
        tvVisitDate.setHint("請選擇日期，限探訪當日及隔日");
        tvVisitDate.setOnClickListener(this);

        patName = findViewById(R.id.edt_name);
        patName.setHint(getString(R.string.input_, getString(R.string.patient_name))); // 使用者拜訪的病人姓名

        bedNumber = findViewById(R.id.edt_bed);
        bedNumber.setHint(getString(R.string.input_, getString(R.string.patient_bed_number)));
        spinner = findViewById(R.id.spinner_period);

        et_visitor_id = findViewById(R.id.et_visitor_id);
        et_visitor_id.setHint(R.string.i_visitor_id_hint);
        et_visitor_name = findViewById(R.id.et_visitor_name);
        et_visitor_name.setHint(getString(R.string.input_, getString(R.string.i_visitor_name)));
        et_visitor_phone = findViewById(R.id.et_visitor_phone);
        et_visitor_phone.setHint(getString(R.string.input_, getString(R.string.i_visitor_phone)));
        et_visitor_address = findViewById(R.id.et_visitor_address);
        et_visitor_address.setHint(getString(R.string.input_, getString(R.string.i_visitor_address)));


        // Builds the questionnaire; its blocks arrive later through inflation callbacks.
        addQuestionLayout();


    }

    /**
     * Shows a country picker for the travel question from a ButtonNation reply. A null reply or
     * null list does nothing.
     */
    private void setTravelCountry(CButtonNation nationData) {

        if (nationData == null || nationData.getResultList() == null) {
            return;
        }

        List<String> natCodeAry = new ArrayList<>();
        List<String> natNameAry = new ArrayList<>();
        // Two parallel lists share an index. Codes are stored as the answer, while labels of the
        // form "(code)name" are what the picker and text field show.
        for (int i = 0; i < nationData.getResultList().size(); i++) {
            natCodeAry.add(nationData.getResultList().get(i).getNat_code());
            natNameAry.add("(" + nationData.getResultList().get(i).getNat_code() + ")" + nationData.getResultList().get(i).getNat_name());
        }

        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                if (tv_travel_1 == null) {
                    return;
                }

                // options1 indexes both lists, so the shown label and the stored code always
                // match.
                tv_travel_1.setText(natNameAry.get(options1));
                // If the travel question is not yet in mQuestion, the put throws and is swallowed,
                // leaving only the label set.
                try{
                    mQuestion.get(R.string.question_travel_history).subQuestion.put(R.id.str_travel1, natCodeAry.get(options1));

                }catch (Exception ex){

                }finally {

                    LogUtils.d("", "");
                }

            }
        }).setSelectOptions(0).setSubmitText(getString(R.string.sure)).setCancelText(getString(R.string.cancel)).build();
        // Single-column picker: the null second and third lists mean no linked columns.
        pvOptions.setPicker(natNameAry, null, null);
        pvOptions.show();
    }

    /**
     * Builds the five questionnaire blocks. Each block is a generic header (title, question,
     * yes/no group, "none" text) with a question-specific detail layout nested under it. The
     * detail stays hidden while the top-level answer is yes ("none of these apply") and appears on
     * no. Every detail radio group gets mOnCheckedChangeListener and starts at "N" in the block's
     * subQuestion map.
     */
    private void addQuestionLayout() {
        LinearLayout l_question = findViewById(R.id.l_question);

        // The three arrays are parallel by index: title id, question text, and the text of the
        // "none" option.
        int[] question_title = {R.string.question_symptom, R.string.question_travel_history, R.string.question_occupation,
                R.string.question_contact_history,  R.string.question_cluster};
        String[] question_q = {"您近14日有無以下症狀？", "您近14日內旅遊史？",
                "您從事職業？", "您近期接觸及出入場所？", "您近一個月內群聚史？"};
        String[] question_answer = {"以下皆無", "無", "無職業", "無以下情形", "以下群聚皆無"};



        for (int i = 0; i < question_title.length; i++) {

            // A copy of the loop index and a one-slot array let the inflation callback, which runs
            // later, read per-iteration values.
            final int finalI = i;
            CQuestion q = new CQuestion();
            final View[] subLayout = new View[1];
            // Each header is inflated off the main thread. The callback does the wiring and is
            // what finally adds the block to the screen and to mQuestion.
            AsyncLayoutInflater asyncLayoutInflater = new AsyncLayoutInflater(this);
            asyncLayoutInflater.inflate(R.layout.layout_question, null, new AsyncLayoutInflater.OnInflateFinishedListener() {
                @Override
                public void onInflateFinished(@NonNull View view, int resid, @Nullable ViewGroup viewGroup) {
                    subLayout[0] = view;
                    TextView tv_title = subLayout[0].findViewById(R.id.tv_title);
                    TextView tv_question = subLayout[0].findViewById(R.id.tv_question);
                    TextView tv_question_answer = subLayout[0].findViewById(R.id.question_answer);
                    LinearLayout ll = subLayout[0].findViewById(R.id.q_layout);
                    LinearLayout ll1 = subLayout[0].findViewById(R.id.sub_question);
                    q.type = getString(question_title[finalI]);
                    q.question = question_q[finalI];
                    // A fresh block defaults to "Y", matching the pre-checked yes button below.
                    q.answer = "Y";
                    HashMap<Integer, String> subQuestion = new HashMap<>();
                    tv_title.setText(q.type);
                    tv_question.setText(q.question);
                    tv_question_answer.setText(question_answer[finalI]);
                    // region ---- 更換 無 症狀底下選項 ----

                    final View[] layout_symptom = new View[1];
                    // Chooses the detail layout for this title. For travel, it also captures the
                    // country field and opens the nation lookup on tap.
                    switch (question_title[finalI]) {
                        case R.string.question_travel_history:
                            layout_symptom[0] = View.inflate(M13_I03_Visitors_Sick.this, R.layout.layout_question_travel, null);
                            if (layout_symptom[0].findViewById(R.id.str_travel1) != null) {
                                tv_travel_1 = (TextView) layout_symptom[0].findViewById(R.id.str_travel1);
                                tv_travel_1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        hideKeyboard();
                                        // The keyboard is hidden first, so the picker shown on the
                                        // reply is not covered.
                                        handler(R.string.service_method_ButtonNation);
                                    }
                                });
                            }
                            break;
                        case R.string.question_symptom:
                            layout_symptom[0] = View.inflate(M13_I03_Visitors_Sick.this, R.layout.layout_question_symptom, null);
                            break;
                        case R.string.question_occupation:
                            layout_symptom[0] = View.inflate(M13_I03_Visitors_Sick.this, R.layout.layout_question_occupation, null);
                            break;
                        case R.string.question_contact_history:
                            layout_symptom[0] = View.inflate(M13_I03_Visitors_Sick.this, R.layout.layout_question_contact, null);
                            break;
                        case R.string.question_cluster:
                            layout_symptom[0] = View.inflate(M13_I03_Visitors_Sick.this, R.layout.layout_question_cluster, null);
                            break;
                    }
                    // Hidden until the top-level answer becomes no.
                    layout_symptom[0].setVisibility(View.GONE);
                    if (subLayout[0].findViewById(R.id.rg) != null) {
                        RadioGroup rg = subLayout[0].findViewById(R.id.rg);
                        RadioButton rbYes = rg.findViewById(R.id.rb_yes);
                        RadioButton rbNo = rg.findViewById(R.id.rb_no);
                        // Checked before the listener is attached, so this default fires no
                        // callback and does not touch mQuestion.
                        rbYes.setChecked(true);
                        // The title-id tag lets the listener find this block's CQuestion in
                        // mQuestion.
                        rg.setTag(question_title[finalI]);
                        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                RadioButton rbYes = group.findViewById(R.id.rb_yes);
                                RadioButton rbNo = group.findViewById(R.id.rb_no);
                                if (checkedId == R.id.rb_yes) {
                                    if (rbYes != null) {
                                        rbYes.setText("是");
                                    }
                                    if (rbNo != null) {
                                        rbNo.setText("");
                                    }
                                    // Yes means "none of these", so the details are hidden; their
                                    // stored answers are left as they were.
                                    layout_symptom[0].setVisibility(View.GONE);
                                } else if (checkedId == R.id.rb_no) {
                                    if (rbNo != null) {
                                        rbNo.setText("否");
                                    }
                                    if (rbYes != null) {
                                        rbYes.setText("");
                                    }
                                    layout_symptom[0].setVisibility(View.VISIBLE);
                                }

                                // The entry is missing only if this callback has not yet reached
                                // mQuestion.put. In that case the answer is not recorded.
                                if (group.getTag() instanceof Integer) {
                                    CQuestion q = mQuestion.get((Integer) group.getTag());
                                    if (q == null) {
                                        return;
                                    }
                                    q.answer = checkedId == R.id.rb_yes ? "Y" : "N";
                                    // Switching to no resets every detail group to no. This fires
                                    // mOnCheckedChangeListener for any group whose selection
                                    // changes, so its stored value becomes "N"; the country field
                                    // text is cleared too.
                                    if (checkedId == R.id.rb_no) {
                                        LinearLayout parent = ((LinearLayout) layout_symptom[0]);
                                        for (int i = 0; i < parent.getChildCount(); i++) {
                                            if (parent.getChildAt(i).findViewById(R.id.rg) != null) {
                                                ((RadioGroup) parent.getChildAt(i).findViewById(R.id.rg)).check(R.id.rb_no);
                                            }
                                            if (parent.getChildAt(i).findViewById(R.id.str_travel1) != null) {
                                                ((TextView) parent.getChildAt(i).findViewById(R.id.str_travel1)).setText("");
                                            }
                                        }
                                    }
                                }
                            }
                        });
                    }

                    // A detail layout whose root is not a LinearLayout stops the callback here, so
                    // that block is never added to the screen or to mQuestion.
                    if (!(layout_symptom[0] instanceof LinearLayout)) {
                        return;
                    }
                    LinearLayout parent = ((LinearLayout) layout_symptom[0]);
                    // Only direct children are scanned; findViewById on each child finds the first
                    // matching descendant.
                    for (int i = 0; i < parent.getChildCount(); i++) {
                        View v = parent.getChildAt(i);
                        if (parent.getChildAt(i).findViewById(R.id.rg) != null) {
                            ((RadioGroup) parent.getChildAt(i).findViewById(R.id.rg)).setOnCheckedChangeListener(mOnCheckedChangeListener);
                            if (parent.getChildAt(i).findViewById(R.id.rg).getParent() != null) {
                                // Seeds each sub-question as "N" under the id of its group's
                                // parent, the same key mOnCheckedChangeListener later writes.
                                subQuestion.put(((View) parent.getChildAt(i).findViewById(R.id.rg).getParent()).getId(), "N");
                            }
                        }
                        // The free-text "other" boxes and the cluster date field are wired here,
                        // so their values also reach subQuestion.
                        if (parent.getChildAt(i).findViewById(R.id.str_occupation6) instanceof EditText) {
                            ((EditText) parent.getChildAt(i).findViewById(R.id.str_occupation6)).addTextChangedListener(new MyTextWatcher(R.id.str_occupation6));
                        }
                        if (parent.getChildAt(i).findViewById(R.id.str_contact6) instanceof EditText) {
                            ((EditText) parent.getChildAt(i).findViewById(R.id.str_contact6)).addTextChangedListener(new MyTextWatcher(R.id.str_contact6));
                        }
                        if (parent.getChildAt(i).findViewById(R.id.str_cluster3D) instanceof TextView) {
                            ((TextView) parent.getChildAt(i).findViewById(R.id.str_cluster3D)).setOnClickListener(M13_I03_Visitors_Sick.this);
                        }

                    }
                    // The detail view is nested under the header, and the whole block is appended
                    // to l_question in the order the callbacks complete.
                    ll1.addView(layout_symptom[0]);
                    // endregion
                    l_question.addView(subLayout[0]);
                    // The entry is published last, after the map is fully seeded. The top-level
                    // listener reads mQuestion, so it only records once this has run.
                    q.subQuestion = subQuestion;
                    mQuestion.put(question_title[finalI], q);

                }
            });
        }
    }

    /**
     * After every edit, copies the text of one free-text "other" box into the matching question's
     * subQuestion map; mResId selects which question and key.
     */
    class MyTextWatcher implements TextWatcher {
        private int mResId;

        MyTextWatcher(int resId) {
            mResId = resId;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mQuestion == null) {
                return;
            }

            switch (mResId) {
                case R.id.str_occupation6:
                    // The question entry exists by the time the user can type, because the same
                    // callback adds the block to the screen and puts the entry.
                    mQuestion.get(R.string.question_occupation).subQuestion.put(R.id.str_occupation6, s.toString());
                    LogUtils.d("", "");
                    break;
                case R.id.str_contact6:
                    mQuestion.get(R.string.question_contact_history).subQuestion.put(R.id.str_contact6, s.toString());
                    LogUtils.d("", "");
                    break;
            }
        }
    }

    /**
     * One questionnaire block. type is the title text, question the prompt, answer "Y" or "N" for
     * "none of these", and subQuestion maps each detail's view id to "Y"/"N", free text, a nation
     * code or a date.
     */
    class CQuestion {
        String type;
        String question;
        String answer;
        HashMap<Integer, String> subQuestion;
    }

    /**
     * 設定探病人員資料
     *
     * @param authorizationNumber 預約單之QR Code
     */
    private void setAppointmentData(String authorizationNumber) {
        // Builds the on-device record of a booked visit from the current form values plus the
        // returned QR code.
        CVisitRQSick mapV = new CVisitRQSick();
        mapV.qrCode = authorizationNumber;
        // Strips slashes and dashes, so only the date digits remain.
        mapV.dateApp = mVisitDateROC.isEmpty() ? "" : mVisitDateROC.replace("/", "").replace("-", "");
        mapV.timeSW = mTimeSW;
        mapV.patBid = bedNumber.getText().toString();
        mapV.visitorId = et_visitor_id.getText().toString();

        mapV.patientName = patName.getText().toString();
        // Records the period label shown in the spinner, in "start~end" form; it is skipped when
        // nothing is selected.
        if (spinner.getSelectedItemPosition() >= 0) {
            mapV.period = spinner.getSelectedItem().toString();
        }
        mapV.visitorName = et_visitor_name.getText().toString();
        mapV.visitorPhone = et_visitor_phone.getText().toString();
        mapV.visitorAddress = et_visitor_address.getText().toString();
        mapV.dateAppAD = mVisitDate;

        HashMap<String, CVisitRQSick> map = new HashMap<>();
        // All saved visits share one serialized HashMap under a single preference key; it is read,
        // updated and written back whole.
        SharedPreferences myPref = getSharedPreferences("myVisitQRFile", MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPref.edit();
        try {
            // When the key is absent, the serialized empty map is the default. A failed read keeps
            // the empty map created above, and a null result is replaced just below.
            map = (HashMap<String, CVisitRQSick>) ObjectSerializer.deserialize(myPref.getString("myVisitQRVisitSick", ObjectSerializer.serialize(map)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (map == null) {
            map = new HashMap<>();
        }
        // The key is the QR code with commas removed, the same value returned as mapK. A repeated
        // code overwrites the earlier record.
        map.put(authorizationNumber.replace(",", ""), mapV);
        try {
            prefsEditor.putString("myVisitQRVisitSick", ObjectSerializer.serialize(map));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // apply() writes to disk asynchronously, while the in-memory preferences already hold the
        // new value.
        prefsEditor.apply();
    }

    /**
     * 設定探病人員資料（舊格式）
     *
     * @param authorizationNumber 以逗號分隔的預約資料
     */
    private void setAppointmentDataOld(String authorizationNumber) {
        // Older form of the save. The argument is a comma-separated record of at least five fields
        // in order: date, time slot, bed, authorization number, visitor id. Fewer fields save
        // nothing. Example: "d,t,b,a,v" fills those five values and is stored under key "dtbav".
        String[] _id = authorizationNumber.split(",");
        if (_id.length < 5) {
            return;
        }

        CVisitRQSick mapV = new CVisitRQSick();
        mapV.dateApp = _id[0];
        mapV.timeSW = _id[1];
        mapV.patBid = _id[2];
        mapV.authorizationNumber = _id[3];
        mapV.visitorId = _id[4];

        mapV.patientName = patName.getText().toString();
        if (spinner.getSelectedItemPosition() >= 0) {
            mapV.period = spinner.getSelectedItem().toString();
        }
        mapV.visitorName = et_visitor_name.getText().toString();
        mapV.visitorPhone = et_visitor_phone.getText().toString();
        mapV.visitorAddress = et_visitor_address.getText().toString();
        mapV.dateAppAD = mVisitDate;

        HashMap<String, CVisitRQSick> map = new HashMap<>();
        SharedPreferences myPref = getSharedPreferences("myVisitQRFile", MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPref.edit();
        try {
            map = (HashMap<String, CVisitRQSick>) ObjectSerializer.deserialize(myPref.getString("myVisitQRVisitSick", ObjectSerializer.serialize(map)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (map == null) {
            map = new HashMap<>();
        }
        map.put(authorizationNumber.replace(",", ""), mapV);
        try {
            prefsEditor.putString("myVisitQRVisitSick", ObjectSerializer.serialize(map));
        } catch (Exception e) {
            e.printStackTrace();
        }
        prefsEditor.apply();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Extends the base click handling with the cluster date, the visit date and the query
        // button.
        switch (view.getId()) {
            case R.id.str_cluster3D://群聚3D
                Calendar calendar3D = Calendar.getInstance();
                // Today minus 30 years is passed to the picker for the cluster date, with null as
                // the other bound.
                calendar3D.add(Calendar.YEAR, -30);
                myTimePicker.showPicker(this, new Function2<String, String, Void>() {
                    @Override
                    public Void invoke(String _rocDate, String _adDate) {

                        ((TextView) findViewById(R.id.str_cluster3D)).setText(_rocDate);
                        // The shown ROC text keeps its slashes; the stored value drops them.
                        mQuestion.get(R.string.question_cluster).subQuestion.put(R.id.str_cluster3D, _rocDate.replace("/", ""));
                        return null;
                    }
                }, ((TextView) findViewById(R.id.str_cluster3D)).getText().toString(), calendar3D, null, new Function0<Void>() {
                    @Override
                    public Void invoke() {
                        hideKeyboard();
                        return null;
                    }
                });
                break;
            case R.id.tv_visit_date://日期選擇
                final Calendar maxDate = Calendar.getInstance();
                maxDate.add(Calendar.DATE, 1);
                final Calendar minDate = Calendar.getInstance();
                minDate.add(Calendar.DATE, -60);
                final Calendar minYearDate = Calendar.getInstance();
                minYearDate.add(Calendar.YEAR, -30);
                // Today and tomorrow are passed as the picker's two bounds, matching the hint on
                // the date field.
                myTimePicker.showPicker(this, new Function2<String, String, Void>() {
                    @Override
                    public Void invoke(String _rocDate, String _adDate) {

                        ((TextView) findViewById(R.id.tv_visit_date)).setText(_rocDate);
                        findViewById(android.R.id.content).requestFocus();
                        // Both date forms are saved before fetching periods; the fetch clears
                        // mTimeSW and the spinner first.
                        mVisitDate = _adDate;
                        mVisitDateROC = _rocDate;

                        handler(R.string.service_method_AppointmentDate, _adDate);
                        return null;
                    }
                }, tvVisitDate.getText().toString(), Calendar.getInstance(), maxDate, new Function0<Void>() {
                    @Override
                    public Void invoke() {
                        hideKeyboard();
                        return null;
                    }
                });
                break;
            case R.id.btn_query:
                // Checked in order: patient name, bed, date, period; the first missing one is
                // reported. A date with no periods returned leaves mTimeSW empty, so the period
                // message appears.
                if (TextUtils.isEmpty(patName.getText())) {
                    showMessageDlg(patName.getHint().toString());
                } else if (TextUtils.isEmpty(bedNumber.getText())) {
                    showMessageDlg(bedNumber.getHint().toString());
                } else if (TextUtils.isEmpty(mVisitDate)) {
                    showMessageDlg(tvVisitDate.getHint().toString());
                } else if (TextUtils.isEmpty(mTimeSW)) {
                    showMessageDlg(getString(R.string.input_, getString(R.string.visit_period)));
                } else if (!TextUtils.isEmpty(mTimeSW)) {
                    // Only patient, bed, date and slot go to the server here; visitor fields are
                    // validated after this call succeeds.
                    handler(R.string.service_method_CheckFreeTime, patName.getText().toString(), bedNumber.getText().toString(), mVisitDate, mTimeSW);

                }
                break;
        }
    }

    /**
     * 設定拜訪時段
     *
     * @param cad 拜訪時段值
     */
    private void setVisitDateSpinner(CAppointmentDate cad) {
        // Same as setSpinner: each period row becomes a "start~end" label and a parallel time-slot
        // code, so spinner position i maps to timeSWAry[i].
        String[] periods = new String[cad.getResultList().size()];
        final String[] timeSWAry = new String[cad.getResultList().size()];
        for (int i = 0; i < cad.getResultList().size(); i++) {
            periods[i] = cad.getResultList().get(i).getTimeStart() + "~" + cad.getResultList().get(i).getTimeEnd();
            timeSWAry[i] = cad.getResultList().get(i).getTimeSw();

        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item_02, periods);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The bound check keeps an out-of-range position from indexing past the code array
                // and yields an empty slot instead.
                if (position < timeSWAry.length) {
                    mTimeSW = timeSWAry[position];
                } else {
                    mTimeSW = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Called with a picked date. It takes the same steps as the visit-date callback in onClick: it
     * shows the ROC text, saves both forms and fetches that date's periods.
     */
    @Override
    protected void onPickerSelected(String _rocDate, String _adDate) {
        ((TextView) findViewById(R.id.tv_visit_date)).setText(_rocDate);
        findViewById(android.R.id.content).requestFocus();
        mVisitDate = _adDate;
        mVisitDateROC = _rocDate;

        handler(R.string.service_method_AppointmentDate, _adDate);
    }

    /**
     * Prepares an options picker whose change listener turns the three wheel indexes into a date
     * in mCalendar.
     */
    private void showPicker() {
        mCalendar = Calendar.getInstance();
        opb = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
            }
        }).setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
            @Override
            public void onOptionsSelectChanged(int options1, int options2, int options3) {
                // The year is 1912 plus the first index and the month is the zero-based second
                // index. The day is then set to the last day the calendar reports for the
                // resulting month.
                mCalendar.set(Calendar.YEAR, 1912 + options1);
                mCalendar.set(Calendar.MONTH, options2);
                mCalendar.set(Calendar.DAY_OF_MONTH, mCalendar.getActualMaximum(Calendar.DATE));
                new SimpleDateFormat("dd");
            }
        });
    }

    /**
     * Hides the soft keyboard of whichever view has focus; nothing happens when no view is
     * focused.
     */
    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    0);
        }
    }

    private void checkAppointment() {
    }

    private void testData() {

    }

    /**
     * 設定拜訪時段
     *
     * @param cad 拜訪時段值
     */
    private void setSpinner(CAppointmentDate cad) throws Exception {
        // Fills the period spinner from an AppointmentDate reply. It is called from handleMessage,
        // which catches the exception a null result list causes. An empty list gives an empty
        // spinner and leaves mTimeSW as "". Example: rows (a,b,x) and (c,d,y) give labels "a~b"
        // and "c~d" with codes x and y.
        String[] periods = new String[cad.getResultList().size()];

        final String[] timeSWAry = new String[cad.getResultList().size()];
        for (int i = 0; i < cad.getResultList().size(); i++) {
            periods[i] = cad.getResultList().get(i).getTimeStart() + "~" + cad.getResultList().get(i).getTimeEnd();
            timeSWAry[i] = cad.getResultList().get(i).getTimeSw();

        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item_02, periods);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        // Replaces the adapter that handler() cleared when the date was picked.
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position < timeSWAry.length) {
                    mTimeSW = timeSWAry[position];
                } else {
                    mTimeSW = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Reads one questionnaire value for the request. id 0 returns the top-level "none" answer.
     * Otherwise a non-empty subQuestion map returns the stored value, or null when that id was
     * never stored. An empty map returns "N" for yes/no items and "" for the free-text, country
     * and date items. Any exception, such as the question not yet being in mQuestion, gives "".
     * Example: untouched, (question_symptom, 0) is "Y" and (question_symptom, str_Symptom1) is
     * "N".
     */
    private String getQuestionByKey(int question, int id) {
        try {
            if (id == R.id.str_travel1) {
                LogUtils.d("", "");
            }

            if (id == 0) {
                return mQuestion.get(question).answer;
            } else if (mQuestion.get(question).subQuestion != null && mQuestion.get(question).subQuestion.size() > 0) {
                return mQuestion.get(question).subQuestion.get(id);
            } else if (id != R.id.str_travel1 && id != R.id.str_occupation6
                    && id != R.id.str_contact6 && id != R.id.str_cluster3D) {
                return "N";
            }

        } catch (Exception ex) {

        }

        return "";
    }

    /**
     * Runs one SOAP call for method on a new thread after showing the progress dialog. objects are
     * positional string arguments whose count depends on method: one date for AppointmentDate,
     * four for CheckFreeTime, forty for TryAppointment. Results come back through mListener and
     * the Handler field.
     */
    private void handler(final int method, final String... objects) {
        mListener.showProgress();
        new Thread() {
            @Override
            public void run() {
                switch (method) {
                    case R.string.service_method_ButtonNation:
                        // 取得國外旅遊國家
                        getButtonNation();
                        break;
                    case R.string.service_method_CheckAppointment:
                        checkAppointment();
                        break;
                    case R.string.service_method_AppointmentDate:
                        // Clears the old slot and, on the UI thread, empties the spinner before
                        // the new periods arrive, so nothing from the previous date stays
                        // selectable.
                        mTimeSW = "";
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                spinner.setAdapter(null);

                            }
                        });
                        getAppointmentDate(objects[0]);
                        break;
                    case R.string.service_method_CheckFreeTime:
                        checkFreeTime(objects);
                        break;
                    case R.string.service_method_TryAppointment:
                        tryAppointment(objects);
                        break;
                }
            }
        }.start();

    }

    /**
     * Requests the list of travel countries; no properties are sent.
     */
    private void getButtonNation() {
        MySoapObject _request = new MySoapObject(
                getString(R.string.service_name_space),
                getString(R.string.service_method_ButtonNation));

        getSoapObjectResults(mListener, this, _request,
                getString(R.string.service_file_Tpech_STATION_IO),
                getString(R.string.service_soap_action_ButtonNation),
                R.string.service_method_ButtonNation);
        LogUtils.d("", "");
    }

    /**
     * Requests the visit periods for the Gregorian date passed by handler().
     */
    private void getAppointmentDate(String strDateApp) {
        MySoapObject _request = new MySoapObject(
                getString(R.string.service_name_space),
                getString(R.string.service_method_AppointmentDate));
        _request.addProperty("strDateApp", strDateApp);
        getSoapObjectResults(mListener, this, _request,
                getString(R.string.service_file_Tpech_STATION_IO),
                getString(R.string.service_soap_action_AppointmentDate),
                R.string.service_method_AppointmentDate);
        LogUtils.d("", "");
    }

    /**
     * Builds the booking request from the 40 positional strings assembled in handleMessage. They
     * are eight patient, slot and visitor fields, then five question groups, each led by its
     * "none" answer.
     */
    private void tryAppointment(String... objects) {

        MySoapObject _request = new MySoapObject(
                getString(R.string.service_name_space),
                getString(R.string.service_method_TryAppointment));

        // Property names are the server's parameter names and must stay as written.
        _request.addProperty("strPat_Name", objects[0]);
        _request.addProperty("strPat_BID", objects[1]);
        _request.addProperty("strDateApp", objects[2]);
        _request.addProperty("strTime_SW", objects[3]);
        _request.addProperty("strV_ID", objects[4]);
        _request.addProperty("strV_Name", objects[5]);
        _request.addProperty("strV_Tel", objects[6]);
        _request.addProperty("strV_Addr", objects[7]);
//問卷
        _request.addProperty("Str_SymptomN", objects[8]);//症狀無
        _request.addProperty("Str_Symptom1", objects[9]);
        _request.addProperty("Str_Symptom2", objects[10]);
        _request.addProperty("Str_Symptom3", objects[11]);
        _request.addProperty("Str_Symptom4", objects[12]);
        _request.addProperty("Str_Symptom5", objects[13]);
        _request.addProperty("Str_Symptom6", objects[14]);
        _request.addProperty("Str_Symptom7", objects[15]);
        _request.addProperty("Str_TravelN", objects[16]);//旅遊無
        _request.addProperty("Str_Travel1", objects[17]);
        _request.addProperty("Str_OccupationN", objects[18]);//職業無
        _request.addProperty("Str_Occupation1", objects[19]);
        _request.addProperty("Str_Occupation2", objects[20]);
        _request.addProperty("Str_Occupation3", objects[21]);
        _request.addProperty("Str_Occupation4", objects[22]);
        _request.addProperty("Str_Occupation5", objects[23]);
        _request.addProperty("Str_Occupation6", objects[24]);
        _request.addProperty("Str_ContactN", objects[25]);//接觸無
        _request.addProperty("Str_Contact1", objects[26]);
        _request.addProperty("Str_Contact2", objects[27]);
        _request.addProperty("Str_Contact3", objects[28]);
        _request.addProperty("Str_Contact4", objects[29]);
        _request.addProperty("Str_Contact5", objects[30]);
        _request.addProperty("Str_Contact6", objects[31]);
        _request.addProperty("Str_ClusterN", objects[32]);//群聚無
        _request.addProperty("Str_Cluster1", objects[33]);
        _request.addProperty("Str_Cluster2", objects[34]);
        _request.addProperty("Str_Cluster3", objects[35]);
        _request.addProperty("Str_Cluster3D", objects[36]);
        _request.addProperty("Str_Cluster4", objects[37]);
        _request.addProperty("Str_Cluster5", objects[38]);
        _request.addProperty("Str_Cluster6", objects[39]);

        getSoapObjectResults(mListener, this, _request,
                getString(R.string.service_file_Tpech_STATION_IO),
                getString(R.string.service_soap_action_TryAppointment),
                R.string.service_method_TryAppointment);
        LogUtils.d("", "");
    }

    //CheckFreeTime

    private void checkFreeTime(String... objects) {

        // Asks whether the slot can be booked for this patient, bed, date and slot code.
        MySoapObject _request = new MySoapObject(
                getString(R.string.service_name_space),
                getString(R.string.service_method_CheckFreeTime));
        _request.addProperty("strPat_Name", objects[0]);
        _request.addProperty("strPat_BID", objects[1]);
        _request.addProperty("strDateApp", objects[2]);
        _request.addProperty("strTime_SW", objects[3]);


        getSoapObjectResults(mListener, this, _request,
                getString(R.string.service_file_Tpech_STATION_IO),
                getString(R.string.service_soap_action_CheckFreeTime),
                R.string.service_method_CheckFreeTime);
    }


    /**
     * Callbacks through which getSoapObjectResults reports progress and results. A success carries
     * the reply's method id, so one handler can dispatch all replies.
     */
    public interface IApi {
        void showProgress();

        void dismissProgress();

        void onApiRequestFailed(String errMsg);

        void onApiRequestSuccess(int apiMethod, String json);

        void onApiFinish();
    }

    /**
     * Performs one SOAP 1.2 call and blocks the calling thread until it ends, so callers run it
     * off the main thread. The reply's first property is a JSON string whose IsSuccess, read at
     * top level or inside dtReturnSus, decides between the success and failure callbacks;
     * onApiFinish follows either way.
     */
    public static void getSoapObjectResults(final IApi listener, final Context context, SoapObject request, final String soapFile, final String soapAction, final int apiMethod, final ICallback callback) {
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER12);
        // dotNet true sets ksoap2's .NET-style encoding for the request.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        // HTTPS to the configured service domain on port 443 under soapFile, using the RegApp
        // certificate type and passing 60000 as the timeout argument.
        MyHttpsTransportSE ht = new MyHttpsTransportSE(
                context,
                SSLBind.CertificateType.RegApp.name(),
                context.getString(R.string.service_domain), 443, soapFile, 60000);

        try {
            ht.call(soapAction, envelope);
            SoapObject response = (SoapObject) envelope.bodyIn;
            String jsonStr = response.getPropertyAsString(0);
            JSONObject returnObj = new JSONObject(jsonStr);
            // Some replies wrap the status in dtReturnSus. The status is read from the inner
            // object, but success passes on the full original string.
            if (returnObj.has("dtReturnSus")) {
                returnObj = returnObj.getJSONObject("dtReturnSus");
            }
            String isSuccess = returnObj.getString("IsSuccess");
            // Only an exact "Y" counts as success; the optional callback runs before the listener.
            if ("Y".equals(isSuccess)) {
                if (callback != null) {
                    callback.onSuccess();
                }
                listener.onApiRequestSuccess(apiMethod, jsonStr);
            } else {
                // A reply without Message reports an empty string.
                listener.onApiRequestFailed(returnObj.has("Message") ? returnObj.getString("Message") : "");
            }
        } catch (Exception e) {
            // Any transport, cast or JSON error, including a missing IsSuccess, is reported as a
            // failure with the exception's message, which may be null.
            listener.onApiRequestFailed(e.getLocalizedMessage());
        } finally {
            // Runs after both outcomes, so the progress dialog is hidden after every call.
            listener.onApiFinish();
        }

    }

    /**
     * Same call without an extra success hook.
     */
    public static void getSoapObjectResults(final IApi listener, final Context context, SoapObject request, final String soapFile, final String soapAction, final int apiMethod) {
        getSoapObjectResults(listener, context, request, soapFile, soapAction, apiMethod, null);
    }

    /**
     * Optional hook run just before a successful result is delivered to the listener.
     */
    interface ICallback {
        void onSuccess();
    }

}
