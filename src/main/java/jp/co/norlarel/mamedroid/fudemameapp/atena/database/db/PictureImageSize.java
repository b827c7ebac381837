/*
 * Persists the link rows that join a picture to its full-image PictureSize row. Each link stores
 * both ids, and Pictures.insertNormal creates one after inserting the size row. fromPicturesId
 * reads a link back by picture id so Pictures.fromId can load the size.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.database.db;

import android.content.Context;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

import jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.PictureImageSizeDao;

public class PictureImageSize extends jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.PictureImageSize {

    public PictureImageSize() {
        super();
    }

    public PictureImageSize(final jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.PictureImageSize pParent) {
        super(pParent);
    }

    @Override
    public void delete(final Context pContext) {
        DataManager.getInstance(pContext).getDaoSession().getPictureImageSizeDao().delete(this);
    }

    @Override
    public Long insert(final Context pContext) {
        return DataManager.getInstance(pContext).getDaoSession().getPictureImageSizeDao().insert(this);
    }

    @Override
    public void update(final Context pContext) {
        DataManager.getInstance(pContext).getDaoSession().getPictureImageSizeDao().update(this);
    }

    /**
     * Looks up link rows by picture id and wraps the first match. It returns null when the picture
     * has no full-image size link.
     */
    public static PictureImageSize fromPicturesId(Context pContext, Long pPictures_id) {
        final QueryBuilder<jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.PictureImageSize> qb = DataManager.getInstance(pContext).getDaoSession().getPictureImageSizeDao().queryBuilder();
        qb.where(PictureImageSizeDao.Properties.Pictures_id.eq(pPictures_id));

        List<jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.PictureImageSize> pictures_daos = qb.list();
        return pictures_daos.size() > 0 ? new PictureImageSize(pictures_daos.get(0)) : null;
    }
}
