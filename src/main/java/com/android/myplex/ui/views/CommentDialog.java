/*
 * Builds and shows an AlertDialog for writing a comment on a card. showDialog inflates the layout
 * and keeps the input, progress bar and buttons in package-private fields. It then passes itself
 * and the dialog to the submit and cancel handlers, which read those fields and call
 * resultListener once the user cancels or the request ends. Every field the handlers use is set in
 * showDialog, so it must run before any click can arrive.
 */
package com.android.myplex.ui.views;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.obtevik.model.CardData;
import com.robi.aptvnew.R;

public final class CommentDialog {
    final String emptyText = new String();
    final Context context;
    Button negativeButton;
    Button submitButton;
    ProgressBar progressBar;
    EditText commentInput;
    /**
     * Replaced on each showDialog call, so handlers of an earlier dialog would report to the most
     * recently given listener.
     */
    ResultListener resultListener;

    public CommentDialog(Context context) {
        this.context = context;
    }

    /**
     * Shows the comment box for the card with the submit and cancel listeners attached.
     */
    public final void showDialog(CardData data, ResultListener listener) {
        resultListener = listener;
        View view = LayoutInflater.from(context).inflate(R.layout.layout_comment_dialog, null);
        commentInput = (EditText) view.findViewById(R.id.comment_input);
        progressBar = (ProgressBar) view.findViewById(R.id.comment_progress);
        submitButton = (Button) view.findViewById(R.id.comment_submit);
        negativeButton = (Button) view.findViewById(R.id.comment_cancel);
        AlertDialog dialog = new AlertDialog.Builder(context).setView(view).create();
        submitButton.setOnClickListener(new CommentSubmitListener(this, data, dialog));
        negativeButton.setOnClickListener(new CommentCancelListener(this, dialog));
        dialog.show();
    }

    /**
     * Receives true only when the server answers with a code from 200 to 299, and false on cancel,
     * transport failure, an empty reply or any other code.
     */
    public interface ResultListener {
        void onResult(boolean success);
    }
}
