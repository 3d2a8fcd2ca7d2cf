/*
 * Shows a three-column grid of web apps listed in the bundled asset a.json, with a banner ad below
 * it. onCreate reads the asset into a string and parses it into the JSON array held in apps, and
 * the adapter then reads entries straight from that array by position. Tapping a cell opens
 * NetActiivty with that entry's "url" as an extra. The banner is requested in onResume only while
 * its container is empty, so returning to the screen does not add a second ad.
 */
package com.chat.go.messenger;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.chat.go.messenger.ads.AdManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ui that list all network apps
 */
public class AppNetActivity extends BaseActivity {
    private RecyclerView recyclerView;

    /**
     * Entries are objects with optional "name", "logo" (a drawable resource name) and "url" keys;
     * the field stays null if the asset text fails to parse.
     */
    private JSONArray apps;
    private FrameLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freeapp);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle("All in one Social Meaid");
        // readAssetJson returns an empty string when the asset can't be read, and the JSONArray
        // constructor rejects that with a JSONException, which is logged here.
        String json = readAssetJson(getApplicationContext());
        try {
            apps = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setupRecyclerView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (container != null && container.getChildCount() == 0) {
            AdManager.getInstance().showBanner(container);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.freeapp);
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
        container = (FrameLayout) findViewById(R.id.container);
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View view = inflater.inflate(R.layout.item_app, null);
                return new AppViewHolder(view);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                AppViewHolder viewHolder = (AppViewHolder) holder;
                try {
                    // optJSONObject gives null for a position that isn't an object, and the early
                    // return then leaves the recycled cell showing whatever it last held.
                    final JSONObject app = apps.optJSONObject(position);
                    if (app == null) {
                        return;
                    }
                    viewHolder.name.setText(app.optString("name"));
                    Context context = viewHolder.itemView.getContext();
                    String logo = app.optString("logo");
                    if (!TextUtils.isEmpty(logo)) {
                        // Looks the logo string up as a drawable name in this package, so "logo":
                        // "icon_a" resolves to R.drawable.icon_a if it exists; getIdentifier
                        // returns 0 when there is no such resource, and the image is then left
                        // unchanged.
                        int resId = context.getResources().getIdentifier(logo, "drawable", context.getPackageName());
                        if (resId != 0) {
                            viewHolder.logo.setImageResource(resId);
                        }
                    }
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(v.getContext(), NetActiivty.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("url", app.optString("url"));
                            v.getContext().startActivity(intent);

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public int getItemCount() {
                return apps.length();
            }
        });
    }

    private String readAssetJson(Context context) {
        String json = "";
        // try-with-resources closes the asset stream even when reading fails; any error is logged
        // and the empty string is returned.
        try (InputStream in = context.getResources().getAssets().open("a.json")) {
            json = readStream(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Appends "\n" after every line, so a non-empty result always ends in a newline; the reader
     * decodes with the platform default charset.
     */
    private String readStream(InputStream inputStream) throws Exception {
        InputStreamReader isr = new InputStreamReader(inputStream);
        BufferedReader reader = new BufferedReader(isr);
        StringBuffer buffer = new StringBuffer("");
        String line = "";
        while ((line = reader.readLine()) != null) {
            buffer.append(line);
            buffer.append("\n");
        }
        return buffer.toString();
    }

    /**
     * Caches the logo and name views of item_app so binding doesn't search the layout again; its
     * own itemView field holds the same view as the base class's.
     */
    private class AppViewHolder extends RecyclerView.ViewHolder {

        private final ImageView logo;
        private final TextView name;
        private final View itemView;

        public AppViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            logo = (ImageView) itemView.findViewById(R.id.logo);
            name = (TextView) itemView.findViewById(R.id.tv_app_name);
        }
    }
}
