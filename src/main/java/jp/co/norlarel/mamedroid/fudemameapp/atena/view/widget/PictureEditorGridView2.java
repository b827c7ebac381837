/*
 * Shows a contact's pictures as thumbnails in a three-column grid and records edits until
 * saveNewPictures applies them. setPictures loads the stored Pictures and tags each thumbnail with
 * its id, and addPicture adds new bitmaps without an id. Tapping a thumbnail asks for
 * confirmation; removing it records a positive id in deletedIds and reflows the grid.
 * saveNewPictures first drops the deleted entries from contacts.mPictures, then writes each
 * untagged thumbnail to a JPEG and appends a Pictures entry for it. setPictures must run before
 * saveNewPictures, which reads contacts.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.AppContacts;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.Pictures;
import jp.co.norlarel.mamedroid.fudemameapp.data.CreateCountStore;
import jp.co.norlarel.mamedroid.fudemameapp.data.DataManager2;
import jp.co.norlarel.mamedroid.fudemameapp.export.AddressRepository;

public class PictureEditorGridView2 extends LinearLayout implements View.OnClickListener{

    /**
     * Receives the choices from the add-picture menu; loading the picture and calling addPicture
     * is left to the listener.
     */
    public interface OnPictureMenuListener {
        void onCameraSelected();
        void onGallerySelected();
    }

    protected Context context;
    protected ViewGroup rootView;
    private ImageView addButton;
    private GridLayout pictureGrid;
    private AppContacts contacts;
    private OnPictureMenuListener menuListener;

    /**
     * Ids of stored pictures removed in the grid; saveNewPictures uses them to drop the matching
     * contact entries.
     */
    private ArrayList<Long> deletedIds;

    public PictureEditorGridView2(Context context) {
        super(context);
        this.context = context;
        initView(context, null);
    }

    public PictureEditorGridView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context, null);
    }

    public void initView(Context context, ViewGroup anchor) {
        // With no anchor given, a full-width, wrap-height LinearLayout is created and added to
        // this view to hold the inflated layout.
        if (anchor == null) {
            anchor = new LinearLayout(context);
            anchor.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            addView(anchor);
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = (ViewGroup) inflater.inflate(R.layout.edit_picture_grid, anchor, false);
        anchor.addView(rootView);

        ViewGroup mainLayout = rootView.findViewById(R.id.gr_main);
        addButton = rootView.findViewById(R.id.btn_add_pic);
        pictureGrid = rootView.findViewById(R.id.grid_root);
        TextView addText = rootView.findViewById(R.id.text_add_pic);

        addButton.setOnClickListener(this);
        addText.setOnClickListener(this);
        // Each call starts a new empty deletion list.
        deletedIds = new ArrayList<Long>();
    }

    // レイアウトを展開するが、このViewには追加しない
    public void setInitView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = (ViewGroup) inflater.inflate(R.layout.edit_picture_grid, this, false);

        ViewGroup mainLayout = rootView.findViewById(R.id.gr_main);
        addButton = rootView.findViewById(R.id.btn_add_pic);
        pictureGrid = rootView.findViewById(R.id.grid_root);
        TextView addText = rootView.findViewById(R.id.text_add_pic);

        addButton.setOnClickListener(this);
        addText.setOnClickListener(this);
        deletedIds = new ArrayList<Long>();
    }

    /**
     * A null bitmap is ignored. The thumbnail gets no id tag, so saveNewPictures treats it as new
     * and saves it to a file.
     */
    public void addPicture(Bitmap bitmap) {
        if (bitmap == null) return;
        final PictureThumbnailView thumbnailView = new PictureThumbnailView(context);
        thumbnailView.setImage(bitmap);
        // The cell is computed from the child count before the view is added, so the thumbnail
        // fills the next free cell.
        thumbnailView.setLayoutParams(getGridLayoutParams_forAddView());
        thumbnailView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmRemove(v);
            }
        });
        pictureGrid.addView(thumbnailView);
    }

    /**
     * Only thumbnails are handled; the picture leaves the grid only after the user confirms.
     */
    private void confirmRemove(View v) {
        if (v instanceof PictureThumbnailView) {

            final PictureThumbnailView thumbView = (PictureThumbnailView) v;
            new android.app.AlertDialog.Builder(getContext())
                    .setMessage("この画像をリストから削除しますか？")
                    .setPositiveButton("はい", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            removePicture(thumbView);
                        }
                    })
                    .setNegativeButton("いいえ", null)
                    .show();

        }
    }

    private void removePicture(final PictureThumbnailView thumb) {
        // Only positive ids are recorded, so a picture added in this session is simply dropped and
        // never reaches the contact.
        if (thumb.getTag_for_ID() != null && thumb.getTag_for_ID() > 0) {
            deletedIds.add(thumb.getTag_for_ID());
        }
        pictureGrid.removeView(thumb);
        // The thumbnail's bitmap is recycled only after it has left the grid.
        thumb.recycleBitmap();
        relayoutGrid();
    }

    @SuppressLint("RtlHardcoded")
    private void relayoutGrid() {
        int childCount = pictureGrid.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = pictureGrid.getChildAt(i);
            if (v == null) continue;
            int x = i % 3;
            int y = i / 3;
            GridLayout.LayoutParams gridLayoutParam = new GridLayout.LayoutParams();
            gridLayoutParam.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            gridLayoutParam.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            gridLayoutParam.setGravity(Gravity.LEFT);
            gridLayoutParam.columnSpec = GridLayout.spec(x);
            gridLayoutParam.rowSpec = GridLayout.spec(y);
            v.setLayoutParams(gridLayoutParam);
        }
        pictureGrid.requestLayout();
    }

    @SuppressLint("RtlHardcoded")
    private GridLayout.LayoutParams getGridLayoutParams_forAddView() {
        int childCount = pictureGrid.getChildCount();
        int x = 0, y = 0;
        if (childCount > 0) {
            x = childCount % 3;
            y = childCount / 3;
        }
        GridLayout.LayoutParams gridLayoutParam = new GridLayout.LayoutParams();
        gridLayoutParam.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        gridLayoutParam.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        gridLayoutParam.setGravity(Gravity.LEFT);
        gridLayoutParam.columnSpec = GridLayout.spec(x);
        gridLayoutParam.rowSpec = GridLayout.spec(y);

        return gridLayoutParam;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(final View view) {
        int id = view.getId();
        // Only the add button and its label open the menu; thumbnails use their own click
        // listeners.
        if (id == R.id.btn_add_pic || id == R.id.text_add_pic) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setItems(R.array.menu_camera, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Item 0 of menu_camera calls onCameraSelected and item 1 calls
                    // onGallerySelected; nothing happens if no listener is set.
                    switch (which) {
                        case 0:
                            if (menuListener != null) {
                                menuListener.onCameraSelected();
                            }
                            break;
                        case 1:
                            if (menuListener != null) {
                                menuListener.onGallerySelected();
                            }
                            break;

                        case 2:
                            if (view instanceof PictureThumbnailView) {
                                pictureGrid.removeView(view);
                                PictureThumbnailView thumbnailView = (PictureThumbnailView) view;
                                thumbnailView.recycleBitmap();
                            }
                            break;
                    }
                }
            });
            // Both the cancel button and a back-press cancel just close the menu.
            builder.setNegativeButton(R.string.menu_cancle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
            builder.create();
            builder.show();
        }
    }

    public void setOnClickPictureEditorMenuListener(OnPictureMenuListener listener) {
        this.menuListener = listener;
    }

    public void setPictures(AppContacts contacts) {
        this.contacts = contacts;
        // A missing list is replaced with an empty one, so saveNewPictures can add to it later.
        if (this.contacts.mPictures == null) this.contacts.mPictures = new ArrayList<Pictures>();
        for (Pictures p : contacts.mPictures) {
            final PictureThumbnailView thumbnailView = new PictureThumbnailView(context);
            // Null entries get no thumbnail in the grid.
            if (p != null) {
                thumbnailView.loadPicture(context, p);
                thumbnailView.setLayoutParams(getGridLayoutParams_forAddView());
                thumbnailView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmRemove(v);
                    }
                });
                // The stored id marks this thumbnail as already saved, so saveNewPictures will not
                // write it again.
                thumbnailView.setTag_for_ID(p.getId());
                pictureGrid.addView(thumbnailView);
            }
        }
    }

    public void saveNewPictures() {

        // Contacts内リスト要素の削除
        for (Long id : deletedIds) {
            // The scan runs backwards so that remove(i) never shifts entries that are still to be
            // checked. Every entry with a matching id is removed.
            for (int i = contacts.mPictures.size() - 1; i >= 0; i--) {
                Pictures p = contacts.mPictures.get(i);
                if (p.getId().equals(id)) {
                    contacts.mPictures.remove(i);
                }
            }
        }

        // 新規Pictures登録
        int childCount = pictureGrid.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Each child is cast to PictureThumbnailView; setPictures and addPicture add only that
            // type.
            PictureThumbnailView thumb = (PictureThumbnailView) pictureGrid.getChildAt(i);
            if (thumb == null) continue;

            // A null or zero id means the picture was added in this session and has no file yet.
            if (thumb.getTag_for_ID() == null || thumb.getTag_for_ID() == 0) {
                String savePathStr = AddressRepository.getDirectory(getContext()) + "/" + CreateCountStore.nextCount() + "_avatar.JPG";
                DataManager2.saveBitmapAsJpeg(savePathStr, thumb.getBmpPic());
                Pictures p = new Pictures();
                // The id is left null and only the new file path is set.
                p.setId(null);
                p.setPath_image(savePathStr);
                contacts.mPictures.add(p);
            }

        }
    }
    public void release() {
    }

}
