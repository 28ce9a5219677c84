// My settings with the employee login, family members, phone certification and the
// phone format it accepts.
package tw.com.valrolin.tpech.paymentActive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tw.com.valrolin.tpech.M12_MedUseQuery.M12_I09_Med_Pic;
import tw.com.valrolin.tpech.M13_VisitQR.M13_I01_VisitQR;
import tw.com.valrolin.tpech.MainMenuActivity;
import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.paymentActive.dataclass.CFamilyInfo;
import tw.com.valrolin.tpech.remind.RemindSettingActivity;
import tw.com.valrolin.tpech.testing.Host;
import tw.com.valrolin.tpech.testing.StandIn;
import tw.com.valrolin.tpech.todo_list.ToDoListQuery;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends PayScreens {

    @Test
    public void mySettingsTogglesScreenshotsOpensItsLinksAndLogsAnEmployeeOnAndOff() {
        M11_I01_My_Setting settings = fromMenu(M11_I01_My_Setting.class);
        // The version text shown is 1.0.
        assertEquals("1.0", text(settings, R.id.tv_version));
        ToggleButton screenshots = settings.findViewById(R.id.toggleButton_screenshot);
        // The toggle starts checked because installApp stored isEnabled 1; clicking it stores 0.
        assertTrue(screenshots.isChecked());
        screenshots.performClick();
        assertEquals(0, app.getSharedPreferences("SCREENSHOT_SETTING", Context.MODE_PRIVATE).getInt("isEnabled", -1));

        settings.findViewById(R.id.btn_manual).performClick();
        Intent manual = Host.started(settings);
        assertEquals(M12_I09_Med_Pic.class.getName(), manual.getComponent().getClassName());
        assertEquals("https://app.hospital.example/app/manual.html", manual.getStringExtra("URL"));
        settings.findViewById(R.id.btn_MySetting_noti).performClick();
        assertEquals(RemindSettingActivity.class.getName(), Host.started(settings).getComponent().getClassName());
        settings.findViewById(R.id.btn_visit).performClick();
        assertEquals(M13_I01_VisitQR.class.getName(), Host.started(settings).getComponent().getClassName());
        settings.findViewById(R.id.btn_form_setting).performClick();
        Intent forms = Host.started(settings);
        assertEquals(ToDoListQuery.class.getName(), forms.getComponent().getClassName());
        // isFrom tells the to-do screen it was opened from form settings; a missing extra reads as
        // 0.
        assertEquals(ToDoListQuery.IsFromFormSetting, forms.getIntExtra("isFrom", 0));

        // The login lives in the static MainMenuActivity.strMedLoginID, so the finally block
        // clears it for other tests.
        try {
            settings.findViewById(R.id.btn_m11i01_emp_logon).performClick();
            Dialog login = ShadowDialog.getLatestDialog();
            login.<EditText>findViewById(R.id.txt_m12i08_username).setText("A1234");
            login.<EditText>findViewById(R.id.txt_m12i08_password).setText("Tpech2024");
            login.findViewById(R.id.btnLogin).performClick();
            // The login answer comes back asynchronously and shows 登入成功 as a toast.
            Host.waitUntil(() -> "登入成功".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("A1234", MainMenuActivity.strMedLoginID);
            assertEquals(app.getString(R.string.EmpLogout), text(settings, R.id.btn_m11i01_emp_logon));
            // A second press logs the employee off, which clears the static ID and restores the
            // EmpLogon label.
            settings.findViewById(R.id.btn_m11i01_emp_logon).performClick();
            assertNull(MainMenuActivity.strMedLoginID);
            assertEquals(app.getString(R.string.EmpLogon), text(settings, R.id.btn_m11i01_emp_logon));
        } finally {
            MainMenuActivity.strMedLoginID = null;
        }
    }

    @Test
    public void familyMembersAreAddedWithPhotoAndBankEditedAndDeleted() throws Exception {
        // Camera permission lets the photo choice start the camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        M11_I01_My_Setting settings = fromMenu(M11_I01_My_Setting.class);
        settings.findViewById(R.id.btn_MySetting_edit).performClick();
        M11_I02_My_Family_List members = Host.next(settings, M11_I02_My_Family_List.class);
        // Opening the family list shows an alert, which is confirmed before the add screen starts.
        confirm();

        Intent addIntent = Host.started(members);
        M11_I03_Family_Add add = Robolectric.buildActivity(M11_I03_Family_Add.class, addIntent).setup().get();
        add.<EditText>findViewById(R.id.edt_m11i03_name).setText("陳小華");
        add.<EditText>findViewById(R.id.edt_m11i03_id_num).setText("F223344556");
        // The birthday arrives through the dialog callback in ROC years; 80 + 1911 = 1991, the
        // year saved below.
        add.onDialogFragmentClick(1, DialogInterface.BUTTON_POSITIVE, "80/4/20");
        add.findViewById(R.id.ll_SetBank).performClick();
        Intent pickBank = Host.started(add);
        M11_I05_Bank banks = Robolectric.buildActivity(M11_I05_Bank.class, pickBank).setup().get();
        ListView bankList = banks.findViewById(R.id.list_view);
        Host.waitUntil(() -> bankList.getAdapter() != null);
        // Position 2 in the bank list is the bank saved as code 812.
        bankList.performItemClick(null, 2, 2);
        answer(add, pickBank, banks);
        add.<EditText>findViewById(R.id.edt_m11i03_account).setText("0012345678");
        add.findViewById(R.id.relativeLayout2).performClick();
        // Item 0 of the photo choice starts the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = Host.started(add);
        Bitmap picture = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        // The camera returns a 240 × 320 bitmap in data; the saved photo is 120 wide.
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        add.findViewById(R.id.button_right_2).performClick();
        // The add screen's result goes back to the list, which then shows the new member.
        answer(members, addIntent, add);

        CFamilyInfo saved = family().get("F223344556");
        assertEquals("陳小華", saved.name);
        assertEquals("19910520", saved.birthday);
        assertEquals("1", saved.idType);
        assertEquals("812", saved.bankNo);
        assertEquals("0012345678", saved.bankAccount);
        byte[] photo = Base64.decode(saved.photo, Base64.DEFAULT);
        assertEquals(120, BitmapFactory.decodeByteArray(photo, 0, photo.length).getWidth());
        ListView list = members.findViewById(R.id.lst_m10i10_familylist);
        assertEquals(1, list.getAdapter().getCount());

        // Builds the row before clicking it; the click opens the edit screen with the stored name.
        list.getAdapter().getView(0, null, list);
        list.performItemClick(null, 0, 0);
        Intent editIntent = Host.started(members);
        M11_I03_Family_Add edit = Robolectric.buildActivity(M11_I03_Family_Add.class, editIntent).setup().get();
        assertEquals("陳小華", edit.<EditText>findViewById(R.id.edt_m11i03_name).getText().toString());
        edit.<EditText>findViewById(R.id.edt_m11i03_name).setText("陳曉華");
        edit.findViewById(R.id.button_right_2).performClick();
        answer(members, editIntent, edit);
        assertEquals("陳曉華", family().get("F223344556").name);
        // Editing the name keeps the bank that was saved before.
        assertEquals("812", family().get("F223344556").bankNo);

        // Edit mode shows a delete button on each row; the deletion needs its alert confirmed.
        members.findViewById(R.id.btn_m10i10_edit).performClick();
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_m11i10_delete).getVisibility());
        row.findViewById(R.id.btn_m11i10_delete).performClick();
        confirm();
        assertTrue(family().isEmpty());
    }

    @Test
    public void theSmsCodeSentToThePhoneCertifiesTheApp() {
        M11_I01_My_Setting settings = fromMenu(M11_I01_My_Setting.class);
        // The app starts out uncertified.
        assertEquals(app.getString(R.string.noCertify), text(settings, R.id.btn_mySetting_cer));
        settings.findViewById(R.id.ll_mySetting_certify).performClick();
        Intent certifyIntent = Host.started(settings);
        M11_I07_Certify certify = Robolectric.buildActivity(M11_I07_Certify.class, certifyIntent).setup().get();
        M11_I08_Certify_Confirm code = smsSentTo(certify, "0912345678");

        // The code screen gets memberID; the server keeps the SMS code under that member, and the
        // test reads it from there.
        String memberID = code.getIntent().getStringExtra("memberID");
        JsonObject member = StandIn.state().getAsJsonObject("payment").getAsJsonObject("members").getAsJsonObject(memberID);
        code.<EditText>findViewById(R.id.edt_m11i08_auth_code).setText(member.get("code").getAsString());
        code.findViewById(R.id.btn_m11i08_sure).performClick();
        // Waits for the server's answer, an alert titled AuthSuccess.
        Host.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && app.getString(R.string.AuthSuccess).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        confirm();
        // The code screen must finish before its result goes back to certify, and certify's result
        // back to settings, in that order.
        Host.waitUntil(code::isFinishing);
        answer(certify, code.getIntent(), code);
        answer(settings, certifyIntent, certify);

        assertEquals(app.getString(R.string.certified), text(settings, R.id.btn_mySetting_cer));
        // Both the app's preferences and the server's member record now show the certification.
        assertTrue(SharedPreferencesHelper.getInstance(app, "payment").isAuth());
        assertTrue(StandIn.state().getAsJsonObject("payment").getAsJsonObject("members").getAsJsonObject(memberID)
                .get("certified").getAsBoolean());
    }

    @Test
    public void certificationTakesATaiwanMobileNumberWithOrWithoutTheCountryCode() {
        // Opens the certify screen directly with the hospital extras it reads.
        Intent intent = new Intent().putExtra("hospital", HOSP).putExtra("hospitalName", "中興院區");
        M11_I07_Certify certify = Robolectric.buildActivity(M11_I07_Certify.class, intent).setup().get();
        M11_I08_Certify_Confirm code = smsSentTo(certify, "+886987654321");
        JsonObject member = StandIn.state().getAsJsonObject("payment").getAsJsonObject("members")
                .getAsJsonObject(code.getIntent().getStringExtra("memberID"));
        // +886 is stored as a leading 0: +886987654321 becomes 0987654321.
        assertEquals("0987654321", member.get("phoneNum").getAsString());

        // A number starting 02 is not a mobile number: the screen shows PhoneFormatWrong and
        // starts nothing.
        certify.<EditText>findViewById(R.id.edt_m11i07_cell_phone).setText("0212345678");
        certify.findViewById(R.id.btn_m11i07_certify).performClick();
        assertEquals(app.getString(R.string.PhoneFormatWrong), String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertNull(shadowOf(certify).peekNextStartedActivity());
    }

    /** Sends the phone number and opens the code screen the answer leads to. */
    private static M11_I08_Certify_Confirm smsSentTo(M11_I07_Certify certify, String phone) {
        certify.<EditText>findViewById(R.id.edt_m11i07_cell_phone).setText(phone);
        certify.findViewById(R.id.btn_m11i07_certify).performClick();
        return Host.next(certify, M11_I08_Certify_Confirm.class);
    }
}
