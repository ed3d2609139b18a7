/*
 * The adapter casts every holder it creates to this type and calls bindView with the message at
 * that row.
 */
package com.pritanor.android.smartechappinbox.viewholders;

import com.pritanor.android.smartechappinbox.network.model.SMTInboxMessageData;

/**
 * An inbox row's holder: binding shows the message on the row's view.
 */
public interface SMTInboxViewHolder {
    void bindView(SMTInboxMessageData notification);
}
