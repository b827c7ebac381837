/*
 * Lists GroupNameCard rows, each with a name and a checkbox, as a single-choice selection. Groups
 * not created by the user get a shared-group suffix. Tapping a row's checkbox or name makes that
 * row's card the selectedGroup. notifyDataSetChanged then rebinds all rows, so only the card whose
 * group_id matches stays checked, and finally the click is passed to the external listener.
 */
package jp.co.norlarel.mamedroid.fudemameapp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.GroupNameCard;

public class GroupNameAdapter extends ArrayAdapter<GroupNameCard>{
    private View.OnClickListener itemClickListener;

    /**
     * The list is refreshed before the external listener runs, so the checkboxes already reflect
     * selectedGroup when that listener reacts.
     */
    private final View.OnClickListener internalClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            notifyDataSetChanged();
            if (itemClickListener != null) {
                itemClickListener.onClick(v);
            }
        }
    };

    Context context;
    int layoutResId;
    /**
     * Public, so it can be preset from outside. When it is null, no row is checked.
     */
    public GroupNameCard selectedGroup;
    public GroupNameAdapter(Context context, int layoutResourceId, List<GroupNameCard> groupNameCards) {

        super(context, layoutResourceId, groupNameCards);
        this.context = context;
        this.layoutResId = layoutResourceId;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupNameViewHolder holder;
        GroupNameCard card = getItem(position);
        View view = convertView;
        if (view == null){
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(layoutResId, null);
            holder = new GroupNameViewHolder();
            holder.nameView= view.findViewById(R.id.txt_title);
            holder.checkBox= view.findViewById(R.id.ch_tag);
            holder.bind(card);
            // Click listeners are attached only when a view is created. They read holder.item,
            // which bind updates on reuse, so a recycled view reports its current card.
            holder.setClickListener(internalClickListener);
            view.setTag(holder);
        }else{
            holder = (GroupNameViewHolder)view.getTag();
            holder.bind(card);
        }
        return view;
    }
    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    class GroupNameViewHolder {
        TextView nameView;
        CheckBox checkBox;
        GroupNameCard item;

        public void setClickListener(final View.OnClickListener listener) {
           checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checkbox's own toggle is overridden by the rebind. Tapping an already
                    // checked row leaves it checked, because selectedGroup does not change.
                    selectedGroup = item;
                    listener.onClick(v);
                }
            });

            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedGroup = item;
                    listener.onClick(v);
                }
            });
        }

        @SuppressLint("SetTextI18n")
        public void bind(GroupNameCard item) {
            this.item = item;
            if (item.isUserCreate()) {
                nameView.setText(item.getName());
            } else {
                // Only groups not created by the user get the suffix.
                nameView.setText(item.getName() + "[共有]");
            }

            // Rows are matched by group_id. A selected group with an empty id leaves every row
            // unchecked.
            checkBox.setChecked(selectedGroup != null &&
                    !TextUtils.isEmpty(selectedGroup.getGroup_id()) &&
                    selectedGroup.getGroup_id().equals(item.getGroup_id()));
        }
    }
}
