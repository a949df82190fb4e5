package com.android.myplex.ui.views;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

/**
 * State holder for the comment dialog. The submit and cancel listeners read its views and result
 * listener.
 */
public final class CommentDialog {
    final String emptyText = new String();
    final Context context;
    Button negativeButton;
    Button submitButton;
    ProgressBar progressBar;
    EditText commentInput;
    ResultListener resultListener;

    public CommentDialog(Context paramContext) {
        this.context = paramContext;
    }

    /**
     * Receives true only for a 2xx server reply, and false otherwise.
     */
    public interface ResultListener {
        void onResult(boolean success);
    }
}
