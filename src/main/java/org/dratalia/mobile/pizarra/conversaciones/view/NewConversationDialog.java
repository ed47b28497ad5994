/*
 * Shows a non-cancelable dialog for writing a new conversation addressed to one or more ids, and
 * reports the result through Callback. getInstance stores the ids as fragment arguments, and
 * onCreateDialog reads them back while it builds the view. onCreateDialog registers the radio
 * listener before checking the information option, so type and its help text are set before the
 * user acts. The send button is enabled only while the trimmed text is non-empty. It is checked
 * once in onShow and again by the TextWatcher that onShow attaches. Send passes the ids, trimmed
 * text and type to onSend, and cancel calls onCancel, each only when a callback is set.
 */
package org.dratalia.mobile.pizarra.conversaciones.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.dratalia.mobile.pizarra.R;
import org.dratalia.mobile.pizarra.entity.Conversacion;

public class NewConversationDialog extends DialogFragment
        implements RadioGroup.OnCheckedChangeListener, TextWatcher {

    private static final String TAG = "NewConversationDialog";

    /**
     * Read from the arguments. It can be empty when getInstance is called with no ids.
     */
    private String[] ids;
    private EditText text;
    private TextView typeHelp;
    private RadioGroup radioGroup;
    /**
     * One of the Conversacion type codes, written only by onCheckedChanged.
     */
    private String type;

    /**
     * Optional. When it is null, both buttons only close the dialog.
     */
    private Callback mCallback;
    private String mMessage;
    private Button acceptButton;
    private TextView multiWarning;

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Because of the varargs, a call with no ids stores an empty array, which hides the
     * multi-target warning.
     */
    public static NewConversationDialog getInstance(String... ids) {
        Bundle args = new Bundle();
        args.putStringArray("ids", ids);
        NewConversationDialog d = new NewConversationDialog();
        d.setArguments(args);
        return d;
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View v = LayoutInflater.from(getContext()).inflate(R.layout.dialog_new_conv, null);

        ids = getArguments().getStringArray("ids");
        typeHelp = v.findViewById(R.id.type_help);
        radioGroup = v.findViewById(R.id.type_group);
        // The listener must be set before check(), otherwise checking type_info would not reach
        // onCheckedChanged and type would stay null until the user changes the option.
        radioGroup.setOnCheckedChangeListener(this);

        radioGroup.check(R.id.type_info);

        builder.setView(v);
        text = v.findViewById(R.id.new_conv_input_msg);
        multiWarning = v.findViewById(R.id.multipost_warn);

        // Sending to several targets shows a warning with the target count. Null ids, no ids and
        // a single id hide the warning.
        if (ids != null && ids.length > 1) {
            // For example, three ids put 3 into the multipost_warn text.
            multiWarning.setText(getContext().getString(R.string.multipost_warn, ids.length));
            multiWarning.setVisibility(View.VISIBLE);
        } else {
            multiWarning.setVisibility(View.GONE);
        }

        builder.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mCallback != null) {
                    // The text is trimmed before sending, so "  hola " arrives as "hola". The type
                    // is whatever radio option was last checked.
                    mCallback.onSend(ids, text.getText().toString().trim(), type);
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mCallback != null) {
                    mCallback.onCancel();
                }
            }
        });

        // With back presses and outside touches ignored, the dialog only ends through the two
        // buttons, so the callback always learns the outcome when one is set.
        setCancelable(false);

        final AlertDialog dialog = builder.create();

        // The listener is attached in OnShow to have access to the positive button
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface i) {
                acceptButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                // The initial state mirrors the current text because the watcher only reacts to
                // later edits.
                acceptButton.setEnabled(!text.getText().toString().trim().isEmpty());
                // Registering here ties onTextChanged to the acceptButton field that was set just
                // above.
                text.addTextChangedListener(NewConversationDialog.this);
            }
        });

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Any other checked id leaves type and the help text unchanged.
        if (checkedId == R.id.type_aviso) {
            type = Conversacion.TIPO_CONVERSACION_ALERTA;
            typeHelp.setText(R.string.type_help_alert);
        } else if (checkedId == R.id.type_info) {
            type = Conversacion.TIPO_CONVERSACION_INFORMACION;
            typeHelp.setText(R.string.type_help_info);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        /* no-op */
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Text made only of spaces counts as empty, which matches the trim applied on send.
        acceptButton.setEnabled(charSequence.toString().trim().length() > 0);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        /* no-op */
    }

    public interface Callback {
        void onCancel();

        void onSend(String[] ids, String text, String type);
    }
}
