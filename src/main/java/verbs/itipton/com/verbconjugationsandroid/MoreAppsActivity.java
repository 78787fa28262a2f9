/*
 * Shows a screen listing other apps, each with an icon, name and price, and opens the store page
 * of whichever row is tapped. populateAppList fills the shared list of maps before the adapter is
 * created. onItemClick reads that same list by position, so list order is also click order. When
 * AppUtils says ads should show, a banner AdView is placed in a container. The isAdLoaded flag,
 * set by the banner's listener, makes onResume request an ad until one has loaded. onPause,
 * onResume and onDestroy pass the lifecycle on to the banner.
 */
package verbs.itipton.com.verbconjugationsandroid;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import verbs.itipton.com.verbconjugationsandroid.utils.AppUtils;

public class MoreAppsActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Stays null when ads are off, which is why each lifecycle method checks it before use.
     */
    private AdView adView;
    /**
     * Each map is one row with keys name, price, icon, package and key; the adapter and
     * onItemClick both index into this same list.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    /**
     * Set by the ad listener on load or failure; after a failure it is false again, so the next
     * onResume requests another ad.
     */
    private boolean isAdLoaded = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_moreapps);
        setTitle(R.string.menu_moreapps);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Must run before the adapter is built, because the adapter is handed this list and the
        // current app's own entry is removed inside populateAppList.
        populateAppList();
        AppsArrayAdapter adapter = new AppsArrayAdapter(this, list);
        ListView listView = findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        // The empty view is shown in place of the list when it has no rows.
        listView.setEmptyView(findViewById(android.R.id.empty));
        listView.setOnItemClickListener(this);

        FrameLayout adContainerView = findViewById(R.id.ad_view_container);
        boolean shouldShowAds = AppUtils.shouldShowAds(this);
        // Without ads the container is set to GONE so it takes no layout space, and no AdView is
        // made, leaving adView null.
        if(!shouldShowAds) {
            adContainerView.setVisibility(View.GONE);
        } else {
            adContainerView.setVisibility(View.VISIBLE);
            // Instantiate an AdView view and set the ad unit ID. Set the ad view listener.
            adView = new AdView(this);
            // The ad size has to be set before an ad is loaded; the load itself happens later, in
            // onResume.
            AdSize adSize = AppUtils.getAdSize(this);
            adView.setAdSize(adSize);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    isAdLoaded = false;
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    isAdLoaded = true;
                }
            });

            // Replace ad unit ID with test ID while debugging
            if(Debug.isDebuggerConnected()) {
                adView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
            } else {
                adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
            }
            // The banner is only added to the container here; onResume, which follows onCreate in
            // the lifecycle, makes the first ad request.
            adContainerView.addView(adView);
        }
    }


    @Override
    public void onPause() {
        // The banner is paused before super.onPause so it stops before the Activity itself pauses.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            // A request is made only while no ad has loaded: on the first resume after creation
            // and on any resume after a failed load. Once an ad has loaded, the banner is only
            // resumed.
            if(!isAdLoaded) {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
            adView.resume();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Position indexes the same list the adapter displays, which lines up because the adapter
        // was built on this list.
        Map<String, Object> map = list.get(position);
        // Rows without a package are ignored; every entry added in populateAppList has one.
        if (!map.containsKey("package"))
            return;

        String packageName = (String) map.get("package");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Uses the amzn store scheme when AppUtils.isAmazon is true and the market scheme
        // otherwise. If no activity can handle that intent, the data is replaced with the http
        // store page, so the tap still opens something.
        if (AppUtils.isAmazon(this))
            intent.setData(Uri.parse("amzn://apps/android?p=" + packageName));
        else
            intent.setData(Uri.parse("market://details?id=" + packageName));
        if (!AppUtils.isIntentAvailable(this, intent))
            intent.setData(Uri.parse("http://play.google.com/store/apps/details?id="
                    + packageName));
        startActivity(intent);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Every item is reported as handled, including ones other than home; home navigates up to
        // IndexActivity through NavUtils.
        if (itemId == android.R.id.home) {
            Intent upIntent = new Intent(this, IndexActivity.class);
            NavUtils.navigateUpTo(this, upIntent);
        }
        return true;
    }

    /**
     * Holds the views of one list row.
     */
    private static class ViewHolder {
        private ImageView iconView;
        private TextView titleView;
        private TextView priceView;
    }

    /**
     * Shows icon, name and price of each app.
     */
    private class AppsArrayAdapter extends ArrayAdapter<Map<String, Object>> {
        private AppsArrayAdapter(Context ctx, List<Map<String, Object>> contents) {
            super(ctx, R.layout.moreapps_list_item, contents);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            ViewHolder viewHolder = null;
            View view;
            // A new row is inflated and its views are cached in a ViewHolder stored as the tag. A
            // recycled row reuses that holder, which avoids repeated findViewById calls.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                view = inflater.inflate(R.layout.moreapps_list_item, parent, false);
                viewHolder.iconView = view.findViewById(R.id.app_icon);
                viewHolder.titleView = view.findViewById(R.id.app_title);
                viewHolder.priceView = view.findViewById(R.id.app_price);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
                view = convertView;
            }

            Map<String, Object> map = getItem(position);
            // Every entry built in populateAppList sets an icon; an entry without one would leave
            // whatever image the recycled row already showed.
            if (map.get("icon") != null)
                viewHolder.iconView.setImageResource((Integer) map.get("icon"));
            // Name and price are cast to String, so a map holding another type under those keys
            // throws ClassCastException here.
            viewHolder.titleView.setText((String) map.get("name"));
            viewHolder.priceView.setText((String) map.get("price"));
            return view;
        }
    }


    /**
     * Fills the list with the other apps, leaving out this one.
     */
    protected void populateAppList() {
        Map<String, Object> map; 
        
        // Each block builds one row, in display order, with a free then a paid entry per language;
        // the map variable is reassigned to a new HashMap every time so rows never share a map.
        map = new HashMap<String, Object>();
        map.put("name", getString(R.string.app_english));
        map.put("price", getString(R.string.app_free));
        map.put("icon", R.mipmap.app_icon_en);
        map.put("package", "com.itipton.englishverbs");
        map.put("key", "english");
        list.add(map);

        map = new HashMap<String, Object>();
        map.put("name", getString(R.string.app_english_pro));
        map.put("price", getString(R.string.app_paid));
        map.put("icon", R.mipmap.app_icon_en);
        map.put("package", "com.itipton.englishverbs.pro");
        map.put("key", "english_pro");
        list.add(map);

        map = new HashMap<String, Object>();
        map.put("name", getString(R.string.app_french));
        map.put("price", getString(R.string.app_free));
        map.put("icon", R.mipmap.app_icon_fr);
        map.put("package", "com.itipton.frenchverbs");
        map.put("key", "french");
        list.add(map);

        map = new HashMap<String, Object>();
        map.put("name", getString(R.string.app_french_pro));
        map.put("price", getString(R.string.app_paid));
        map.put("icon", R.mipmap.app_icon_fr);
        map.put("package", "com.itipton.frenchverbs.pro");
        map.put("key", "french_pro");
        list.add(map);
        
        map = new HashMap<String, Object>();
        map.put("name", getString(R.string.app_german));
        map.put("price", getString(R.string.app_free));
        map.put("icon", R.mipmap.app_icon_de);
        map.put("package", "com.itipton.germanverbs");
        map.put("key", "german");
        list.add(map);

        map = new HashMap<String, Object>();
        map.put("name", getString(R.string.app_german_pro));
        map.put("price", getString(R.string.app_paid));
        map.put("icon", R.mipmap.app_icon_de);
        map.put("package", "com.itipton.germanverbs.pro");
        map.put("key", "german_pro");
        list.add(map);
        
        map = new HashMap<String, Object>();
        map.put("name", getString(R.string.app_italian));
        map.put("price", getString(R.string.app_free));
        map.put("icon", R.mipmap.app_icon_it);
        map.put("package", "com.itipton.italianverbs");
        map.put("key", "italian");
        list.add(map);
        map = new HashMap<String, Object>();
        map.put("name", getString(R.string.app_italian_pro));
        map.put("price", getString(R.string.app_paid));
        map.put("icon", R.mipmap.app_icon_it);
        map.put("package", "com.itipton.italianverbs.pro");
        map.put("key", "italian_pro");
        list.add(map);
        
        map = new HashMap<String, Object>();
        map.put("name", getString(R.string.app_portuguese));
        map.put("price", getString(R.string.app_free));
        map.put("icon", R.mipmap.app_icon_pt);
        map.put("package", "com.itipton.portugueseverbs");
        map.put("key", "portuguese");
        list.add(map);

        map = new HashMap<String, Object>();
        map.put("name", getString(R.string.app_portuguese_pro));
        map.put("price", getString(R.string.app_paid));
        map.put("icon", R.mipmap.app_icon_pt);
        map.put("package", "com.itipton.portugueseverbs.pro");
        map.put("key", "portuguese_pro");
        list.add(map);
        
        map = new HashMap<String, Object>();
        map.put("name", getString(R.string.app_spanish));
        map.put("price", getString(R.string.app_free));
        map.put("icon", R.mipmap.app_icon_es);
        map.put("package", "com.itipton.spanishverbs");
        map.put("key", "spanish");
        list.add(map);
        
        map = new HashMap<String, Object>();
        map.put("name", getString(R.string.app_spanish_pro));
        map.put("price", getString(R.string.app_paid));
        map.put("icon", R.mipmap.app_icon_es);
        map.put("package", "com.itipton.spanishverbs.pro");
        map.put("key", "spanish_pro");
        list.add(map);


        // Removes the entry whose package equals this app's package, so the app is not listed as
        // another app. If the package matched the free Portuguese entry, 11 of the 12 rows would
        // remain; a package matching none keeps all 12. The Iterator's remove is used because
        // removing through the list during iteration would throw ConcurrentModificationException.
        String currentAppPackage = this.getPackageName();
        Iterator<Map<String, Object>> iter = list.iterator();
        while(iter.hasNext()) {
            Map<String, Object> app = iter.next();
            String packageName = (String)app.get("package");
            if(currentAppPackage.equals(packageName)) {
                iter.remove();
            }
        }
    }
}
