/*
 * Handles the comment dialog's submit click. Without a network it only shows a toast. Otherwise it
 * locks the submit button, shows progress, picks a service id from the card and sends the typed
 * text through the shared RequestManager. The response callback closes the dialog and maps the
 * outcome to resultListener: true for a reply code in 200–299, false for a missing reply, any
 * other code or a transport failure. It reads the views that CommentDialog.showDialog stored, so
 * that method must have run first.
 */
package com.android.myplex.ui.views;

import android.support.v7.app.AlertDialog;
import android.view.View;

import com.android.myplex.download.NotificationHelper;
import com.obtevik.api.RequestManager;
import com.obtevik.api.ApiResponse;
import com.obtevik.api.ResponseCallback;
import com.obtevik.api.request.account.SendComment;
import com.obtevik.model.BaseResponseData;
import com.obtevik.model.CardData;
import com.obtevik.util.DialogUtils;
import com.robi.aptvnew.R;

final class CommentSubmitListener implements View.OnClickListener {
    CommentSubmitListener(CommentDialog commentDialog, CardData data, AlertDialog dialog) {
        this.commentDialog = commentDialog;
        this.data = data;
        this.dialog = dialog;
    }

    final CommentDialog commentDialog;
    final CardData data;
    final AlertDialog dialog;
        @Override
        public final void onClick(View view) {
            // The early return leaves the dialog open and the button enabled, so the user can tap
            // again once a network is back.
            if (!NotificationHelper.isNetworkAvailable(commentDialog.context)) {
                DialogUtils.showToast(this.commentDialog.context.getString(R.string.network_error));
                return;
            } else {
                this.commentDialog.progressBar.setVisibility(View.VISIBLE);
                this.commentDialog.submitButton.setText(this.commentDialog.context.getString(R.string.comment_ok_adding));
                // Disabling the button keeps a second tap from sending the comment twice while the
                // request runs; nothing re-enables it because both callbacks close the dialog.
                this.commentDialog.submitButton.setEnabled(false);
                this.commentDialog.submitButton.setTextColor(this.commentDialog.context.getResources().getColor(R.color.white_50));
                // Id choice: a "program" card (case-insensitive) uses globalServiceId and a "live"
                // card uses _id; any other type or a missing field leaves null, which is still
                // sent.
                String serviceId = null;
                if (data != null && data.generalInfo != null && data.generalInfo.type != null) {
                    if (data.generalInfo.type.equalsIgnoreCase("program")
                            && data.globalServiceId != null) {
                        serviceId = data.globalServiceId;
                    } else if (data.generalInfo.type.equalsIgnoreCase("live")
                            && data._id != null) {
                        serviceId = data._id;
                    }
                }
                // The kind argument is the fixed string "comment"; the body is the text exactly as
                // typed, with no trimming or empty check here.
                SendComment.SendCommentParams params = new SendComment.SendCommentParams(serviceId,
                        "comment",
                        this.commentDialog.commentInput.getEditableText().toString());
                SendComment request = new SendComment(params, new ResponseCallback<BaseResponseData>() {
                    @Override
                    public void onResponse(ApiResponse<BaseResponseData> response) {
                        dialog.cancel();
                        // A reply without data is a failure, whether or not a result listener
                        // is set.
                        if (response == null || response.data == null) {
                            if (commentDialog.resultListener != null) {
                                commentDialog.resultListener.onResult(false);
                            }
                        } else if (response.data.code >= 200 && response.data.code < 300) {
                            if (commentDialog.resultListener != null) {
                                commentDialog.resultListener.onResult(true);
                            }
                        } else if (commentDialog.resultListener != null) {
                            commentDialog.resultListener.onResult(false);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, int errorCode) {
                        dialog.dismiss();
                        if (commentDialog.resultListener != null) {
                            commentDialog.resultListener.onResult(false);
                        }
                    }
                });
                RequestManager.getInstance().execute(request);
            }

        }
}
