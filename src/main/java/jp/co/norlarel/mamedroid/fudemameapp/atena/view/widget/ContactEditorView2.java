/*
 * Edits one contact's names, the kana fields, the honorific suffix and the face picture. bindData
 * copies the non-empty values of the AppContacts held in dataObject into the fields, and
 * bindContacts writes the fields back into that same object. Avatar changes are held in
 * avatarBitmap plus two flags until bindContacts applies them. setAvatar marks a new picture, and
 * bindContacts saves it as a JPEG and replaces the FacePicture. clearAvatar marks a removal, and
 * bindContacts deletes the old file and drops the FacePicture. Tapping the avatar is forwarded to
 * kinofClickListener, and the suffix button opens the honorific picker.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.AppContacts;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.FacePicture;
import jp.co.norlarel.mamedroid.fudemameapp.api.http.KindOfPicker;
import jp.co.norlarel.mamedroid.fudemameapp.data.CreateCountStore;
import jp.co.norlarel.mamedroid.fudemameapp.data.DataManager2;
import jp.co.norlarel.mamedroid.fudemameapp.export.AddressRepository;

public class ContactEditorView2 extends EditItemView2 {

    private SingleLineEditView lastNameEdit, lastKanaEdit;
    private SingleLineEditView firstNameEdit, firstKanaEdit;
    public LinearLayout avatarLayout;
    private ImageView avatarView;
    private SingleLineEditView suffixEdit;
    RelativeLayout suffixLayout;

    /**
     * Set by setAvatar and cleared by clearAvatar, so it is never true at the same time as
     * avatarRemoved. bindContacts reads it to decide whether to write a new JPEG.
     */
    private boolean hasNewAvatar = false;

    /**
     * Set only by clearAvatar and cleared by setAvatar. When true, bindContacts deletes the stored
     * picture file and sets mFacePictures to null.
     */
    private boolean avatarRemoved = false;

    public ContactEditorView2(Context context) {
        super(context);
        createItemView(context, null);
    }

    public ContactEditorView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attrs goes only to the super constructor; createItemView receives null here, just as in
        // the one-argument constructor.
        createItemView(context, null);
    }

    @Override
    protected void inflateItemView(Context context, ViewGroup anchor) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated with attachToRoot false so it gets the anchor's layout params,
        // then it is attached explicitly on the next line.
        itemView = (ViewGroup) inflater.inflate(R.layout.edit_contact_item2, anchor, false);
        anchor.addView(itemView);
        avatarLayout = itemView.findViewById(R.id.layout_avatar);
        avatarView = itemView.findViewById(R.id.img_avatar);
        lastNameEdit = itemView.findViewById(R.id.txt_lastname);
        lastKanaEdit = itemView.findViewById(R.id.txt_last_kana);
        firstNameEdit = itemView.findViewById(R.id.txt_firstname);
        firstKanaEdit = itemView.findViewById(R.id.txt_first_kana);
        suffixLayout = itemView.findViewById(R.id.gr_suffix);

        // If the layout has no img_avatar view, no tap handler is set and the avatar methods below
        // skip their view updates.
        if (avatarView != null) {
            avatarView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (kinofClickListener != null) {
                        // The editor passes itself and action code 0, so the listener knows which
                        // item was tapped.
                        kinofClickListener.onAction(ContactEditorView2.this, 0);
                    }
                }
            });
        }
        suffixEdit = itemView.findViewById(R.id.txt_suffix);
        // A new or blank contact starts with the default honorific text. bindData replaces it only
        // when the stored suffix is non-empty.
        if (TextUtils.isEmpty(suffixEdit.getTextOcr())) {
            suffixEdit.setTextOcr(getResources().getString(R.string.suffix));
        }

        itemView.findViewById(R.id.btn_suffix_kinof).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked value is cast to String and overwrites whatever the suffix field
                // holds.
                KindOfPicker.getInstance().showHonorificPicker(ContactEditorView2.this.context, new KindOfPicker.OnKindSelectedListener() {
                    @Override
                    public void onSelected(Object value) {
                        suffixEdit.setTextOcr((String) value);
                    }
                });
            }
        });
    }

    @Override
    protected void bindData() {
        AppContacts contacts = (AppContacts) dataObject;

        // With no bound object, the fields keep the values they were inflated with.
        if (contacts == null) {
            return;
        }

        // Null and empty values are skipped, so these fields keep their current text rather than
        // being blanked.
        if (contacts.getLastname() != null && !contacts.getLastname().equals("")) {
            lastNameEdit.setTextOcr(contacts.getLastname());
        }
        if (contacts.getLastkana() != null && !contacts.getLastkana().equals("")) {
            lastKanaEdit.setTextOcr(contacts.getLastkana());
        }
        if (contacts.getFirstname() != null && !contacts.getFirstname().equals("")) {
            firstNameEdit.setTextOcr(contacts.getFirstname());
        }
        if (contacts.getFirstkana() != null && !contacts.getFirstkana().equals("")) {
            firstKanaEdit.setTextOcr(contacts.getFirstkana());
        }

        if (contacts.mFacePictures != null && contacts.mFacePictures.getPath_image() != null && !contacts.mFacePictures.getPath_image().equals("")) {
            // The loaded picture becomes avatarBitmap, so hasAvatar turns true. hasNewAvatar stays
            // false, so bindContacts will not save this picture again. If decoding returns null,
            // the placeholder image stays.
            avatarBitmap = DataManager2.decodeScaledBitmap(context, contacts.mFacePictures.getPath_image(), 100.0F);
            if (avatarBitmap != null) {
                avatarView.setImageBitmap(avatarBitmap);
            }
        }
        if (contacts.getSuffix() != null && !contacts.getSuffix().equals("")) {
            suffixEdit.setTextOcr(contacts.getSuffix());
        }
    }

    private Bitmap avatarBitmap;

    public boolean hasAvatar() {
        return avatarBitmap != null;
    }

    public void clearAvatar() {
        // reset recycles and nulls avatarBitmap, so hasAvatar returns false afterwards. The
        // contact itself changes only when bindContacts runs.
        reset();
        if (avatarView != null) {
            avatarView.destroyDrawingCache();
            avatarView.setImageResource(R.drawable.img_avatar);
        }
        hasNewAvatar = false;
        avatarRemoved = true;
    }

    /**
     * The view takes over the given bitmap; it is recycled on the next setAvatar or reset. If
     * avatarView is null, neither the bitmap nor the flags change.
     */
    public void setAvatar(Bitmap bitmap) {
        if (avatarView != null) {
            if (avatarBitmap != null) {
                avatarBitmap.recycle();
            }
            hasNewAvatar = true;
            avatarRemoved = false;
            avatarBitmap = bitmap;
            avatarView.setImageBitmap(avatarBitmap);
        }
    }

    @Override
    public void reset() {
        if (avatarBitmap != null) {
            avatarBitmap.recycle();
            avatarBitmap = null;
        }
    }

    /**
     * Works on dataObject, not on the mContact argument. All five text fields are stored as they
     * are, including empty strings.
     */
    @Override
    public void bindContacts(AppContacts mContact) {
        AppContacts contacts = (AppContacts) dataObject;
        if (contacts == null) {
            return;
        }

        firstNameEdit.getTextOcr();
        lastNameEdit.getTextOcr();
        contacts.setLastname(lastNameEdit.getTextOcr());
        contacts.setFirstname(firstNameEdit.getTextOcr());

        contacts.setLastkana(lastKanaEdit.getTextOcr());
        contacts.setFirstkana(firstKanaEdit.getTextOcr());
        contacts.setSuffix(suffixEdit.getTextOcr());

        if (hasNewAvatar) {
            // The counter from CreateCountStore gives each save a new file name in the repository
            // directory, so the old picture file can still be deleted afterwards.
            String savePathStr = AddressRepository.getDirectory(getContext()) + "/" + CreateCountStore.nextCount() + "_avatar.JPG";
            DataManager2.saveBitmapAsJpeg(savePathStr, avatarBitmap);

            // The new file is saved before the old one is deleted. If the saved file is missing or
            // empty, the old picture file and path are kept.
            File savedFile = new File(savePathStr);
            if (savedFile.exists() && savedFile.length() > 0) {
                if (contacts.mFacePictures != null) {
                    String sp = contacts.mFacePictures.getPath_image();
                    if (sp != null && !sp.equals("")) {
                        File f = new File(sp);
                        if (f.exists()) f.delete();
                    }
                }

                // A fresh FacePicture replaces the old object, so only the new path is carried
                // over.
                contacts.mFacePictures = new FacePicture();
                contacts.mFacePictures.setPath_image(savePathStr);
            }
        }
        // Because the two flags are never both true, at most one of the two picture branches runs
        // per call.
        if (avatarRemoved) {
            if (contacts.mFacePictures != null) {
                String sp = contacts.mFacePictures.getPath_image();
                if (sp != null && !sp.equals("")) {
                    File f = new File(sp);
                    if (f.exists()) f.delete();
                }
            }
            contacts.mFacePictures = null;
        }
    }

    // モードが2のときは敬称欄を非表示にする
    public void setSuffixVisibility(int mode) {
        if (mode == 2) {
            // GONE also frees the row's layout space; any mode other than 2 shows the row again.
            suffixLayout.setVisibility(RelativeLayout.GONE);
        } else {
            suffixLayout.setVisibility(RelativeLayout.VISIBLE);
        }
    }
}
