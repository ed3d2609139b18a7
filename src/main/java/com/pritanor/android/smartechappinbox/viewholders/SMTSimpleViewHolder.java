/*
 * Wraps an SMTBaseView as the RecyclerView row for plain messages. The holder keeps the view and a
 * Context and exposes both through getters. bindView forwards each message unchanged to the view,
 * which performs all rendering.
 */
package com.pritanor.android.smartechappinbox.viewholders;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.pritanor.android.smartechappinbox.network.model.SMTInboxMessageData;
import com.pritanor.android.smartechappinbox.views.SMTBaseView;

import kotlin.jvm.internal.Intrinsics;

public final class SMTSimpleViewHolder extends RecyclerView.ViewHolder implements SMTInboxViewHolder {

    private final SMTBaseView view;
    private final Context context;

    public SMTSimpleViewHolder(SMTBaseView view, Context context) {
        // The required super call runs first, so ViewHolder rejects a null view before these
        // checks.
        super(view);
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(context, "context");
        this.view = view;
        this.context = context;
    }

    @Override
    public void bindView(SMTInboxMessageData notification) {

        Intrinsics.checkNotNullParameter(notification, "notification");
        // A recycled row simply receives the new message; the holder stores no per-item state.
        view.setNotificationData(notification);
    }

    public final Context getContext() {
        return context;
    }

    public final SMTBaseView getView() {
        return view;
    }

}
