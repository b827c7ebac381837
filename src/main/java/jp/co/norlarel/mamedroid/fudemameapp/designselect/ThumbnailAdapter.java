/*
 * Grid adapter that shows ContentItem thumbnails as square cells sized by
 * DesignSelectFragment.columnWidth. Each cell has a lock overlay that is shown or hidden for the
 * whole adapter through showLock. An ImageLoaderView holder, kept in the cell's tag, holds the
 * image and progress views, so recycled cells skip findViewById, and loadImage fills them for each
 * position.
 */
package jp.co.norlarel.mamedroid.fudemameapp.designselect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.List;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.bunmen.view.ImageLoaderView;

public class ThumbnailAdapter extends ArrayAdapter<ContentItem> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Fixed for the adapter's lifetime, so setting the overlay only when a cell is first inflated
     * is enough for recycled cells too.
     */
    private final boolean showLock;

    public ThumbnailAdapter(Context context, List<ContentItem> data, final boolean showLock) {
        super(context, -1, data);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.showLock = showLock;
    }

    protected void releaseResources() {
        context = null;
        inflater = null;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            super.finalize();
        } finally {
            releaseResources();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        ImageLoaderView holder;

        if (view == null) {

            view = inflater.inflate(R.layout.item_select_thumbnail, parent, false);
            // The width is read at inflation time, so recycled cells keep the size they were
            // created with; a later change to columnWidth affects only newly inflated cells.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(DesignSelectFragment.columnWidth, DesignSelectFragment.columnWidth);
            view.setLayoutParams(params);

            holder = new ImageLoaderView();
            holder.imageView = (ImageView) view.findViewById(R.id.imageview_item_thumbnail);
            holder.progressBar = (ProgressBar) view.findViewById(R.id.progressbar_item_thumbnail);
            view.setTag(holder);

            // The lock overlay follows showLock, which is the same for every cell.
            view.findViewById(R.id.imageview_item_thumbnail_Lock)
                    .setVisibility(showLock ? View.VISIBLE : View.GONE);
        } else {
            // A recycled cell already carries the holder set when it was inflated.
            holder = (ImageLoaderView) convertView.getTag();
        }
        holder.imageView.setAdjustViewBounds(true);

        ContentItem item = getItem(position);
        // Binding runs on every call, because a recycled cell arrives still showing the item it
        // last displayed.
        holder.loadImage(context, item);

        return view;
    }
}
