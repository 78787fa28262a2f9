/*
 * Shows the about and contact screen, whose two buttons carry the app URL and the support email
 * address as underlined text. Both buttons share one click handler: the URL button opens the
 * address in a viewer app, and the email button starts a send intent to the support address with a
 * device footer in the body. The Up arrow returns to IndexActivity.
 */
package verbs.itipton.com.verbconjugationsandroid;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

public class AboutActivity extends AppCompatActivity implements OnClickListener {
    /**
     * Kept so onClick can tell which button was pressed by comparing the clicked view with it.
     */
    private Button appURLButton;
    private Button emailLinkButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitle(R.string.menu_contact_label);
        // The toolbar has to become the support action bar here, or getSupportActionBar further
        // down has nothing to return.
        setSupportActionBar(findViewById(R.id.toolbar));
        this.appURLButton = findViewById(R.id.app_url_textbox);
        // The activity is the listener for both buttons, so every click lands in onClick.
        this.appURLButton.setOnClickListener(this);
        this.emailLinkButton = findViewById(R.id.app_url_supportemail);
        this.emailLinkButton.setOnClickListener(this);
        Spanned htmlAppURL;
        Spanned htmlSupportEmail;
        // From API 24 Html.fromHtml needs a flags argument; older releases only have the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Each resource string is wrapped as <u>text</u>, so the parsed Spanned shows the
            // button text underlined like a link.
            htmlAppURL = Html.fromHtml(String.format("<u>%s</u>", getString(R.string.app_url)), Html.FROM_HTML_MODE_COMPACT);
            htmlSupportEmail = Html.fromHtml(String.format("<u>%s</u>", getString(R.string.support_email)), Html.FROM_HTML_MODE_COMPACT);
        } else {
            htmlAppURL = Html.fromHtml(String.format("<u>%s</u>", getString(R.string.app_url)));
            htmlSupportEmail = Html.fromHtml(String.format("<u>%s</u>", getString(R.string.support_email)));
        }
        this.appURLButton.setText(htmlAppURL);
        this.emailLinkButton.setText(htmlSupportEmail);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar can return null, so the Up arrow is enabled only when a bar exists.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is the Up arrow enabled in onCreate; every item is reported as handled, including
        // ones not matched here.
        if (item.getItemId() == android.R.id.home) {
            NavUtils.navigateUpTo(this, new Intent(this, IndexActivity.class));
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        if (view.equals(this.appURLButton)) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(getString(R.string.app_url)));
            startActivity(i);
        } else if (view.equals(this.emailLinkButton)) {
            // The body ends with an app, device and OS footer.
            String emailBodyStr = String.format("<br /><br /><br />------------------<br />App: %s<br />Device: %s<br />Android: %s<br />App: %s", getString(R.string.app_name), String.format("%s %s", Build.MANUFACTURER, Build.MODEL), String.valueOf(Build.VERSION.SDK_INT), String.format("%s (%d)", BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE));
            // In the footer, Device is manufacturer and model joined by a space, and the last line
            // is version name then code, e.g. "3.3.6 (86)" with the shown BuildConfig. EXTRA_EMAIL
            // takes an array of recipients, here only the support address.
            String[] emailAddresses = new String[]{getString(R.string.support_email)};
            Intent intent = new Intent(Intent.ACTION_SEND);
            // The text/html type matches the body, which is parsed by Html.fromHtml so the <br />
            // tags become line breaks.
            intent.setType("text/html");
            intent.putExtra(Intent.EXTRA_EMAIL, emailAddresses);
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailBodyStr));
            startActivity(intent);
        }
    }
}
