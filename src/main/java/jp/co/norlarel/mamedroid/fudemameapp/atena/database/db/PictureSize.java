/*
 * Persists the width and height rows that pictures refer to. Pictures.insertNormal inserts one for
 * the full image and one for the thumbnail, and the link tables store the returned ids. fromId
 * loads a size back by its primary key.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.database.db;

import android.content.Context;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

import jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.PictureSizeDao;

public class PictureSize extends jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.PictureSize {
    public PictureSize() {
        super();
    }

    public PictureSize(final jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.PictureSize pParent) {
        super(pParent);
    }

    @Override
    public void delete(final Context pContext) {
        DataManager.getInstance(pContext).getDaoSession().getPictureSizeDao().delete(this);
    }

    @Override
    public Long insert(final Context pContext) {
        return DataManager.getInstance(pContext).getDaoSession().getPictureSizeDao().insert(this);
    }

    @Override
    public void update(final Context pContext) {
        DataManager.getInstance(pContext).getDaoSession().getPictureSizeDao().update(this);
    }

    /**
     * Queries by primary key and wraps the first row, or returns null when no row has that id.
     */
    public static PictureSize fromId(Context pContext, Long pId) {
        final QueryBuilder<jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.PictureSize> qb = DataManager.getInstance(pContext).getDaoSession().getPictureSizeDao().queryBuilder();
        qb.where(PictureSizeDao.Properties.Id.eq(pId));

        List<jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.PictureSize> pictures_daos = qb.list();
        return pictures_daos.size() > 0 ? new PictureSize(pictures_daos.get(0)) : null;
    }
}
