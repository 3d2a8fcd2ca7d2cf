/*
 * Sets up the content view once in onCreate and has it refresh on every onResume, so the counts
 * shown change after the user returns from a launched app. Menu items start other screens, and
 * back opens the exit screen instead of simply closing.
 */
package com.chat.go.messenger;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.chat.go.messenger.out.statistic.StatisticResultActivity;

/**
 * Lists the installed apps with their launch statistics.
 */
public class MainActivity extends BaseActivity {

    private MainContentView contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The cast requires content_view in activity_main to be a MainContentView, and it must be
        // set before onResume calls refresh.
        contentView = (MainContentView) findViewById(R.id.content_view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        contentView.refresh();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_social) {
            startActivity(new Intent(this, AppNetActivity.class));
        } else if (id == R.id.action_statistic) {
            startActivity(new Intent(this, StatisticResultActivity.class));
        } else if (id == R.id.action_setting) {
            startActivity(new Intent(this, SettingActivity.class));
        }
        // Always defers to the superclass, even for handled items, so the result is whatever it
        // returns.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, ExitAppActivity.class));
        // Finishing keeps this screen out of the back stack behind the exit screen, as
        // MainFlowTest checks with isFinishing.
        finish();
    }
}
