/*
 * Backs a chat list with a list of ChatMessage. Each row reuses or inflates the chat_bubble layout
 * and is styled by whether the message is the user's own. The list is shared with the caller. add
 * only appends to it and does not notify the view, so notifyDataSetChanged has to follow for the
 * new row to appear.
 */
package com.ixnorel.r.fe.activity.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnorel.r.R;
import com.ixnorel.r.utility.ChatMessage;

import java.util.ArrayList;

/**
 * Chat bubbles: the user's own messages on the right in the primary colour, received ones on the
 * left in grey.
 */
public class ChatAdapter extends BaseAdapter {

    private final ArrayList<ChatMessage> chatMessageList;
    private final LayoutInflater inflater;

    public ChatAdapter(Activity activity, ArrayList<ChatMessage> list) {
        // The list is kept by reference, not copied, so changes the caller makes to it show up in
        // the rows.
        chatMessageList = list;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return chatMessageList.size();
    }

    @Override
    public Object getItem(int position) {
        return chatMessageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when messages are inserted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMessage message = chatMessageList.get(position);
        View vi = convertView;
        // A recycled row skips inflation and still carries its old styling, which is why both
        // branches below set gravity, background and both text colours.
        if (vi == null) {
            vi = inflater.inflate(R.layout.chat_bubble, parent, false);
        }

        LinearLayout parentLayout = vi.findViewById(R.id.bubble_layout_parent);
        LinearLayout bubble = vi.findViewById(R.id.bubble_layout);
        TextView msg = vi.findViewById(R.id.message_text);
        TextView time = vi.findViewById(R.id.message_time);

        msg.setText(message.body);
        // A null time is shown as empty text, which also clears the time a recycled row showed
        // before.
        time.setText(message.time == null ? "" : message.time);

        if (message.isMine) {
            parentLayout.setGravity(Gravity.RIGHT);
            bubble.setBackgroundColor(ContextCompat.getColor(vi.getContext(), R.color.colorPrimary));
            msg.setTextColor(Color.WHITE);
            time.setTextColor(Color.WHITE);
        } else {
            parentLayout.setGravity(Gravity.LEFT);
            bubble.setBackgroundColor(ContextCompat.getColor(vi.getContext(), R.color.sectionBackground));
            msg.setTextColor(ContextCompat.getColor(vi.getContext(), R.color.textPrimary));
            time.setTextColor(ContextCompat.getColor(vi.getContext(), R.color.textSecondary));
        }
        return vi;
    }

    public void add(ChatMessage object) {
        chatMessageList.add(object);
    }
}
