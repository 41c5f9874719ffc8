/*
 * Shows the push list stored by SwingCommonClient as tappable text rows, built once in onCreate.
 * Tapping a row that has a url sends it as the name extra of a local handle_intent broadcast, the
 * channel the web screen listens on, and closes this screen.
 */
package com.syrorex.webapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syrorex.network.SwingCommonClient;
import com.syrorex.webapp.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The received pushes, newest first; a tap on one with a link opens it in the web screen.
 */
public class NotificationList extends AppCompatActivity {
    public LinearLayout listLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.notifications);
        listLayout = new LinearLayout(this);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(listLayout);
        setContentView(scrollView);

        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        try {
            JSONArray pushList = SwingCommonClient.getPushList(this);
            // The array is walked backwards so the last stored push is shown first; with three
            // pushes, indices 2, 1 and 0 are shown in that order.
            for (int i = pushList.length() - 1; i >= 0; i--) {
                JSONObject push = pushList.getJSONObject(i);
                // optString returns an empty string when url is absent, which the click handler
                // treats as no link.
                final String url = push.optString("url");

                TextView text = new TextView(this);
                text.setPadding(padding, padding, padding, padding);
                text.setTextColor(getResources().getColor(R.color.text));
                text.setText(push.optString("title") + "\n" + push.optString("body"));
                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A row without a url stays on this screen when tapped.
                        if (!"".equals(url)) {
                            LocalBroadcastManager.getInstance(NotificationList.this).sendBroadcast(new Intent("handle_intent").putExtra("name", url));
                            finish();
                        }
                    }
                });
                listLayout.addView(text);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
