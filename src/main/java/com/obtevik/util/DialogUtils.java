/*
 * Shows user-facing messages: a long toast on the application context, a one-button message
 * dialog, and a two-button confirm or cancel dialog, both dialogs built from the same custom alert
 * layout. Each dialog inflates the layout, fills the title, body and button texts, and wires click
 * listeners that dismiss the dialog before calling back. Any exception while building or showing a
 * dialog is logged and swallowed, so the caller gets neither a dialog nor a callback.
 */
package com.obtevik.util;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obtevik.api.AppContext;
import com.robi.aptvnew.R;

public class DialogUtils {

    public static void showToast(String message) {
        try {
            // Uses the application context, so it can be called without an Activity; any exception
            // is ignored, so a failed toast passes silently.
            Toast.makeText(    AppContext.getContext(), message, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
        }
    }

    public static void showMessageDialog(Context context, String body,
                                         String title, String buttonText,
                                         final MessageCallback callback) {
        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View messageView = LayoutInflater.from(context).inflate(R.layout.layout_custom_alert_dialog, null);

            TextView txtTitle = (TextView) messageView
                    .findViewById(R.id.alert_title);

            txtTitle.setText(title);

            TextView msg = (TextView) messageView
                    .findViewById(R.id.alert_message);
            // The body is unescaped as Java text, so a literal backslash-n sequence in the string
            // is shown as a line break.
            msg.setText(StringUnescaper.unescapeJava(body));

            Button cancelButton = (Button) messageView.findViewById(R.id.cancel_button);
            // INVISIBLE rather than GONE hides the cancel button but keeps its space in the
            // layout.
            cancelButton.setVisibility(View.INVISIBLE);
            // Only the divider is hidden for a null or empty title; the title view itself stays
            // visible, whereas showChoiceDialog hides both.
            if (title == null || title.equals("")) {
                messageView.findViewById(R.id.title_div).setVisibility(View.GONE);
            }


            final Button okButton = (Button)messageView.findViewById(R.id.ok_button);
            okButton.setText(buttonText);

            builder.setView(messageView);

            final AlertDialog dialog = builder.create();

            okButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The highlight is set just before the dialog is dismissed; the callback then
                    // receives buttonText, the same label shown on the button.
                    okButton.setBackgroundResource(R.color.red_highlight_color);
                    if(dialog != null)
                        dialog.dismiss();
                    if(callback != null)
                        callback.onSelected(buttonText);
                }
            });

            if(dialog != null)
                dialog.show();
        } catch(Exception e) {
            String TAG = DialogUtils.class.getSimpleName();
            Log.e(TAG, "dialog not shown", e);
        }
    }

    public static void showChoiceDialog(Context context, String body,
                                        String title, String cancelText, String okText,
                                        final ChoiceCallback callback) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View messageView = LayoutInflater.from(context).inflate(R.layout.layout_custom_alert_dialog, null);

            TextView txtTitle = (TextView) messageView
                    .findViewById(R.id.alert_title);
            txtTitle.setText(title);

            TextView msg = (TextView) messageView
                    .findViewById(R.id.alert_message);
            msg.setText(StringUnescaper.unescapeJava(body));

            Button cancelButton = (Button) messageView.findViewById(R.id.cancel_button);
            cancelButton.setText(cancelText);
            Button okButton = (Button)messageView.findViewById(R.id.ok_button);
            okButton.setText(okText);
            View titleDivider = messageView.findViewById(R.id.title_div);

            builder.setView(messageView);
            if(title == null || title.isEmpty()){
                txtTitle.setVisibility(View.GONE);
                titleDivider.setVisibility(View.GONE);
            }
            // Listeners are attached after create so they can refer to the dialog and dismiss it
            // before the callback runs.
            final AlertDialog dialog = builder.create();
            okButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if(dialog != null)
                        dialog.dismiss();
                    if(callback != null) {
                        callback.onConfirm();
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if(dialog != null)
                        dialog.dismiss();
                    if(callback != null) {
                        callback.onCancel();
                    }
                }
            });

            if (dialog != null)
                dialog.show();
        }
        catch(Exception e){
            String TAG = DialogUtils.class.getSimpleName();
            Log.e(TAG, "dialog not shown", e);
        }
    }

    /**
     * Receives the OK button's label when the message dialog is closed through that button.
     */
    public interface MessageCallback {
        void onSelected(String text);
    }

    /**
     * One of these fires per button press; the dialog sets no cancel listener, so closing it
     * another way, such as back or an outside touch, calls neither.
     */
    public interface ChoiceCallback {
        void onConfirm();
        void onCancel();
    }
}
