/*
 * Lists saved bookmarks from three parallel JSON string arrays in shared preferences, keyed links,
 * title and webhost, where entry i of each array describes the same bookmark. The list is rebuilt
 * from preferences each time it is shown. Opening a bookmark sends its link by local broadcast and
 * closes this screen. Deleting goes through the web screen held in SwingSingleton, and the list is
 * then rebuilt.
 */
package com.syrorex.webapp.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syrorex.webapp.R;
import com.syrorex.webapp.system.resource.SwingSingleton;

import java.util.ArrayList;

/**
 * The bookmarks WebActivity.saveBookmark keeps: a tap opens one in the web screen, Delete removes it.
 */
public class Bookmarks extends AppCompatActivity {
    public LinearLayout listLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.bookmarks);
        listLayout = new LinearLayout(this);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(listLayout);
        setContentView(scrollView);
        showBookmarks();
    }

    public final void showBookmarks() {
        // Old rows are removed first so that a rebuild after a delete does not append the same
        // bookmarks again.
        listLayout.removeAllViews();
        SharedPreferences sharedPreferences = getSharedPreferences("PREFERENCES_NAME", 0);
        Gson gson = new Gson();
        final ArrayList<String> links = gson.fromJson(sharedPreferences.getString("links", "[]"), new TypeToken<ArrayList<String>>() {
        }.getType());
        final ArrayList<String> titles = gson.fromJson(sharedPreferences.getString("title", "[]"), new TypeToken<ArrayList<String>>() {
        }.getType());
        final ArrayList<String> hosts = gson.fromJson(sharedPreferences.getString("webhost", "[]"), new TypeToken<ArrayList<String>>() {
        }.getType());

        // 12 dp converted to pixels; at density 2.0 this is 24 px.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        // The links array alone sets how many rows appear; shorter title or host arrays are padded
        // below.
        for (int i = 0; i < links.size(); i++) {
            final String link = links.get(i);
            // When the titles array is shorter, the link is shown as the title; a missing host is
            // passed to the delete call as null.
            final String title = i < titles.size() ? titles.get(i) : link;
            final String host = i < hosts.size() ? hosts.get(i) : null;

            LinearLayout row = new LinearLayout(this);
            row.setPadding(padding, padding, padding, padding);
            TextView text = new TextView(this);
            text.setText(title + "\n" + link);
            text.setTextColor(getResources().getColor(R.color.text));
            row.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The "handle_intent" broadcast with the "name" extra is the same channel the
                    // menu and toolbar adapters use to open a link in the web screen.
                    LocalBroadcastManager.getInstance(Bookmarks.this).sendBroadcast(new Intent("handle_intent").putExtra("name", link));
                    finish();
                }
            });

            Button delete = new Button(this);
            delete.setText(R.string.delete);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The web screen registered in SwingSingleton does the deletion. The list is
                    // then re-read from preferences rather than edited in place.
                    SwingSingleton.getInstance().getWebActivity().DeleteBookMark(title, link, host);
                    showBookmarks();
                }
            });
            row.addView(delete);
            listLayout.addView(row);
        }
    }
}
