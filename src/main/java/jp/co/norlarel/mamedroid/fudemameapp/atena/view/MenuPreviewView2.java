/*
 * Expandable bottom menu that inflates menu_preview_layout_ver2. Clicks on its five buttons (edit,
 * delete, company info, open and close) go to a single listener set by setOnClick. The buttons are
 * kept in fields so that setMenuExpanded can switch between two forms: collapsed, showing only the
 * open button, and expanded, showing close, edit, delete and company info. createLayout calls
 * initViews, which fills these fields and container before the container is attached.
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

public class MenuPreviewView2 extends LinearLayout implements View.OnClickListener {

    protected ViewGroup container;
    private OnClickListener clickListener;
    private ImageView editButton, deleteButton, closeMenuButton, openMenuButton, companyInfoButton;

    public MenuPreviewView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        createLayout(context);
    }

    public MenuPreviewView2(Context context) {
        super(context);
        createLayout(context);
    }

    protected ViewGroup createLayout(Context context) {
        LinearLayout parent = new LinearLayout(getContext());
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
        // Every button field is assigned here, and setMenuExpanded needs them non-null, so the
        // layout must contain all five ids.
        container = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.menu_preview_layout_ver2, parent, false);
        editButton = (ImageView)container.findViewById(R.id.btn_edit);
        editButton.setOnClickListener(this);
        deleteButton = (ImageView)container.findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(this);
        companyInfoButton = (ImageView)container.findViewById(R.id.btn_company_info);
        companyInfoButton.setOnClickListener(this);
        closeMenuButton = (ImageView)container.findViewById(R.id.btn_close_menu);
        openMenuButton = (ImageView)container.findViewById(R.id.btn_open_menu);
        openMenuButton.setOnClickListener(this);
        closeMenuButton = (ImageView)container.findViewById(R.id.btn_close_menu);
        closeMenuButton.setOnClickListener(this);
    }

    /**
     * Clique no botão menu
     * @param v botão
     */
    @Override
    public void onClick(View v) {
        // The listener receives the clicked view and must tell open and close apart from the
        // action buttons itself, for example by id; this view does not change its own expanded
        // state on a click.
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

    /**
     * Estado do botão menu
     * @param opened false / true
     * @param hasImage  false / true
     */
    public void setMenuExpanded(boolean opened, boolean hasImage){
        if(opened){
            closeMenuButton.setVisibility(VISIBLE);
            editButton.setVisibility(VISIBLE);
            deleteButton.setVisibility(VISIBLE);
            companyInfoButton.setVisibility(VISIBLE);

            // Edit and delete are enabled only when hasImage is true, while company info keeps its
            // enabled state. The collapsed branch leaves all these enabled flags as they were.
            editButton.setEnabled(hasImage);
            deleteButton.setEnabled(hasImage);
            openMenuButton.setVisibility(GONE);
        } else{
            openMenuButton.setVisibility(VISIBLE);
            closeMenuButton.setVisibility(GONE);
            editButton.setVisibility(GONE);
            deleteButton.setVisibility(GONE);
            companyInfoButton.setVisibility(GONE);
        }
    }
}
