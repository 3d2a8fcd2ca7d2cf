/*
 * Settings screen with feedback, privacy-policy and notification rows plus a native ad. The
 * notification switch mirrors the enabled flag kept by KeepAliveManager: each tap reads the
 * current flag, starts or stops the manager, flips the icon and stores the inverted flag. Feedback
 * opens a chooser for an email, and the privacy row opens the policy page in NetActiivty. An
 * interstitial is requested when the screen is destroyed.
 */
package com.chat.go.messenger;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.chat.go.messenger.ads.AdManager;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private FrameLayout adContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle("Setting");
        setContentView(R.layout.activity_setting);
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initViews() {
        adContainer = (FrameLayout) findViewById(R.id.ad_container);
        findViewById(R.id.rl_feedback).setOnClickListener(this);
        findViewById(R.id.rl_privacy).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_verson_number)).setText("1.1.4");
        final ImageView notificationSwitch = (ImageView) findViewById(R.id.notification_switch);
        boolean isOn = KeepAliveManager.getInstance().isEnabled(getApplicationContext());
        notificationSwitch.setImageResource(isOn ? R.mipmap.switch_on : R.mipmap.switch_off);
        notificationSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read again on every tap rather than reusing the value from setup, so
                // the icon and the action follow the stored state even if it changed while the
                // screen was open. Start or stop runs before setEnabled saves the new value.
                boolean isOn = KeepAliveManager.getInstance().isEnabled(getApplicationContext());
                if (!isOn) {
                    KeepAliveManager.getInstance().start(v.getContext());
                } else {
                    KeepAliveManager.getInstance().stop(v.getContext());
                }
                notificationSwitch.setImageResource(!isOn ? R.mipmap.switch_on : R.mipmap.switch_off);
                KeepAliveManager.getInstance().setEnabled(v.getContext(), !isOn);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The empty-container check keeps a second native ad from being added each time the screen
        // resumes.
        if (adContainer != null && adContainer.getChildCount() == 0) {
            AdManager.getInstance().showNative(adContainer);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_feedback) {
            // ACTION_SEND with type message/rfc822 offers the apps registered for that type,
            // typically mail clients. The later EXTRA_EMAIL put replaces the first string value
            // with an array, the form those apps read.
            Intent data = new Intent(Intent.ACTION_SEND);
            data.putExtra(Intent.EXTRA_EMAIL, "support@mail.example");
            data.putExtra(Intent.EXTRA_SUBJECT, "");
            data.putExtra(Intent.EXTRA_CC, new String[]{"support@mail.example"});
            data.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
            data.putExtra(Intent.EXTRA_TEXT, "");
            data.setType("message/rfc822");
            startActivity(Intent.createChooser(data, getString(R.string.chose_the_software_to_send_email)));
        } else if (id == R.id.rl_privacy) {
            Intent intent = new Intent(v.getContext(), NetActiivty.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("url", "https://policy.example/privacy");
            v.getContext().startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        AdManager.getInstance().showInterstitial(null);
        super.onDestroy();
    }
}
