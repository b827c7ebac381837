/*
 * Persists the link rows that join a picture to its thumbnail PictureSize row.
 * Pictures.insertNormal writes each link with both ids after inserting the size. fromPicturesId
 * reads the link back by picture id, and Pictures.fromId then loads the thumbnail size.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.database.db;

import android.content.Context;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

import jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.PictureThumbSizeDao;

public class PictureThumbSize extends jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.PictureThumbSize {
    public PictureThumbSize() {
        super();
    }

    public PictureThumbSize(final jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.PictureThumbSize pParent) {
        super(pParent);
    }

    @Override
    public void delete(final Context pContext) {
        DataManager.getInstance(pContext).getDaoSession().getPictureThumbSizeDao().delete(this);
    }

    @Override
    public Long insert(final Context pContext) {
        return DataManager.getInstance(pContext).getDaoSession().getPictureThumbSizeDao().insert(this);
    }

    @Override
    public void update(final Context pContext) {
        DataManager.getInstance(pContext).getDaoSession().getPictureThumbSizeDao().update(this);
    }

    /**
     * Looks up thumbnail links by picture id and wraps the first match. It returns null when no
     * link exists.
     */
    public static PictureThumbSize fromPicturesId(Context pContext, Long pPictures_id) {
        final QueryBuilder<jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.PictureThumbSize> qb = DataManager.getInstance(pContext).getDaoSession().getPictureThumbSizeDao().queryBuilder();
        qb.where(PictureThumbSizeDao.Properties.Pictures_id.eq(pPictures_id));

        List<jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.PictureThumbSize> pictures_daos = qb.list();
        return pictures_daos.size() > 0 ? new PictureThumbSize(pictures_daos.get(0)) : null;
    }
}
