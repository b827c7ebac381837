/*
 * Routes delete, insert and update for a picture's EXIF row through the shared DataManager DAO
 * session; insert returns the new row id.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.database.db;

import android.content.Context;

public class PictureExif extends jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.PictureExif{
    public PictureExif() {
        super();
    }

    @Override
    public void delete(final Context pContext) {
        DataManager.getInstance(pContext).getDaoSession().getPictureExifDao().delete(this);
    }

    @Override
    public Long insert(final Context pContext) {
        return DataManager.getInstance(pContext).getDaoSession().getPictureExifDao().insert(this);
    }

    @Override
    public void update(final Context pContext) {
        DataManager.getInstance(pContext).getDaoSession().getPictureExifDao().update(this);
    }
}
