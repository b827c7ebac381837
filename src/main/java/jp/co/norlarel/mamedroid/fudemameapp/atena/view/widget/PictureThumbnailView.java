/*
 * Thumbnail widget that shows one picture and remembers the bitmap and database id behind it. The
 * constructor inflates the layout into the view itself; setImage or loadPicture then puts a bitmap
 * into the ImageView. loadPicture decodes a scaled image from a Pictures record's path and records
 * its id, and recycleBitmap frees the held bitmap.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.Pictures;
import jp.co.norlarel.mamedroid.fudemameapp.data.DataManager2;

public class PictureThumbnailView extends LinearLayout {


    private ImageView pictureView;
    private Bitmap bitmap;
    /**
     * Null until an id is set; getTag_for_ID returns the value as it is.
     */
    private Long tag_id_for_db = null;

    public PictureThumbnailView(Context context) {
        super(context);
        inflatePicture(context);
    }

    public void inflatePicture(Context context) {
        // This view is the parent only for layout params; the inflated view is then added
        // explicitly.
        ViewGroup itemView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.edit_picture, this, false);
        this.addView(itemView);
        pictureView = (ImageView) itemView.findViewById(R.id.img_picture);
    }

    public Bitmap getBmpPic(){
        return bitmap;
    }

    public Long getTag_for_ID(){
        return tag_id_for_db;
    }

    /**
     * Null input is ignored and the previous image and bitmap stay; a replaced bitmap is not
     * recycled here.
     */
    public void setImage(Bitmap data) {
        if(data != null) {
            pictureView.setImageBitmap(data);
            bitmap = data;
        }
    }

    public void setTag_for_ID(Long id) {
        tag_id_for_db = id;
    }

    /**
     * After this, getBmpPic returns null; the recycled bitmap must not be drawn again.
     */
    public void recycleBitmap(){
        if(bitmap != null){
            bitmap.recycle();
            bitmap = null;
        }
    }

    public void loadPicture(Context mContext, Pictures pic_data) {
        // Without a usable path nothing changes, so the old bitmap and id stay.
        if(pic_data != null && pic_data.getPath_image() != null && !TextUtils.isEmpty(pic_data.getPath_image())) {
            recycleBitmap();

            bitmap = DataManager2.decodeScaledBitmap(mContext, pic_data.getPath_image(), 100.0F);
            pictureView.setImageBitmap(bitmap);

            // A record with no id keeps any earlier id.
            if(pic_data.getId() != null) {
                setTag_for_ID(pic_data.getId());
            }
        }
    }

}
