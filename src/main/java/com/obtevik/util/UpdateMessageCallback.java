/*
 * Handles the forced update dialog from UpdateChecker.start: any selection, whatever its value,
 * opens the announced link with the prepared view intent.
 */
package com.obtevik.util;

import android.content.Intent;
import android.net.Uri;

public final class UpdateMessageCallback implements DialogUtils.MessageCallback {
    final UpdateChecker updateChecker;
    final Intent intent;
    public UpdateMessageCallback(final UpdateChecker updateChecker, final Intent intent) {
        this.updateChecker = updateChecker;
        this.intent = intent;
    }

    @Override
    final public void onSelected(String which) {
        // Nothing starts when the link is null.
        if (updateChecker.versionData.link != null) {
            intent.setData(Uri.parse(updateChecker.versionData.link));
            updateChecker.context.startActivity(intent);
        }
    }
}
