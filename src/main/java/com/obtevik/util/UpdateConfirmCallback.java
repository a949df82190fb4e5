/*
 * Handles the update dialog that UpdateChecker.start shows when the update can be put off:
 * confirming points the prepared view intent at the announced link and starts it, while cancelling
 * does nothing.
 */
package com.obtevik.util;

import android.content.Intent;
import android.net.Uri;

public final class UpdateConfirmCallback implements DialogUtils.ChoiceCallback {
    final UpdateChecker updateChecker;
    final Intent intent;
    public UpdateConfirmCallback(final UpdateChecker updateChecker, final Intent intent) {
        this.updateChecker = updateChecker;
        this.intent = intent;
    }
    @Override
    public final void onCancel() {}

    @Override
    public final void onConfirm() {
        // With a null link, confirming does nothing.
        if (updateChecker.versionData.link != null) {
            intent.setData(Uri.parse(updateChecker.versionData.link));
            updateChecker.context.startActivity(intent);
        }
    }
}
