/*
 * Shows a three-column grid of apps loaded from a remote JSON list, with two buttons. onCreate
 * lays out the grid and, only when a network is available, calls loadMoreApps, which sends one
 * Volley GET request. The response fills appList, and setupRecyclerView then builds the adapter
 * from that same list. Tapping a tile opens that package's store details page. The Yes button
 * closes the screen, the No button opens SplashActivity, and the back key does nothing.
 */
package com.dallatro.filters.forselfies.Activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.SpacingItemDecoration;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.NetworkUtils;
import com.dallatro.filters.forselfies.Idea.AppInfo;
import com.dallatro.filters.forselfies.R;
import com.dallatro.filters.forselfies.adapter.AppGridAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExitMoreApp extends AppCompatActivity implements View.OnClickListener, AppGridAdapter.OnItemClickListener {

    TextView yesButton;
    TextView noButton;

    /**
     * Set in onCreate to this instance and used as the context for the request queue, layout
     * manager and adapter, so loadMoreApps must run after it is assigned.
     */
    private Activity activity;

    private RecyclerView recyclerView;
    public AppGridAdapter adapter;
    /**
     * Holds the parsed apps. The adapter and onItemClick read this same list, so a tile's position
     * indexes straight into it.
     */
    private ArrayList<AppInfo> appList;

    private void loadMoreApps() {
        appList = new ArrayList<>();
        String moreAppsUrl = "https://apps-catalog.example/moreapps/apps.php";
        StringRequest request = new StringRequest(Request.Method.GET, moreAppsUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            System.out.println("response -->  " + response);
                            JSONObject json = new JSONObject(response);
                            // optJSONArray returns null when the key is missing or is not an
                            // array. The loop then throws on length(), the catch prints the
                            // message, and no adapter is set.
                            JSONArray jsonArray = json.optJSONArray("WildPhotoEditor");
                            System.out.println("jsonArray -->  " + jsonArray);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject appJson = jsonArray.getJSONObject(i);
                                // Each entry's name, logo, package and image fields go to AppInfo
                                // in that order; optString does not throw for a missing field.
                                appList.add(new AppInfo(appJson.optString("name"), appJson.optString("logo"), appJson.optString("package"), appJson.optString("image")));
                            }
                            // The adapter is built only after the whole array parses, so a single
                            // bad entry leaves the grid empty.
                            setupRecyclerView();
                        } catch (Exception e) {
                            System.out.println("response --> " + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Network and server errors are only printed; the grid stays empty and
                        // nothing is shown to the user.
                        System.out.println("response --> " + volleyError.getMessage());
                    }
                }
        ) {
        };
        // The first timeout is 60 seconds with one retry; with Volley's backoff multiplier of 1.0,
        // the retry's timeout doubles to 120 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        // A new request queue is created on every call.
        Volley.newRequestQueue(activity).add(request);
    }

    private void setupRecyclerView() {
        adapter = new AppGridAdapter(activity, appList);
        recyclerView.setAdapter(adapter);
        adapter.setListener(this);
    }

    @Override
    public void onItemClick(View view, int position) {
        String appPackage = appList.get(position).getAppPackage();
        // The package name is appended unencoded as the id query value.
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage));
        startActivity(viewIntent);

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.actvity_exitmoreapps);
        activity = ExitMoreApp.this;

        yesButton = (TextView) findViewById(R.id.tvYes);
        yesButton.setOnClickListener(this);

        noButton = (TextView) findViewById(R.id.tvNo);
        noButton.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(activity, 3);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.inline_padding)));
        recyclerView.setPadding(getResources().getDimensionPixelSize(R.dimen.inline_padding) / 2, 0, getResources().getDimensionPixelSize(R.dimen.inline_padding) / 2, 0);
        // Without a network only a toast appears and no request is sent, so the grid stays empty.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            loadMoreApps();
        } else {
            Toast.makeText(activity, "Please cheked your internet connection!!", Toast.LENGTH_SHORT).show();
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvYes:
                finish();
                break;
            case R.id.tvNo:
                // Opens SplashActivity without finishing this screen, so this screen stays on the
                // back stack.
                startActivity(new Intent(getApplicationContext(), SplashActivity.class));
                break;
        }
    }
}
