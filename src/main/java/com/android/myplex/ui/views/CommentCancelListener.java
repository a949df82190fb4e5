/*
 * Handles a click on the comment dialog's cancel button: it closes the dialog and reports false to
 * the dialog's result listener, if one is set.
 */
package com.android.myplex.ui.views;

import android.support.v7.app.AlertDialog;
import android.view.View;

final class CommentCancelListener implements View.OnClickListener {
    /**
     * Holds the owning CommentDialog so the result listener is read when the click happens, not
     * when the handler is built.
     */
    CommentCancelListener(CommentDialog commentDialog, AlertDialog dialog) {
        this.commentDialog = commentDialog;
        this.dialog = dialog;
    }
    final CommentDialog commentDialog;
    final AlertDialog dialog;

    @Override
    public final void onClick(View view)
    {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (commentDialog.resultListener != null)
            commentDialog.resultListener.onResult(false);
    }
}
