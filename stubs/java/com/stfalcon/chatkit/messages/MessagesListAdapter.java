// Stand-in for ChatKit written for this app: only the members the app calls.
package com.stfalcon.chatkit.messages;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Messages newest first (position 0 is the newest, shown at the bottom). A message is outgoing when
 * its user's id is the sender id given here, incoming otherwise.
 */
public class MessagesListAdapter<MESSAGE extends IMessage> extends RecyclerView.Adapter<MessageHolders.BaseMessageViewHolder> {

    public interface OnMessageClickListener<MESSAGE extends IMessage> {
        void onMessageClick(MESSAGE message);
    }

    protected final List<MESSAGE> items = new ArrayList<>();
    private final String senderId;
    private final MessageHolders holders;
    private final ImageLoader imageLoader;
    private OnMessageClickListener<MESSAGE> onMessageClickListener;
    private RecyclerView recyclerView;

    public MessagesListAdapter(String senderId, MessageHolders holders, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.holders = holders;
        this.imageLoader = imageLoader;
    }

    public void setOnMessageClickListener(OnMessageClickListener<MESSAGE> listener) {
        onMessageClickListener = listener;
    }

    public int getMessagesCount() {
        return items.size();
    }

    /** Adds a new message at the bottom, scrolling to it when asked. */
    public void addToStart(MESSAGE message, boolean scroll) {
        items.add(0, message);
        notifyItemInserted(0);
        if (scroll && recyclerView != null) recyclerView.scrollToPosition(0);
    }

    /** Adds older messages above the others; reverse when the list is oldest first. */
    public void addToEnd(List<MESSAGE> messages, boolean reverse) {
        List<MESSAGE> older = new ArrayList<>(messages);
        if (reverse) Collections.reverse(older);
        int start = items.size();
        items.addAll(older);
        notifyItemRangeInserted(start, older.size());
    }

    /** Replaces the message with the same id, or adds it at the bottom when there is none. */
    public void upsert(MESSAGE message) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId().equals(message.getId())) {
                items.set(i, message);
                notifyItemChanged(i);
                return;
            }
        }
        addToStart(message, false);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        MESSAGE message = items.get(position);
        boolean outgoing = message.getUser() != null && message.getUser().getId() != null
                && message.getUser().getId().equals(senderId);
        return outgoing ? MessageHolders.VIEW_TYPE_OUTCOMING : MessageHolders.VIEW_TYPE_INCOMING;
    }

    @NonNull
    @Override
    public MessageHolders.BaseMessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return holders.create(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull MessageHolders.BaseMessageViewHolder holder, int position) {
        MESSAGE message = items.get(position);
        holder.imageLoader = imageLoader;
        holder.itemView.setOnClickListener(v -> {
            if (onMessageClickListener != null) onMessageClickListener.onMessageClick(message);
        });
        holder.onBind(message);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = null;
    }
}
