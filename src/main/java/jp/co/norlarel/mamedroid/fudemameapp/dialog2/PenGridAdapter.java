/*
 * Backs the grid of pen icons for one page of PenSelectDialog: each cell shows a ViewSettings icon
 * and, when tapped, hands that same ViewSettings object to the registered OnPenClickListener. The
 * pen list and context come through the constructor; the listener can be set later, since the
 * click handler reads the field at click time.
 */
package jp.co.norlarel.mamedroid.fudemameapp.dialog2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import jp.co.fudemame.fudeandroid.R;

public class PenGridAdapter extends BaseAdapter {
    private List<ViewSettings> pens;
    private Context context;
    private OnPenClickListener listener;

    /**
     * Receives the ViewSettings object of the tapped cell, not a copy.
     */
    public interface OnPenClickListener {
        void onPenSelected(ViewSettings penSettings);
    }

    public PenGridAdapter(List<ViewSettings> penList, Context context) {
        this.pens = penList;
        this.context = context;
        this.listener = null;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            super.finalize();
        } finally {
            releaseFields();
        }
    }

    @Override
    public int getCount() {
        return pens.size();
    }

    @Override
    public Object getItem(int position) {
        return pens.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0, so ids don't distinguish pens; position alone identifies
        // one.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_pen, parent, false);
        }

        final ViewSettings settings = pens.get(position);
        ImageView penIcon = (ImageView) convertView.findViewById(R.id.imageview_pen_item);
        penIcon.setImageDrawable(settings.getIcon());
        // A fresh listener is attached on every bind, so a recycled cell reports the pen at its
        // current position rather than the one it was first inflated for; the tap target is the
        // cell layout, not just the icon.
        convertView.findViewById(R.id.layout_pen_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps are ignored.
                if (listener != null) {
                    listener.onPenSelected(settings);
                }
            }
        });

        return convertView;
    }

    /**
     * Drops the list and context references; called from finalize.
     */
    protected void releaseFields() {
        pens = null;
        context = null;
    }

    public void setOnPenClickListener(OnPenClickListener listener) {
        this.listener = listener;
    }
}
