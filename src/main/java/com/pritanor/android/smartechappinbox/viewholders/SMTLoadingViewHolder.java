/*
 * Holds an SMTBaseView as the loading row of the inbox list, keeping it and a Context for the
 * getters. Unlike the other holders here, bindView never passes the message to the view. The row
 * therefore shows only what the view displays by itself.
 */
package com.pritanor.android.smartechappinbox.viewholders;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.pritanor.android.smartechappinbox.network.model.SMTInboxMessageData;
import com.pritanor.android.smartechappinbox.views.SMTBaseView;

import kotlin.jvm.internal.Intrinsics;

public final class SMTLoadingViewHolder extends RecyclerView.ViewHolder implements SMTInboxViewHolder {

    private final SMTBaseView view;
    private final Context context;

    public SMTLoadingViewHolder(SMTBaseView view, Context context) {
        // ViewHolder's constructor runs first and refuses a null view before the checks below.
        super(view);
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(context, "context");
        this.view = view;
        this.context = context;
    }

    @Override
    public void bindView(SMTInboxMessageData notification) {

        // A null message still throws even though the message is otherwise unused.
        Intrinsics.checkNotNullParameter(notification, "notification");
    }

    public final Context getContext() {
        return context;
    }

    public final SMTBaseView getView() {
        return view;
    }
}
