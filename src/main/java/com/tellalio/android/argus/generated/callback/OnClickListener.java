/*
 * Turns a View click into one call on a shared Listener, passing the integer source id fixed at
 * construction so a single listener can tell many click sources apart.
 */
package com.tellalio.android.argus.generated.callback;

public final class OnClickListener implements android.view.View.OnClickListener {
    final Listener mListener;
    final int mSourceId;
    public OnClickListener(Listener listener, int sourceId)  {
        this.mListener = listener;
        this.mSourceId = sourceId;
    }
    @Override
    public final void onClick(android.view.View callbackArg_0) {
        // The stored id goes first so the listener can branch on which source fired.
        this.mListener._internalCallbackOnClick(mSourceId, callbackArg_0);
    }
    public interface Listener {
        void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0);
    }
}
