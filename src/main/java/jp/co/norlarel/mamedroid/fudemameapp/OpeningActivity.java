package jp.co.norlarel.mamedroid.fudemameapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.designselect.DesignTypeFragment;

/**
 * The top screen (launcher). Hosts the top-level fragments in one container, starting with the
 * menu (DesignTypeFragment), and opens the "url" extra that a push notification's tap passes.
 */
public class OpeningActivity extends AppCompatActivity implements DesignTypeFragment.MenuClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opening);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.layout_opening_container, DesignTypeFragment.newInstance("", ""))
                    .commit();
        }

        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    /** The menu's buttons. */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.layout_button_create_design) {
            // Job 2 (new design from a template) joins here.
        } else if (id == R.id.layout_button_create_blank) {
            // Job 3 (blank design) joins here.
        } else if (id == R.id.layout_button_open_save_data) {
            // Job 4 (open a saved design) joins here.
        }
    }
}
