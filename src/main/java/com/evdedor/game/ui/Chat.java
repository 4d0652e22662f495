/*
 * Builds the chat overlay from its layout binding and lists the messages in a RecyclerView whose
 * adapter reads messageList directly. addMessage appends a message, tells the adapter which single
 * row was inserted and scrolls to it, so the newest message stays in view. Nothing shown here
 * removes entries, so the list only grows.
 */
package com.evdedor.game.ui;

import android.app.Activity;
import android.text.SpannableString;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.game.databinding.ActivityGameChatBinding;
import com.evdedor.game.databinding.LayoutChatItemBinding;
import com.meldarex.mobile.game.SAMP;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's chat: one row per message, as ChatEspelho hands it; colour codes {RRGGBB} show as
 * written (Utils.transformColors cannot read them while its markers are hidden strings, README).
 * ChatEspelho and ChatAbas reach chat, chatLayout, messageList and addMessage by reflection.
 */
public class Chat {

    private final RelativeLayout chatLayout;
    private final LinearLayout chat;
    /**
     * Backing store that Linhas reads; every change must be followed by a matching adapter
     * notification, or the RecyclerView's row count falls out of step with it.
     */
    private final List<SpannableString> messageList = new ArrayList<>();
    private final RecyclerView recycler;

    public Chat(Activity activity) {
        ActivityGameChatBinding binding = ActivityGameChatBinding.inflate(activity.getLayoutInflater());
        chatLayout = binding.chatLayout;
        chat = binding.chat;
        recycler = binding.recyclerviewChat;
        // Without a layout manager the RecyclerView lays out no rows; LinearLayoutManager stacks
        // them top to bottom.
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        recycler.setAdapter(new Linhas());
        // Um toque no chat abre o campo de digitar.
        chat.setOnClickListener(v -> SAMP.bcPreencher(""));
        // addContentView layers the chat over the activity's existing content instead of replacing
        // it.
        activity.addContentView(chatLayout,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void addMessage(SpannableString message) {
        messageList.add(message);
        // The new row's index is size minus one after the add: with three messages, the new one is
        // at position 2.
        recycler.getAdapter().notifyItemInserted(messageList.size() - 1);
        recycler.scrollToPosition(messageList.size() - 1);
    }

    private final class Linhas extends RecyclerView.Adapter<Linhas.Linha> {
        final class Linha extends RecyclerView.ViewHolder {
            final LayoutChatItemBinding item;

            Linha(LayoutChatItemBinding item) {
                super(item.getRoot());
                this.item = item;
            }
        }

        @NonNull
        @Override
        public Linha onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Linha(LayoutChatItemBinding.inflate(android.view.LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Linha holder, int position) {
            // Rows are recycled, so the text is set again on every bind from the current position.
            holder.item.textviewMessage.setText(messageList.get(position));
        }

        @Override
        public int getItemCount() {
            return messageList.size();
        }
    }
}
