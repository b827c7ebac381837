/*
 * Lists AppContacts rows, each with a name, an optional avatar and a checkbox. A row's checkbox is
 * checked only when that contact is the application's sender contact. Views are reused through a
 * holder kept in the view's tag, and every getView call rebinds it. A check change is only
 * reported to the listener. The checkbox state is derived again from the sender contact on the
 * next bind, so the listener's owner must update that sender for a check to persist.
 */
package jp.co.norlarel.mamedroid.fudemameapp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.FudemameApp;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Contacts;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.AppContacts;
import jp.co.norlarel.mamedroid.fudemameapp.data.DataManager2;
import jp.co.norlarel.mamedroid.fudemameapp.util.EditorUtils;

public class AppContactAdapter extends ArrayAdapter<AppContacts> {
    private final int layoutResId;
    /**
     * May be null, in which case check changes are ignored.
     */
    private final OnContactCheckedListener listener;
    public interface OnContactCheckedListener {
        void onContactChecked(AppContacts contact);
    }

    public AppContactAdapter(Context context, int layoutResourceId, List<AppContacts> contacts,
                             OnContactCheckedListener listener) {
        super(context, layoutResourceId, contacts);
        this.layoutResId = layoutResourceId;
        this.listener = listener;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.d("EditCard", "list tag:" + position);
        AppContacts contact = getItem(position);
        View view = convertView;
        AppContactViewHolder holder;

        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(layoutResId, null);
            holder = new AppContactViewHolder();
            holder.bindViews(view);
            // bind runs on both the new-view and recycled-view paths, so each row always shows the
            // contact at its current position.
            holder.bind(contact);
            view.setTag(holder);
        } else {
            holder = (AppContactViewHolder) view.getTag();
            holder.bind(contact);
        }

        return view;
    }

    class AppContactViewHolder {
        public TextView nameView;
        public CheckBox checkBox;
        public ImageView avatar;

        public void bindViews(View view) {
            nameView = view.findViewById(R.id.view_for_name);
            checkBox = view.findViewById(R.id.check_box_profile);

            // The avatar view is looked up only when avatars are enabled. bind checks the same
            // flag before touching it, so the flag must not change between the two calls.
            if (!(EditorUtils.isAvatarDisabled(FudemameApp.getAppContext()))) {
                avatar = view.findViewById(R.id.img_avatar);
            }
        }

        public void bind(final AppContacts contact) {
            Log.d("Name", contact.getFirstname() + contact.getLastname());
            // The last name comes first, separated by a space, for example Yamada Taro. With only
            // a first name, that name alone is shown. With neither, the text is cleared so a
            // recycled row shows nothing stale.
            if (!TextUtils.isEmpty(contact.getLastname())) {
                nameView.setText(String.format("%s %s", contact.getLastname(), contact.getFirstname()));
            } else if (!TextUtils.isEmpty(contact.getFirstname())) {
                nameView.setText(String.format("%s", contact.getFirstname()));
            } else {
                nameView.setText("");
            }


            if (!(EditorUtils.isAvatarDisabled(FudemameApp.getAppContext()))) {
                // The avatar is reset to the default first because a recycled view may still hold
                // another contact's bitmap.
                avatar.setImageResource(R.drawable.img_avatar);
                if(contact.mFacePictures != null) {
                    if (contact.mFacePictures.getPath_image() != null &&
                            !TextUtils.isEmpty(contact.mFacePictures.getPath_image())) {
                        // The image is decoded at a sampled size near 100x100. The default avatar
                        // stays if this contact has none or decoding fails.
                        Bitmap bitmap = DataManager2.decodeSampledFile(contact.mFacePictures.getPath_image(), 100, 100);
                        if (bitmap != null) {
                            avatar.setImageBitmap(bitmap);
                        }
                    }
                }
            }

            // Contacts are compared by id with equals, so the sender's id must be non-null
            // whenever a sender is set.
            Contacts target = ((FudemameApp)getContext().getApplicationContext()).getSenderContact();
            // The old listener is removed before setChecked. Otherwise setting the state of a
            // recycled row would fire the listener bound to the previous contact.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(target != null && target.getId().equals(contact.getId()));
            // This fires on both check and uncheck, and passes the contact without the new state.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (listener != null) {
                        listener.onContactChecked(contact);
                    }
                }
            });
        }
    }
}
