/*
 * Feeds a RecyclerView one text row per JSON menu item. The items are held in a list that
 * setDataByString clears and refills. Each row shows the item's menuName and, when tapped, sends
 * its linkUrl as the name extra of a local handle_intent broadcast. The text colour comes from
 * SwingVariable.ADV_TEXT_COLOR_MENU when that is set, and otherwise from the app's text colour.
 */
package com.syrorex.webapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrorex.webapp.R;
import com.syrorex.webapp.system.resource.SwingVariable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * The side menu: the setup's PUSH_MENU items; a tap hands the item's linkUrl to WebActivity.HandleIntent.
 */
public class AppMenuAdapter extends RecyclerView.Adapter<AppMenuAdapter.ViewHolder> {
    private final Context context;
    private final List<JSONObject> menuItems;

    /**
     * The given list is kept as the adapter's storage and is cleared by setDataByString, so it
     * must be mutable. It is a raw List whose elements are used as JSONObject.
     */
    public AppMenuAdapter(Context context, List menuItems) {
        this.context = context;
        this.menuItems = menuItems;
    }

    /**
     * @param menu the setup's PUSH_MENU entry; null gives an empty menu
     */
    public void setDataByString(JSONObject menu) {
        // Only the backing list changes here; the RecyclerView shows the new items after the
        // adapter is notified.
        menuItems.clear();
        JSONArray childList = menu == null ? null : menu.optJSONArray("childList");
        for (int i = 0; childList != null && i < childList.length(); i++) {
            menuItems.add(childList.optJSONObject(i));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(context);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextSize(16);
        // Color.parseColor throws on a malformed string, so a set ADV_TEXT_COLOR_MENU must hold a
        // valid colour such as #RRGGBB.
        textView.setTextColor(SwingVariable.ADV_TEXT_COLOR_MENU != null ? Color.parseColor(SwingVariable.ADV_TEXT_COLOR_MENU) : context.getResources().getColor(R.color.text));
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final JSONObject item = menuItems.get(position);
        holder.textView.setText(item.optString("menuName"));
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // linkUrl is read when the row is tapped; an item without one sends an empty
                // string.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("handle_intent").putExtra("name", item.optString("linkUrl")));
            }
        });
    }

    @Override
    public int getItemCount() {
        return menuItems.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView textView;

        public ViewHolder(TextView textView) {
            super(textView);
            this.textView = textView;
        }
    }
}
