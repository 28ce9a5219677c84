/*
 * Shows dialogs in two ways: static helpers that build and show an AlertDialog in one call, and an
 * instance that owns one styled Dialog bound to a context. Each creat or creatAndDo call fills
 * that shared dialog with a new confirm layout and shows it, so the constructor must run first,
 * and dismiss closes whichever content is showing. The create method instead builds a separate
 * AlertDialog that can hold an input field and reports back through DialogListener. creatAndDo and
 * DialogCancelListener call a method on the stored context by reflection.
 */
package tw.com.valrolin.tpech.utility.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import tw.com.valrolin.tpech.R;

public class DialogHelper {
    /**
     * Mode values for create: Default attaches the caller's positive listener, EditText adds an
     * input field and hands it to DialogListener on the positive press. Any other value adds no
     * positive button.
     */
    public static final int DialogType_Default = 0;
    public static final int DialogType_EditText = 1;
    /**
     * Passed as create's inputType and matched in its switch to select the letters-and-digits
     * filter instead of a platform InputType value.
     */
    public static final int Custom_Input_Type_Id_Card = 125;

    /**
     * Also the object whose public methods creatAndDo and DialogCancelListener invoke by
     * reflection.
     */
    Context context;
    /**
     * Created once in the constructor and reused, so each creat call replaces the content of the
     * same dialog.
     */
    Dialog dialog;

    /**
     * A null context returns without showing anything, and a titleResId of 0 or less leaves out
     * the title. The OK button has no listener, so pressing it only closes the dialog.
     */
    public static void staticSimpleDialog(Context context, int titleResId, String message) {
        if(context == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if(titleResId > 0) builder.setTitle(titleResId);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.create().show();
    }

    public static void staticSimpleDialog(Context context, int titleResId, int messageResId) {
        if(context == null) return;
        // The message resource is resolved here, after the null check, because getString needs a
        // context.
        staticSimpleDialog(context, titleResId, context.getString(messageResId));
    }

    /**
     * The dialog cannot be cancelled by back press or outside touch, so only its buttons close it.
     * A button resource id of 0 or less leaves that button out.
     */
    public static void staticCustomDialog(Context context, int titleResId, String message,
                                          View view,
                                          int positiveResId, DialogInterface.OnClickListener positiveListener,
                                          int negativeResId, DialogInterface.OnClickListener negativeListener,
                                          DialogInterface.OnShowListener showListener) {
        if(context == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if(titleResId > 0) builder.setTitle(titleResId);
        builder.setMessage(message);
        if(view != null)
            builder.setView(view);
        if(positiveResId > 0) builder.setPositiveButton(positiveResId, positiveListener);
        if(negativeResId > 0) builder.setNegativeButton(negativeResId, negativeListener);
        AlertDialog dialog = builder.create();
        // Set before show, so the listener fires for this showing.
        if(showListener != null) dialog.setOnShowListener(showListener);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void staticCustomDialog(Context context, int titleResId, int messageResId,
                                          View view,
                                          int positiveResId, DialogInterface.OnClickListener positiveListener,
                                          int negativeResId, DialogInterface.OnClickListener negativeListener,
                                          DialogInterface.OnShowListener showListener) {
        if(context == null) return;
        staticCustomDialog(context, titleResId, context.getString(messageResId),
                view,
                positiveResId, positiveListener,
                negativeResId, negativeListener,
                showListener);
    }


    /**
     * Unlike staticCustomDialog, no cancel settings are changed, so back press and outside touch
     * still close this dialog.
     */
    public static void staticDialogWithCustomListener(Context context, int titleResId, int messageResId,
                                                      View view,
                                                      int positiveResId, DialogInterface.OnClickListener positiveListener,
                                                      int negativeResId, DialogInterface.OnClickListener negativeListener) {
        if(context == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if(titleResId > 0) builder.setTitle(titleResId);
        builder.setMessage(messageResId);
        if(view != null)
            builder.setView(view);
        if(positiveResId > 0) builder.setPositiveButton(positiveResId, positiveListener);
        if(negativeResId > 0) builder.setNegativeButton(negativeResId, negativeListener);
        builder.create();
        builder.show();
    }

    /**
     * The NoticeDialog style is applied once here and kept for every content set later.
     */
    public DialogHelper(Context context_) {
        dialog = new Dialog(context_, R.style.NoticeDialog);
        context = context_;
    }

    public void dismiss() {
        // Closing a dialog that is not showing is a no-op, so this may be called at any time.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    public void creat(int header, int title, final View.OnClickListener sure) {
        // Both resource ids are resolved through the stored context before delegating.
        creat(context.getString(header), context.getString(title), sure);
    }

    /**
     * header must not be null, since equalsIgnoreCase is called on it. An empty header hides both
     * the header text and its divider line.
     */
    public void creat(String header, String title, final View.OnClickListener sure) {
        dialog.setContentView(R.layout.dialog_confirm);
        TextView dialog_header = dialog.findViewById(R.id.dialog_header);
        View headerLine = dialog.findViewById(R.id.header_line);
        if (header.equalsIgnoreCase("")) {
            dialog_header.setVisibility(View.GONE);
            headerLine.setVisibility(View.GONE);
        } else {
            dialog_header.setVisibility(View.VISIBLE);
            headerLine.setVisibility(View.VISIBLE);
            dialog_header.setText(header);
        }
        TextView dialog_title = dialog.findViewById(R.id.dialog_title);
        final Button dialog_check = dialog.findViewById(R.id.confirm);

        // Long titles stop growing the dialog at 15 lines, and the scrolling movement method lets
        // the rest be scrolled.
        dialog_title.setMaxLines(15);

        dialog_title.setText(title);
        dialog_title.setMovementMethod(new ScrollingMovementMethod());
        dialog_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before sure runs, so the callback sees a dismissed dialog and
                // receives the confirm button as its view.
                dismiss();
                if (sure != null)
                    sure.onClick(v);
            }
        });
        dialog.show();
    }

    public void creat(String header, String title) {
        // With no callback the confirm button only closes the dialog.
        creat(header, title, null);
    }

    // DoFuncName names a public no-argument method of the context, invoked when the dialog is dismissed
    public void creatAndDo(String title, String header, String DoFuncName) {
        // Note the parameter order is title, then header, the reverse of creat.
        dialog.setContentView(R.layout.dialog_confirm);
        TextView dialog_header = dialog.findViewById(R.id.dialog_header);
        if (!header.equalsIgnoreCase("")) {
            dialog_header.setText(header);
        } else {
            View headerLine = dialog.findViewById(R.id.header_line);
            dialog_header.setVisibility(View.GONE);
            headerLine.setVisibility(View.GONE);
        }
        TextView dialog_title = dialog.findViewById(R.id.dialog_title);
        final Button dialog_check = dialog.findViewById(R.id.confirm);

        dialog_title.setText(title);
        Method m = null;

        try {
            // getMethod finds only public methods, including inherited ones. When none matches, m
            // stays null and dismissal just closes the dialog.
            m = context.getClass().getMethod(DoFuncName, null);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        final Method finalMethod = m;
        // Runs on every dismissal, including a back press, not only on the confirm button. The
        // listener removes itself, so later creat calls on this helper don't run the method again.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Cleared before anything else, so the dismiss call at the end cannot re-enter
                // this handler.
                dialog.setOnDismissListener(null);
                if(finalMethod != null) {
                    try {
                        finalMethod.invoke(context, null);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }

                dialog.dismiss();
            }
        });

        // The button only dismisses; the reflected method runs from the dismiss listener above.
        dialog_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Builds a new AlertDialog held in a local variable that shadows the dialog field, so this
     * helper's dismiss does not close it. It is not cancellable by back press or outside touch,
     * and a null or empty Message leaves out the message.
     */
    public void create(String title, String Message, DialogInterface.OnClickListener positiveButton,
                       String positiveText,
                       DialogInterface.OnClickListener negativeButton,
                       String negativeText, final DialogListener dialogListener, int hintId,
                       final int mode, final int inputType) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setCancelable(false);
        if (Message != null && !Message.equals("")) {
            dialogBuilder.setMessage(Message);
        }
        // Always built, but only placed in the dialog in EditText mode.
        final EditText editText = new EditText(context);
        // The field sits inside a FrameLayout so its FrameLayout.LayoutParams margins apply on all
        // four sides.
        FrameLayout frameLayout = new FrameLayout(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT
                , FrameLayout.LayoutParams.WRAP_CONTENT);
        int margin = context.getResources().getDimensionPixelSize(R.dimen.default_margin);
        layoutParams.setMargins(margin, margin, margin, margin);
        editText.setLayoutParams(layoutParams);
        frameLayout.addView(editText);
        if (hintId > 0) {
            editText.setHint(context.getString(hintId));
        }

        // Input setup depends on inputType: TYPE_CLASS_NUMBER gives digits only with at most 10
        // characters, and Custom_Input_Type_Id_Card gives letters and digits. Any other value
        // leaves the EditText's default input type, because the value itself is not applied.
        switch (inputType) {
            case InputType.TYPE_CLASS_NUMBER:
                editText.setInputType(inputType);
                // With the 10-character limit, typing an eleventh digit into "0123456789" is
                // dropped.
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                editText.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
                break;
            case Custom_Input_Type_Id_Card:
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                InputFilter filter = new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        // Returning source keeps the inserted text and returning "" rejects it.
                        // Deletions arrive with an empty source and pass here.
                        if (source.equals("")) { // for backspace
                            return source;
                        }
                        // The whole inserted chunk must match, so typing "A" is kept, but pasting
                        // "A1-2" is rejected entirely because of the hyphen.
                        if (source.toString().matches("[a-zA-Z0-9]+")) {
                            return source;
                        }
                        return "";
                    }
                };
                // This replaces any earlier filters, so this branch has no length limit.
                editText.setFilters(new InputFilter[]{filter});
                break;
            default:
                break;
        }
        // In EditText mode the positiveButton argument is ignored, and the positive press passes
        // the field to dialogListener, which reads the text itself.
        if (mode == DialogType_EditText) {
            dialogBuilder
                    .setView(frameLayout)
                    .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (dialogListener != null) {
                                dialogListener.getEditTextListener(editText);
                            }
                        }
                    });
        } else if (mode == DialogType_Default) {
            dialogBuilder.setPositiveButton(positiveText, positiveButton);
        }

        // Without text no negative button is added; with it, a null listener makes the button only
        // close the dialog.
        if (negativeText != null && !negativeText.equals("")) {
            dialogBuilder.setNegativeButton(negativeText, negativeButton);
        }

        final AlertDialog dialog = dialogBuilder.create();
        // The button is reached once the dialog is showing, when getButton can return it. An
        // exception is printed and leaves the button enabled.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (mode == DialogType_EditText) {
                    try {
                        setBUTTON_POSITIVE(dialog, editText);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        dialog.setCanceledOnTouchOutside(false);

        // Fires for every close, so for a positive press in EditText mode onDismissListener runs
        // after getEditTextListener.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (dialogListener != null) {
                    dialogListener.onDismissListener();
                }
            }
        });

        dialog.show();

        // Looked up after show, once the AlertDialog's own views exist; the null check skips
        // centering when no message view is found.
        TextView messageText = dialog.findViewById(android.R.id.message);
        if (messageText != null) messageText.setGravity(Gravity.CENTER);
    }

    /**
     * Disables the positive button, then re-enables it whenever the field holds text. For example,
     * typing "a" enables it, and deleting back to "" disables it again. A single space counts as
     * text.
     */
    private void setBUTTON_POSITIVE(final AlertDialog dialog, EditText editText) throws Exception {
        // keep the positive button disabled until text is entered
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

        // add listeners to your EditText to check for changes
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                } else {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                }
            }
        });
    }

    /**
     * Callbacks for create: onDismissListener runs on every close of that dialog, and
     * getEditTextListener receives the field when the positive button is pressed in EditText mode.
     */
    public interface DialogListener {
        void onDismissListener();
        void getEditTextListener(EditText editText);
    }
}
