/*
 * Settings screen with one checkbox for push notifications, stored in the default shared
 * preferences under is_show_push_notification. newInstance puts the title in the arguments, and
 * onCreate reads it back. onCreateView shows the title and loads the checkbox from the preference,
 * false when the key is unset. onPause writes the checkbox state back, so changes are saved only
 * when the fragment pauses.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import jp.co.fudemame.fudeandroid.R;

public class PushNotificationSettingFragment extends Fragment {
    private String title;
    private CheckBox pushCheckBox;


    /**
     * The title travels in the arguments under param1, so it is restored when the fragment is
     * recreated.
     */
    public static PushNotificationSettingFragment newInstance(String title) {
        PushNotificationSettingFragment fragment = new PushNotificationSettingFragment();
        Bundle args = new Bundle();
        args.putString("param1", title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs the releaseResources hook even if super.finalize throws; the hook is empty here.
     */
    protected void finalize() throws Throwable {
        try {
            super.finalize();
        } finally {
            releaseResources();
        }
    }

    protected void releaseResources() {
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, title stays null and the title view shows empty text.
        if (getArguments() != null) {
            this.title = getArguments().getString("param1");
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        boolean pushNotification = false;
        View view = inflater.inflate(R.layout.fragment_push_notification_setting, container, false);
        if (view != null) {
            ((TextView) view.findViewById(R.id.text_view_name_screen)).setText(this.title);
            this.pushCheckBox = (CheckBox) view.findViewById(R.id.check_push_notification);
            SharedPreferences settingPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            if (settingPreferences != null) {
                pushNotification = settingPreferences.getBoolean("is_show_push_notification", false);
            }
            this.pushCheckBox.setChecked(pushNotification);
            // Returning true consumes every touch on the root, so taps do not reach views behind
            // this fragment.
            view.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint({"ClickableViewAccessibility"})
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
        }
        return view;
    }

    public void onPause() {
        super.onPause();
        // Skipped if onCreateView never ran, so nothing is written before the checkbox exists.
        if (this.pushCheckBox != null) {
            SharedPreferences settingPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            if (settingPreferences != null) {
                Editor editor = settingPreferences.edit();
                editor.putBoolean("is_show_push_notification", this.pushCheckBox.isChecked());
                editor.apply();
            }
        }
    }

    public void onStart() {
        super.onStart();
    }
}
