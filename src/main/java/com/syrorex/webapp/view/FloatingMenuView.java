/*
 * Draws a floating button in the bottom end corner, a 56 dp circle marked +, with a column of
 * rounded item buttons stacked above it. The main button shows or hides the column. configure
 * replaces the items from JSON. Each item tap hides the column and passes the item's id, label and
 * position to the listener set with setOnItemClickListener. All sizes are given in dp and
 * converted to pixels by dp().
 */
package com.syrorex.webapp.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The bridge's floating menu: a round button in a corner that opens the option's items ({"items":[{"id","label"}]}); a tap on an item reports its id, label and index and closes the menu.
 */
public class FloatingMenuView extends FrameLayout {

    public interface OnItemClickListener {
        void onItemClick(String id, String label, int index);
    }

    public static final int COLOR = Color.parseColor("#1E5AA8");

    public OnItemClickListener onItemClickListener;
    public final LinearLayout itemLayout;
    public final TextView mainButton;

    public FloatingMenuView(Context context) {
        super(context);
        itemLayout = new LinearLayout(context);
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        // The column starts hidden; only the main button or an item tap changes its visibility.
        itemLayout.setVisibility(View.GONE);

        mainButton = new TextView(context);
        mainButton.setText("+");
        mainButton.setTextSize(24);
        mainButton.setTextColor(Color.WHITE);
        mainButton.setGravity(Gravity.CENTER);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(COLOR);
        mainButton.setBackground(circle);
        // Each tap flips between shown and hidden.
        mainButton.setOnClickListener(v -> itemLayout.setVisibility(itemLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        // itemLayout is added before mainButton so that the items appear above the button in the
        // vertical column.
        column.addView(itemLayout);
        column.addView(mainButton, new LinearLayout.LayoutParams(dp(56), dp(56)));
        column.setPadding(dp(16), dp(16), dp(16), dp(16));
        addView(column, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
    }

    /**
     * Can be called again to replace the items; the column keeps whatever visibility it had.
     */
    public void configure(JSONObject options) {
        itemLayout.removeAllViews();
        JSONArray items = options.optJSONArray("items");
        // A missing items array leaves the menu empty; a missing id or label becomes an empty
        // string.
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            final String id = item.optString("id");
            final String label = item.optString("label");
            // A final copy of the loop index for the click lambda; it is the item's position in
            // the array, counting from 0.
            final int index = i;

            TextView itemView = new TextView(getContext());
            itemView.setText(label);
            itemView.setTextColor(Color.WHITE);
            itemView.setPadding(dp(16), dp(10), dp(16), dp(10));
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(dp(20));
            background.setColor(COLOR);
            itemView.setBackground(background);
            itemView.setOnClickListener(v -> {
                itemLayout.setVisibility(View.GONE);
                // The listener may be unset; the tap still closes the menu.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(id, label, index);
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = dp(8);
            itemLayout.addView(itemView, params);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * The result is truncated toward zero: 10 at density 2.625 gives 26.25, so 26 px.
     */
    public final int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
