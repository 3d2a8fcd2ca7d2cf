/*
 * Builds the main statistics screen in code: a white vertical column holding the item_head header
 * and a list of installed apps, each with its launch count, share of all launches and last launch
 * time. Construction leaves the list empty, and refresh() fills it from InstalledAppLoader.
 * Tapping a row records the launch in LaunchDatabase, shows an interstitial and bumps the daily
 * count read by ExitAppActivity. The tapped app opens only once the ad closes or no ad is
 * available.
 */
package com.chat.go.messenger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chat.go.messenger.ads.AdManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 显示进入后页面的内容：app列表统计信息
 */
public class MainContentView extends FrameLayout {

    private RecyclerView recyclerView;
    private StatAdapter adapter;

    public MainContentView(Context context) {
        super(context);
        init(context);
    }

    public MainContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MainContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * All three constructors end here, so a view built in code and one inflated from XML get the
     * same children.
     */
    private void init(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(Color.WHITE);
        addView(linearLayout);

        View contentHead = LayoutInflater.from(context).inflate(R.layout.item_head, null);
        linearLayout.addView(contentHead);

        recyclerView = new RecyclerView(context);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        // The divider is a #DFDFDF bar one pixel high, drawn between rows by the vertical
        // DividerItemDecoration.
        GradientDrawable gd = new GradientDrawable();//创建drawable
        gd.setColor(Color.parseColor("#DFDFDF"));
        //设置高度
        gd.setSize(recyclerView.getMeasuredWidth(), 1);
        dividerItemDecoration.setDrawable(gd);
        recyclerView.addItemDecoration(dividerItemDecoration);
        adapter = new StatAdapter();
        recyclerView.setAdapter(adapter);
        // MATCH_PARENT height lets the list take the space left under the header in the vertical
        // column.
        linearLayout.addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Loading runs on the calling thread; any failure is logged and the list keeps its previous
     * items.
     */
    public void refresh() {
        try {
            if (adapter != null) {
                List<AppUsage> usages = InstalledAppLoader.getInstance().loadApps(getContext());
                adapter.setItems(usages);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class StatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Sum of launch counts over the current items, recomputed on every setItems so every row's
         * percentage shares the same denominator.
         */
        int totalLaunches;
        List<AppUsage> items = new ArrayList<AppUsage>();

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindStatViewHolder((StatViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createStatViewHolder(parent, viewType);
        }

        /**
         * Copies into the adapter's own list, so later changes to the caller's list don't reach
         * it; the caller must still notify the adapter, as refresh does.
         */
        public void setItems(List<AppUsage> items) {
            this.items.clear();
            this.items.addAll(items);
            totalLaunches = 0;
            for (AppUsage stats : this.items) {
                totalLaunches += stats.getLaunchCount();
            }
        }

        public StatViewHolder createStatViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_statistic, null);
            return new StatViewHolder(view);
        }

        /**
         * The click listener captures the position at bind time and looks the item up again when
         * clicked.
         */
        public void bindStatViewHolder(StatViewHolder holder, final int position) {
            Log.e("onBindViewHolder", "position : " + position);
            holder.bind(items.get(position), totalLaunches);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    try {
                        // The launch is recorded before the ad so it is counted even if the app
                        // never opens; both ad outcomes lead to launchApp. Any exception in this
                        // handler is dropped without logging.
                        final String pkgName = items.get(position).getPackageName();
                        recordLaunch(v.getContext(), pkgName);
                        AdManager.getInstance().showInterstitial(new AdManager.AdCallback() {
                            @Override
                            public void onClosed() {
                                launchApp(v.getContext(), pkgName);
                            }

                            @Override
                            public void onNoAd() {
                                launchApp(v.getContext(), pkgName);
                            }
                        });
                        // The daily count is bumped right after the ad is requested, not after the
                        // app actually starts.
                        ExitAppActivity.recordLaunch(getContext());
                    } catch (Exception e) {

                    }
                }
            });
        }

        /**
         * Finds the package's launcher activity by querying ACTION_MAIN with CATEGORY_LAUNCHER
         * inside that package and starts the first match in a new task. If the package isn't
         * installed, getPackageInfo throws NameNotFoundException, pkg stays null and nothing is
         * started.
         */
        private void launchApp(Context context, String packageName) {
            try {
                PackageInfo pkg = null;
                try {
                    pkg = context.getPackageManager().getPackageInfo(packageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (pkg == null) {
                    return;
                }
                Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
                resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                resolveIntent.setPackage(pkg.packageName);
                List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(resolveIntent, 0);

                ResolveInfo ri = apps.iterator().next();
                if (ri != null) {
                    String launchPackage = ri.activityInfo.packageName;
                    String className = ri.activityInfo.name;

                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);

                    ComponentName cn = new ComponentName(launchPackage, className);

                    intent.setComponent(cn);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Inserts or updates the row for pkgName: a new row starts at count 1 and an existing one
         * is incremented, so 7 becomes 8. Both paths stamp the current time as the last launch,
         * and a fresh LaunchDatabase is created for each call.
         */
        private void recordLaunch(Context context, String pkgName) {
            LaunchDatabase launchDatabase = new LaunchDatabase(context);
            AppUsage appUsage = launchDatabase.find(pkgName);
            if (appUsage == null) {
                appUsage = new AppUsage();
                appUsage.setLastLaunchTime(System.currentTimeMillis());
                appUsage.setLaunchCount(1);
                appUsage.setPackageName(pkgName);
                launchDatabase.insert(appUsage);
            } else {
                appUsage.setLaunchCount(appUsage.getLaunchCount() + 1);
                appUsage.setPackageName(pkgName);
                appUsage.setLastLaunchTime(System.currentTimeMillis());

                launchDatabase.update(appUsage);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * holder of stat item.
     */
    private class StatViewHolder extends RecyclerView.ViewHolder {

        ImageView logo;

        TextView appName;
        TextView launchPercent;
        TextView launchTime;
        TextView launchCount;

        View itemView;
        private final PackageManager packageManager;
        /**
         * Formats times as "yyyy-MM-dd HH:mm" in the default locale and time zone; each holder
         * keeps its own instance.
         */
        private final SimpleDateFormat dateFormat;

        public StatViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            packageManager = itemView.getContext().getPackageManager();
            logo = (ImageView) itemView.findViewById(R.id.logo);
            appName = (TextView) itemView.findViewById(R.id.app_name);
            launchPercent = (TextView) itemView.findViewById(R.id.launch_percent);
            launchTime = (TextView) itemView.findViewById(R.id.launch_time);
            launchCount = (TextView) itemView.findViewById(R.id.launch_count);
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        }

        /**
         * 绑定数据
         *
         * @param latestStats 应用的启动统计
         * @param totalCount  所有应用的启动总次数
         */
        void bind(AppUsage latestStats, int totalCount) {
            Log.e("onBindViewHolder", "pkgName : " + latestStats.getPackageName());
            try {
                // If the package has been uninstalled since loading, NameNotFoundException ends
                // binding here and the row keeps its recycled contents.
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(latestStats.getPackageName(), PackageManager.GET_META_DATA);
                appName.setText(packageManager.getApplicationLabel(applicationInfo));
                Drawable icon = packageManager.getApplicationIcon(applicationInfo);
                logo.setImageDrawable(icon);
                // A last launch time of 0 means the app was never launched through this screen, so
                // the field is left blank.
                if (latestStats.getLastLaunchTime() == 0) {
                    launchTime.setText("");
                } else {
                    launchTime.setText(dateFormat.format(new Date(latestStats.getLastLaunchTime())));
                }
                // Integer division truncates the share: 3 launches out of 7 gives 300 / 7 = 42%. A
                // total of 0 shows 0% instead of dividing by zero.
                if (totalCount != 0) {
                    launchPercent.setText(((latestStats.getLaunchCount() * 100) / totalCount) + "%");
                } else {
                    launchPercent.setText(0 + "%");
                }
                launchCount.setText(latestStats.getLaunchCount() + "");

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

    }
}
