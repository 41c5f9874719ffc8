/*
 * Builds a single switch in code that shows and changes the push setting. Its starting state comes
 * from SwingVariable.IS_NOTIFICATION_SETTING, and each toggle calls enablePush or disablePush with
 * this activity as the context.
 */
package com.syrorex.webapp.activity;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import com.syrorex.webapp.R;
import com.syrorex.webapp.system.resource.SwingVariable;

/**
 * The app's settings: the push on/off switch.
 */
public class Settings2 extends AppCompatActivity {
    public Switch pushSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setPadding(padding, padding, padding, padding);

        pushSwitch = new Switch(this);
        pushSwitch.setText(R.string.push_notifications);
        // The checked state is set before the listener is attached, so showing the current value
        // does not itself call enablePush or disablePush.
        pushSwitch.setChecked(SwingVariable.IS_NOTIFICATION_SETTING);
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SwingVariable.enablePush(Settings2.this);
                } else {
                    SwingVariable.disablePush(Settings2.this);
                }
            }
        });
        layout.addView(pushSwitch, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }
}
