/*
 * Builds the popup's whole layout in code from a JSON string passed as the "options" extra, and
 * reports how the popup was dismissed through the activity result. The result is set to "close"
 * before anything else, so leaving by the back key, the close button or any other way reports
 * "close"; only the action button replaces it with "action". Missing or malformed options become
 * an empty object, which yields just the close button and a confirm button.
 */
package com.syrorex.webapp.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.syrorex.utils.SwingUtils;
import com.syrorex.webapp.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bridge's full screen popup (showFullScreen, e.g. type "tour"): the option's pages (image, title,
 * description), the action button and, when showCloseButton, a close button. Its result (request 9020)
 * carries "action": "action" or "close".
 */
public class FullScreenPopupActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("action", "close"));

        JSONObject options;
        try {
            // A missing extra and unparsable JSON both end in the empty options object set below.
            options = new JSONObject(getIntent().getStringExtra("options"));
        } catch (JSONException | NullPointerException e) {
            options = new JSONObject();
        }

        float density = getResources().getDisplayMetrics().density;
        // 20 dp in pixels, used for the outer padding and the gap under each description; at
        // density 3.0 this is 60 px.
        int padding = (int) (20 * density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setPadding(padding, padding, padding, padding);

        // The close button is shown unless the options explicitly set showCloseButton to false.
        if (options.optBoolean("showCloseButton", true)) {
            Button closeButton = new Button(this);
            closeButton.setText(R.string.close);
            closeButton.setOnClickListener(v -> finish());
            layout.addView(closeButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0));
        }

        JSONArray pages = options.optJSONArray("pages");
        // The null check in the loop condition skips the loop when pages is absent. Entries that
        // are not JSON objects are skipped one at a time.
        for (int i = 0; pages != null && i < pages.length(); i++) {
            JSONObject page = pages.optJSONObject(i);
            if (page == null) {
                continue;
            }
            // A full-width image 240 dp tall is added only when the page has an image key. The
            // title and description are always added, and are empty when absent.
            if (page.has("image")) {
                ImageView imageView = new ImageView(this);
                imageView.setBackgroundColor(Color.LTGRAY);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                SwingUtils.loadImage(imageView, page.optString("image"));
                layout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (240 * density)));
            }
            TextView title = new TextView(this);
            title.setText(page.optString("title"));
            title.setTextSize(22);
            title.setTextColor(Color.parseColor("#333333"));
            title.setGravity(Gravity.CENTER);
            layout.addView(title);
            TextView description = new TextView(this);
            description.setText(page.optString("description"));
            description.setTextColor(Color.parseColor("#666666"));
            description.setGravity(Gravity.CENTER);
            description.setPadding(0, 0, 0, padding);
            layout.addView(description);
        }

        Button actionButton = new Button(this);
        // The button label falls back to the confirm string when actionButtonText is absent.
        actionButton.setText(options.optString("actionButtonText", getString(R.string.confirm)));
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra("action", "action"));
                finish();
            }
        });
        layout.addView(actionButton);

        // The layout is wrapped in a scroll view so that many pages stay reachable on a short
        // screen.
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(layout);
        setContentView(scrollView);
    }
}
