/*
 * Builds the settings form on creation. Each checkbox and the interval group show their stored
 * value and write back on every change with commit, which stores the value before returning. The
 * homepage field is written when a button picks a url, and again in onPause for typed text. Paid
 * controls are bound first and then enabled or disabled by enableIfPurchased, so a locked control
 * still shows its stored state.
 */
package de.zallarex.video.tv.cast.browser.lg;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

/**
 * The settings screen. Each control writes one of the preferences MainActivity reads on resume,
 * in the same default preferences. Extras: "currentWebpageUrl" (may be absent) and
 * "defaultHomepageUrl".
 */
public class SettingsActivity extends Activity {

    SharedPreferences prefs;
    EditText homepageUrl;
    String currentWebpageUrl;
    /**
     * Also the fallback whenever homepageSavedUrl is unset, both for the field's first text and
     * for the comparison in onPause.
     */
    String defaultHomepageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.screens_settings_title);
        setContentView(R.layout.activity_settings);
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        currentWebpageUrl = getIntent().getStringExtra("currentWebpageUrl");
        defaultHomepageUrl = getIntent().getStringExtra("defaultHomepageUrl");

        bindCheckBox(R.id.settings_adblocker_checkbox, "adBlockerEnabled", false);
        bindCheckBox(R.id.settings_adblocker_ai_checkbox, "adBlockerAIEnabled", false);
        ((Button) findViewById(R.id.settings_adblocker_update_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdBlockList.updateBlocklist(SettingsActivity.this);
            }
        });
        ((Button) findViewById(R.id.settings_adblocker_ai_reset_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdBlockList.resetUserBlocklist();
            }
        });

        bindCheckBox(R.id.settings_useragent_checkbox, "useragentEnabled", false);
        bindCheckBox(R.id.settings_playbar_checkbox, "playbarEnabled", false);
        // The preference holds the index 0, 1 or 2 (10, 20 or 30 seconds); MainActivity reads any
        // other value, such as its default of 20, as 20 seconds.
        RadioGroup interval = findViewById(R.id.settings_playbar_interval_group);
        int index = prefs.getInt("playbarInterval", 20);
        interval.check(index == 0 ? R.id.settings_playbar_interval_10
                : index == 2 ? R.id.settings_playbar_interval_30 : R.id.settings_playbar_interval_20);
        // The listener is attached after check(), so selecting the initial button writes nothing.
        interval.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other id stores index 1, so the first pick of the 20-second button replaces
                // the stored default of 20 with 1.
                int value = checkedId == R.id.settings_playbar_interval_10 ? 0
                        : checkedId == R.id.settings_playbar_interval_30 ? 2 : 1;
                prefs.edit().putInt("playbarInterval", value).commit();
            }
        });

        homepageUrl = findViewById(R.id.settings_homepage_url);
        homepageUrl.setText(prefs.getString("homepageSavedUrl", defaultHomepageUrl));
        Button useCurrent = findViewById(R.id.settings_homepage_current_button);
        // Enabled only when the extra is present and non-empty, so setHomepage never gets a
        // missing url from this button.
        useCurrent.setEnabled(!TextUtils.isEmpty(currentWebpageUrl));
        useCurrent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setHomepage(currentWebpageUrl);
            }
        });
        Button useDefault = findViewById(R.id.settings_homepage_default_button);
        useDefault.setEnabled(!TextUtils.isEmpty(defaultHomepageUrl));
        useDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setHomepage(defaultHomepageUrl);
            }
        });
        // Bound like the other checkboxes; enableIfPurchased below may then disable it.
        bindCheckBox(R.id.settings_homepage_save_on_exit_checkbox, "homepageSaveOnExitEnabled", false);

        // Paid controls show their stored state and can be changed only once their feature, or
        // premium, is bought (the purchase flags MainActivity.loadPurchases reads).
        enableIfPurchased("iabPurchasedAdBlocker", R.id.settings_adblocker_checkbox, R.id.settings_adblocker_ai_checkbox,
                R.id.settings_adblocker_update_button, R.id.settings_adblocker_ai_reset_button);
        enableIfPurchased("iabPurchasedUseragent", R.id.settings_useragent_checkbox);
        enableIfPurchased("iabPurchasedPlaybar", R.id.settings_playbar_checkbox, R.id.settings_playbar_interval_10,
                R.id.settings_playbar_interval_20, R.id.settings_playbar_interval_30);
        enableIfPurchased("iabPurchasedHomepage", R.id.settings_homepage_save_on_exit_checkbox);

        // Analytics defaults to on, unlike the other checkboxes here.
        bindCheckBox(R.id.settings_analytics_checkbox, "analyticsEnabled", true);
        ((Button) findViewById(R.id.settings_clear_history_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is set and committed; no history is cleared on this screen.
                prefs.edit().putBoolean("browserClearHistoryFlag", true).commit();
                Toast.makeText(SettingsActivity.this, R.string.screens_settings_clear_history_done, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void bindCheckBox(int id, final String key, boolean defaultValue) {
        CheckBox checkBox = findViewById(id);
        // The stored value is shown before the listener is attached, so filling the box does not
        // write it back.
        checkBox.setChecked(prefs.getBoolean(key, defaultValue));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.edit().putBoolean(key, isChecked).commit();
            }
        });
    }

    private void enableIfPurchased(String purchaseKey, int... ids) {
        // Premium unlocks every group; otherwise the feature's own flag decides, e.g. premium
        // false and iabPurchasedUseragent true enables only the user-agent checkbox.
        boolean purchased = prefs.getBoolean("iabPurchasedPremium", false) || prefs.getBoolean(purchaseKey, false);
        for (int id : ids) {
            // Controls are only disabled, never hidden, and keep the value bound earlier.
            findViewById(id).setEnabled(purchased);
        }
    }

    /**
     * The url goes to the field and to the preferences at once, so onPause then finds them equal
     * and writes nothing more.
     */
    private void setHomepage(String url) {
        homepageUrl.setText(url);
        prefs.edit().putString("homepageSavedUrl", url).commit();
    }

    @Override
    protected void onPause() {
        // A typed homepage is kept when the screen is left; an empty or unchanged field changes
        // nothing.
        String typed = homepageUrl.getText().toString().trim();
        // The trimmed text is compared with what is stored, using the same default: a field that
        // still holds the default homepage, with nothing saved, matches and is not written, while
        // a newly typed url is.
        if (!TextUtils.isEmpty(typed)
                && !typed.equals(prefs.getString("homepageSavedUrl", defaultHomepageUrl))) {
            prefs.edit().putString("homepageSavedUrl", typed).commit();
        }
        super.onPause();
    }
}
