// Stand-in for ChatKit written for this app: only the members the app calls.
package com.stfalcon.chatkit.messages;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;

/**
 * Which layout and holder class show incoming and outgoing text messages. Holder classes need a
 * public constructor taking (View) or (View, Object payload).
 */
public class MessageHolders {
    static final int VIEW_TYPE_INCOMING = 1;
    static final int VIEW_TYPE_OUTCOMING = 2;

    /**
     * Unlike ChatKit, which falls back to its own layouts, no layout is set here until the setter
     * is called, and inflating resource 0 throws.
     */
    private int incomingLayout;
    private Class<? extends BaseMessageViewHolder> incomingHolder = IncomingTextMessageViewHolder.class;
    private int outcomingLayout;
    private Class<? extends BaseMessageViewHolder> outcomingHolder = OutcomingTextMessageViewHolder.class;

    public MessageHolders setIncomingTextLayout(int layout) {
        incomingLayout = layout;
        return this;
    }

    public MessageHolders setIncomingTextHolder(Class<? extends BaseMessageViewHolder<?>> holder) {
        incomingHolder = holder;
        return this;
    }

    public MessageHolders setOutcomingTextLayout(int layout) {
        outcomingLayout = layout;
        return this;
    }

    public MessageHolders setOutcomingTextHolder(Class<? extends BaseMessageViewHolder<?>> holder) {
        outcomingHolder = holder;
        return this;
    }

    BaseMessageViewHolder create(ViewGroup parent, int viewType) {
        boolean incoming = viewType == VIEW_TYPE_INCOMING;
        View view = LayoutInflater.from(parent.getContext())
                .inflate(incoming ? incomingLayout : outcomingLayout, parent, false);
        Class<? extends BaseMessageViewHolder> type = incoming ? incomingHolder : outcomingHolder;
        try {
            try {
                return type.getConstructor(View.class, Object.class).newInstance(view, null);
            } catch (NoSuchMethodException e) {
                return type.getConstructor(View.class).newInstance(view);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + type.getName(), e);
        }
    }

    public abstract static class BaseMessageViewHolder<MESSAGE extends IMessage> extends RecyclerView.ViewHolder {
        protected ImageLoader imageLoader;

        public BaseMessageViewHolder(View itemView) {
            super(itemView);
        }

        public BaseMessageViewHolder(View itemView, Object payload) {
            super(itemView);
        }

        public abstract void onBind(MESSAGE message);
    }

    /** Shows the message text in the layout's TextView with id "messageText", if it has one. */
    public static class IncomingTextMessageViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> {
        protected final TextView text;

        public IncomingTextMessageViewHolder(View itemView) {
            this(itemView, null);
        }

        public IncomingTextMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
            text = findMessageText(itemView);
        }

        @Override
        public void onBind(MESSAGE message) {
            // Only the text is bound: unlike ChatKit, this stub sets no time or avatar, and the
            // image loader goes unused.
            if (text != null) text.setText(message.getText());
        }
    }

    /** Shows the message text in the layout's TextView with id "messageText", if it has one. */
    public static class OutcomingTextMessageViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> {
        protected final TextView text;

        public OutcomingTextMessageViewHolder(View itemView) {
            this(itemView, null);
        }

        public OutcomingTextMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
            text = findMessageText(itemView);
        }

        @Override
        public void onBind(MESSAGE message) {
            // Only the text is bound, whereas ChatKit's holder also shows the message time.
            if (text != null) text.setText(message.getText());
        }
    }

    static TextView findMessageText(View itemView) {
        int id = itemView.getResources().getIdentifier("messageText", "id", itemView.getContext().getPackageName());
        View view = id != 0 ? itemView.findViewById(id) : null;
        return view instanceof TextView ? (TextView) view : null;
    }
}
