/*
 * Bottom menu bar that inflates menu_preview_layout into a full-size inner row. Clicks on its edit
 * and delete buttons go to one listener set by setOnClick. createLayout calls initViews, which
 * must set container before it is attached.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.co.fudemame.fudeandroid.R;

/**
 * bottom menu container
 */

public class MenuPreviewView extends LinearLayout implements View.OnClickListener {

    protected ViewGroup container;

    private OnClickListener clickListener;

    public MenuPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        createLayout(context);
    }

    public MenuPreviewView(Context context) {
        super(context);
        createLayout(context);
    }

    protected ViewGroup createLayout(Context context) {
        LinearLayout parent = new LinearLayout(getContext());
        // Unlike the header, the inner row fills the height as well as the width.
        parent.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        addView(parent);

        initViews(context, parent);

        parent.addView(container);

        return container;
    }
    /**
     * view inicalizando
     * @param context 컨텍스트
     * @param parent 부모 뷰그룹
     */
    protected void initViews(Context context, ViewGroup parent) {
        // The buttons are not kept in fields; the listener tells them apart by the clicked view,
        // for example by the id R.id.btn_edit or R.id.btn_delete.
        container = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.menu_preview_layout, parent, false);
        ImageView editButton = (ImageView) container.findViewById(R.id.btn_edit);
        editButton.setOnClickListener(this);
        ImageView deleteButton = (ImageView) container.findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(this);
    }

    /**
     * Clique no botão menu
     * @param v botão
     */
    @Override
    public void onClick(View v) {
        // Clicks made before setOnClick is called, or after it is given null, are dropped.
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }
    /**
     * Clique no botão no ouvinte
     * @param listener 리스너
     */
    public void setOnClick(OnClickListener listener) {
        clickListener = listener;
    }

}
