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
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

/**
 * Shows the app link and support address as underlined buttons; tapping one opens the link or
 * starts an email to support.
 */
public class AboutActivity extends AppCompatActivity implements OnClickListener {
    private Button appURLButton;
    private Button emailLinkButton;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitle(R.string.menu_contact_label);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        this.appURLButton = (Button) findViewById(R.id.app_url_textbox);
        this.appURLButton.setOnClickListener(this);
        this.emailLinkButton = (Button) findViewById(R.id.app_url_supportemail);
        this.emailLinkButton.setOnClickListener(this);
        Spanned htmlAppURL;
        Spanned htmlSupportEmail;
        // From API 24 Html.fromHtml needs a flags argument; 63 combines all the
        // FROM_HTML_SEPARATOR_LINE_BREAK flags, and older releases only have the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= 24) {
            htmlAppURL = Html.fromHtml(String.format("<u>%s</u>", new Object[]{getString(R.string.app_url)}), 63);
            htmlSupportEmail = Html.fromHtml(String.format("<u>%s</u>", new Object[]{getString(R.string.support_email)}), 63);
        } else {
            htmlAppURL = Html.fromHtml(String.format("<u>%s</u>", new Object[]{getString(R.string.app_url)}));
            htmlSupportEmail = Html.fromHtml(String.format("<u>%s</u>", new Object[]{getString(R.string.support_email)}));
        }
        this.appURLButton.setText(htmlAppURL);
        this.emailLinkButton.setText(htmlSupportEmail);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // 16908332 is android.R.id.home, the Up arrow enabled in onCreate; every item is reported
        // as handled, including ones not matched here.
        if (item.getItemId() == 16908332) {
            NavUtils.navigateUpTo(this, new Intent(this, IndexActivity.class));
        }
        return true;
    }

    public void onClick(View view) {
        if (view.equals(this.appURLButton)) {
            Intent i = new Intent("android.intent.action.VIEW");
            i.setData(Uri.parse(getString(R.string.app_url)));
            startActivity(i);
        } else if (view.equals(this.emailLinkButton)) {
            // The body ends with an app, device and OS footer. The version "3.3.6" and code 86 are
            // written in here and must be kept in step with BuildConfig by hand.
            String emailBodyStr = String.format("<br /><br /><br />------------------<br />App: %s<br />Device: %s<br />Android: %s<br />App: %s", new Object[]{getString(R.string.app_name), String.format("%s %s", new Object[]{Build.MANUFACTURER, Build.MODEL}), String.valueOf(Build.VERSION.SDK_INT), String.format("%s (%d)", new Object[]{"3.3.6", Integer.valueOf(86)})});
            String[] emailAddresses = new String[]{getString(R.string.support_email)};
            Intent intent = new Intent("android.intent.action.SEND");
            // The body is HTML converted with Html.fromHtml, so it reaches the mail app as styled
            // text and not raw tags.
            intent.setType("text/html");
            intent.putExtra("android.intent.extra.EMAIL", emailAddresses);
            intent.putExtra("android.intent.extra.SUBJECT", getString(R.string.app_name));
            intent.putExtra("android.intent.extra.TEXT", Html.fromHtml(emailBodyStr));
            startActivity(intent);
        }
    }
}
