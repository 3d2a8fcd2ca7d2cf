/*
 * Shows the tracked apps with their launch counts, headed by an ad slot and the ring chart. Each
 * resume posts a rebuild of the adapter from UsageStats. Tapping an app row raises its launch
 * record in LaunchDatabase, then asks AdManager for an interstitial and opens the app's launcher
 * activity once the ad closes or none is available. Leaving the screen also requests an
 * interstitial and, unless the screen is only being recreated for a configuration change, starts
 * MainActivity.
 */
package com.chat.go.messenger.out.statistic;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.chat.go.messenger.AppUsage;
import com.chat.go.messenger.BaseActivity;
import com.chat.go.messenger.LaunchDatabase;
import com.chat.go.messenger.MainActivity;
import com.chat.go.messenger.R;
import com.chat.go.messenger.ads.AdManager;

import java.util.List;

public class StatisticResultActivity extends BaseActivity {

    private RecyclerView recyclerView;
    /**
     * Handed to every AppViewHolder to resolve app labels and icons.
     */
    private PackageManager packageManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistic_result);


        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.usage_statistics);

        packageManager = getPackageManager();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor("#DFDFDF"));
        gradientDrawable.setSize(recyclerView.getMeasuredWidth(), 1);
        // The drawable's height of 1 makes each divider a one-pixel light grey line.
        dividerItemDecoration.setDrawable(gradientDrawable);
        recyclerView.addItemDecoration(dividerItemDecoration);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a new adapter over a fresh snapshot of the usages each time, so a count raised by a
     * tap shows after the next resume.
     */
    private void refreshList() {
        final List<AppUsage> appUsageList = UsageStats.getUsages(getApplicationContext());
        if (recyclerView == null) {
            return;
        }
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                if (viewType == 0) {
                    return new AdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_result_ad, parent, false), 0);
                } else if (viewType == 1) {
                    return new ChartViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_result_chart, parent, false));
                }
                return new AppViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_result_usage, parent, false), packageManager);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // Row 0 is the ad, row 1 the chart, and each row n from 2 on shows usage n - 2.
                int type = getItemViewType(position);
                if (type == 0) {
                    ((AdViewHolder) holder).loadAd();
                } else if (type != 1) {
                    final AppUsage appUsage = appUsageList.get(position - 2);
                    AppViewHolder appViewHolder = (AppViewHolder) holder;
                    appViewHolder.bind(appUsage);
                    appViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            final Context context = view.getContext();
                            // Recorded before the ad, so the count rises even if the launch later
                            // fails.
                            recordLaunch(context, appUsage.getPackageName());
                            // Both callbacks launch the app, so it opens whether or not an ad is
                            // shown.
                            AdManager.getInstance().showInterstitial(new AdManager.AdCallback() {
                                @Override
                                public void onClosed() {
                                    launchApp(context, appUsage.getPackageName());
                                }

                                @Override
                                public void onNoAd() {
                                    launchApp(context, appUsage.getPackageName());
                                }
                            });
                        }
                    });
                }
            }

            @Override
            public int getItemCount() {
                // Two fixed rows come before the app rows, so an empty list still shows the ad and
                // the chart.
                return appUsageList.size() + 2;
            }

            @Override
            public int getItemViewType(int position) {
                return position == 0 ? 0 : position == 1 ? 1 : 2;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posting defers the rebuild to a later message on the main looper, after onResume has
        // returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                refreshList();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Runs on every destroy; MainActivity is started only when the screen really closes, not
        // when a configuration change recreates it.
        AdManager.getInstance().showInterstitial(null);
        if (!isChangingConfigurations()) {
            startActivity(new Intent(this, MainActivity.class));
        }
        super.onDestroy();
    }

    private void launchApp(Context context, String pkg) {
        try {
            PackageInfo pi = null;
            try {
                pi = context.getPackageManager().getPackageInfo(pkg, 0);
            }
            catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // A package that is not installed ends here without launching anything.
            if (pi == null) {
                return;
            }
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            resolveIntent.setPackage(pi.packageName);

            // Looks only for launcher activities inside that package; the first match is started.
            List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(resolveIntent, 0);

            // An empty result makes next() throw NoSuchElementException, which the outer catch
            // absorbs, so nothing opens.
            ResolveInfo ri = apps.iterator().next();
            if (ri != null ) {
                String launchPackage = ri.activityInfo.packageName;
                String className = ri.activityInfo.name;

                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);

                ComponentName componentName = new ComponentName(launchPackage, className);
                intent.setComponent(componentName);
                // Starts the other app in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a row with count 1 for a package that has none, otherwise adds one to its count;
     * both paths stamp the current time.
     */
    private void recordLaunch(Context context, String packageName) {
        LaunchDatabase db = new LaunchDatabase(context);
        AppUsage appUsage = db.find(packageName);
        if (appUsage == null) {
            appUsage = new AppUsage();
            appUsage.setLastLaunchTime(System.currentTimeMillis());
            appUsage.setLaunchCount(1);
            appUsage.setPackageName(packageName);
            db.insert(appUsage);
        } else {
            appUsage.setLaunchCount(appUsage.getLaunchCount() + 1);
            appUsage.setPackageName(packageName);
            appUsage.setLastLaunchTime(System.currentTimeMillis());
            db.update(appUsage);
        }
    }

    /**
     * Holds the inflated chart layout; it needs no binding because the chart reads its own data
     * when it draws.
     */
    public static class ChartViewHolder extends RecyclerView.ViewHolder {
        public ChartViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class AppViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView logo;
        TextView nameText;
        TextView countText;
        private final PackageManager packageManager;

        public AppViewHolder(View itemView, PackageManager packageManager) {
            super(itemView);
            this.rootView = itemView;
            logo = (ImageView) rootView.findViewById(R.id.logo);
            nameText = (TextView) rootView.findViewById(R.id.app_name);
            countText = (TextView) rootView.findViewById(R.id.launch_count);
            this.packageManager = packageManager;
        }

        /**
         * If the package is no longer installed, the name and logo are left untouched and only the
         * count is set.
         */
        void bind(AppUsage appUsage) {
            try {
                ApplicationInfo ai = packageManager.getApplicationInfo(appUsage.getPackageName(), PackageManager.GET_META_DATA);
                nameText.setText(packageManager.getApplicationLabel(ai));
                logo.setImageDrawable(packageManager.getApplicationIcon(ai));
            }
            catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            countText.setText(appUsage.getLaunchCount() + "");
        }
    }

    public static class AdViewHolder extends RecyclerView.ViewHolder {
        private final FrameLayout adContainer;
        private final int viewType;

        public AdViewHolder(View itemView, int viewType) {
            super(itemView);
            this.adContainer = (FrameLayout) itemView.findViewById(R.id.ad_container);
            this.viewType = viewType;
        }

        /**
         * Called on every bind, so each bind asks AdManager to show a banner in the container.
         */
        public void loadAd() {
            AdManager.getInstance().showBanner(adContainer);
        }
    }
}
