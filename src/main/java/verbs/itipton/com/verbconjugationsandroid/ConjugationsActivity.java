/*
 * Shows the conjugations of one verb on single-pane layouts. The verb's id, position, two titles
 * and favourite flag come from the launching intent, and the title bar is built from both titles.
 * On a two-pane layout the same values go back to IndexActivity and this screen ends its setup
 * there. The email, SMS and copy menu items call the fragment with id conjugations. The share item
 * stays hidden until setShareIntent supplies an intent, which needs onCreateOptionsMenu to have
 * run first.
 */
package verbs.itipton.com.verbconjugationsandroid;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.app.NavUtils;
import androidx.core.view.MenuItemCompat;

import com.chartboost.sdk.Chartboost;

import verbs.itipton.com.verbconjugationsandroid.fragments.ConjugationsFragment;

public class ConjugationsActivity extends AppCompatActivity {
    private Long currentVerbId = -1L;
    private Integer currentVerbPosition = -1;
    private String currentVerbTitleLanguage;
    private String currentVerbTitleLocalised;
    private boolean currentVerbIsFavourite = false;
    private MenuItem shareItem;
    private ShareActionProvider mShareActionProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conjugations);
        setSupportActionBar(findViewById(R.id.toolbar));
        // On a new instance the id is -1 but the language title is null, so the extras are always
        // read here. Missing extras give -1, -1 and false, and missing titles stay null.
        if (this.currentVerbId == null || this.currentVerbTitleLanguage == null) {
            this.currentVerbId = getIntent().getLongExtra("selectedVerbId", -1);
            this.currentVerbPosition = getIntent().getIntExtra("selectedVerbPosition", -1);
            this.currentVerbTitleLanguage = getIntent().getStringExtra("selectedVerbLanguage");
            this.currentVerbTitleLocalised = getIntent().getStringExtra("selectedVerbLocalised");
            this.currentVerbIsFavourite = getIntent().getBooleanExtra("selectedVerbIsFavourite", false);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The title resource is formatted with the language title first and the localised
            // title second.
            actionBar.setTitle(getString(R.string.verb_conjugation_title, this.currentVerbTitleLanguage, this.currentVerbTitleLocalised));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // With two panes the index shows the conjugations itself, so hand the selected verb back to it
        if (getResources().getBoolean(R.bool.has_two_panes_landscape)) {
            Intent intent = new Intent(this, IndexActivity.class);
            intent.putExtra("selectedVerbId", this.currentVerbId);
            intent.putExtra("selectedVerbPosition", this.currentVerbPosition);
            intent.putExtra("selectedVerbLanguage", this.currentVerbTitleLanguage);
            intent.putExtra("selectedVerbLocalised", this.currentVerbTitleLocalised);
            intent.putExtra("selectedVerbIsFavourite", this.currentVerbIsFavourite);
            // The return skips invalidateOptionsMenu, since this screen is being left.
            NavUtils.navigateUpTo(this, intent);
            return;
        }
        // Asks for the options menu to be rebuilt, which runs onCreateOptionsMenu.
        invalidateOptionsMenu();
    }

    @Override
    public void onBackPressed() {
        // When Chartboost reports that it used the back press, the press counts as handled and the
        // activity stays.
        if (Chartboost.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // This one fixed entry is written before the superclass saves its state, so the bundle
        // always holds at least one entry.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    public void setShareIntent(Intent shareIntent) {
        // Until onCreateOptionsMenu has set up the provider, the intent is dropped rather than
        // kept for later.
        if (this.mShareActionProvider != null) {
            this.mShareActionProvider.setShareIntent(shareIntent);
            this.shareItem.setVisible(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.conjugation_menu, menu);
        // Only the first call looks up the share item and its provider and hides the item. Later
        // rebuilds keep the cached references.
        if (this.shareItem == null) {
            this.shareItem = menu.findItem(R.id.menu_item_share);
            this.mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(this.shareItem);
            this.shareItem.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up goes to IndexActivity. Every item, matched or not, is still passed to the superclass,
        // whose result is returned.
        if (item.getItemId() == android.R.id.home) {
            NavUtils.navigateUpTo(this, new Intent(this, IndexActivity.class));
        } else if (item.getItemId() == R.id.menu_email) {
            emailVerb();
        } else if (item.getItemId() == R.id.menu_sms) {
            sendSMS();
        } else if (item.getItemId() == R.id.menu_copy) {
            copyVerbToClipboard();
        }
        return super.onOptionsItemSelected(item);
    }

    public void emailVerb() {
        // The fragment is looked up on each call. If the layout has no fragment with this id, the
        // action does nothing. sendSMS and copyVerbToClipboard follow the same pattern.
        ConjugationsFragment conjugationsFragment = (ConjugationsFragment) getSupportFragmentManager().findFragmentById(R.id.conjugations);
        if (conjugationsFragment != null) {
            conjugationsFragment.sendEmail();
        }
    }

    public void sendSMS() {
        ConjugationsFragment conjugationsFragment = (ConjugationsFragment) getSupportFragmentManager().findFragmentById(R.id.conjugations);
        if (conjugationsFragment != null) {
            conjugationsFragment.sendSms();
        }
    }

    public void copyVerbToClipboard() {
        ConjugationsFragment conjugationsFragment = (ConjugationsFragment) getSupportFragmentManager().findFragmentById(R.id.conjugations);
        if (conjugationsFragment != null) {
            conjugationsFragment.copyVerbToClipboard();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On LGE brand devices the menu key-down is swallowed and the menu is opened on key-up in
        // onKeyUp.
        if (keyCode == KeyEvent.KEYCODE_MENU && "LGE".equalsIgnoreCase(Build.BRAND)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Any key other than Menu, or Menu on any other brand, gets the default handling.
        if (keyCode != KeyEvent.KEYCODE_MENU || !"LGE".equalsIgnoreCase(Build.BRAND)) {
            return super.onKeyUp(keyCode, event);
        }
        openOptionsMenu();
        return true;
    }
}
