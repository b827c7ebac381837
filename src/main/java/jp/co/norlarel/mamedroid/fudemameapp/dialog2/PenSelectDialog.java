/*
 * Lets the user choose a pen from five pages of pens and one of five stroke sizes, then reports
 * the choice. onCreateView builds one pen list per page, each pen taking a color from
 * array_color_painting and an icon from that page's typed array, and hands them to
 * PenPagerAdapter, whose pages each use a PenGridAdapter that calls back onPenSelected. The size
 * icons and back/next arrows go to onClick, which either sets penSize and the highlighted icon or
 * moves the pager. On a pen tap, the pen gets the current size and the current page's code (7 to
 * 11) and goes to the EditorListener's onPageChanged before the dialog closes. setPenHandler,
 * setPenSize and setInitialPage must be called before the view is created.
 */
package jp.co.norlarel.mamedroid.fudemameapp.dialog2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.util.EditorListener;

public class PenSelectDialog extends DialogFragment implements View.OnClickListener, PenGridAdapter.OnPenClickListener, DialogInterface.OnCancelListener {
    /**
     * 1 selects the portrait layout, anything else the landscape one; overwritten from the
     * "param1" argument.
     */
    private int penType = 1;
    private EditorListener penHandler = null;
    private TextView penTypeText = null;
    private ImageView penSizeIcon1 = null;
    private ImageView penSizeIcon2 = null;
    private ImageView penSizeIcon3 = null;
    private ImageView penSizeIcon4 = null;
    private ImageView penSizeIcon5 = null;
    private ViewPager pager = null;
    private TextView pageLabel = null;
    private String[] paintNames = null;
    private Map<Integer, List<ViewSettings>> penPages = null;
    /**
     * One of 4, 9, 18, 27 or 40 once a size icon is tapped; setPenSize can preset any value.
     */
    private float penSize = 0.0f;
    /**
     * Holds a pen code (7 to 11), not a page index; converted by toPageIndex.
     */
    private int initialPage = 0;
    /**
     * Page whose name and number the label shows; updated by onPageSelected.
     */
    private int currentPage = 0;

    /**
     * Maps page index 0 to 4 to that page's pen icon array; any other index gives null, and
     * onCreateView only passes 0 to 4.
     */
    private TypedArray getPenArray(int i) {
        TypedArray res = null;
        switch (i) {
            case 0: {
                res = getActivity().getResources().obtainTypedArray(R.array.array_pen);
                break;
            }
            case 1: {
                res = getActivity().getResources().obtainTypedArray(R.array.array_opacity_pen);
                break;
            }
            case 2: {
                res = getActivity().getResources().obtainTypedArray(R.array.array_border_pen);
                break;
            }
            case 3: {
                res = getActivity().getResources().obtainTypedArray(R.array.array_border_shadow_pen);
                break;
            }
            case 4: {
                res = getActivity().getResources().obtainTypedArray(R.array.array_border_content_pen);
                break;
            }
            default: {
                res = null;
                break;
            }
        }
        return res;
    }

    /**
     * Removes the pager's page views before dropping it; called from finalize.
     */
    protected void releaseViews() {
        penHandler = null;
        pageLabel = null;
        penTypeText = null;
        if (pager != null) {
            pager.removeAllViews();
            pager = null;
        }
        penSizeIcon1 = null;
        penSizeIcon2 = null;
        penSizeIcon3 = null;
        penSizeIcon4 = null;
        penSizeIcon5 = null;
        paintNames = null;
        if (penPages != null) {
            penPages = null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            super.finalize();
        } finally {
            releaseViews();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onClick(View v) {
        // Read before any change so the next/back bounds test the page shown at tap time.
        int currentItem = pager.getCurrentItem();
        int id = v.getId();
        // Each size icon sets a fixed size and highlights its own slot; sizeToIndex maps these
        // sizes back to the same slots 0 to 4.
        if (id == R.id.imageview_pen_size_1) {
            penSize = 4.0f;
            updateSizeIcons(0);

        } else if (id == R.id.imageview_pen_size_2) {
            penSize = 9.0f;
            updateSizeIcons(1);

        } else if (id == R.id.imageview_pen_size_3) {
            penSize = 18.0f;
            updateSizeIcons(2);

        } else if (id == R.id.imageview_pen_size_4) {
            penSize = 27.0f;
            updateSizeIcons(3);

        } else if (id == R.id.imageview_pen_size_5) {
            penSize = 40.0f;
            updateSizeIcons(4);

        } else if (id == R.id.imageview_dialog_pen_select_next) {
            // Stops at page 4, the last of the five; back stops at page 0.
            if (currentItem < 4) {
                pager.setCurrentItem(currentItem + 1);
                updatePageLabel();
            }
        } else if (id == R.id.imageview_dialog_pen_select_back) {
            if (currentItem > 0) {
                pager.setCurrentItem(currentItem - 1);
                updatePageLabel();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            penType = getArguments().getInt("param1");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;

        // penType 1 gives the portrait layout; every other value gives the landscape one.
        if (penType == 1) {
            // 画材選択ウィンドウ
            v = inflater.inflate(R.layout.dialog_pen_select_por, container, false);
        } else {
            v = inflater.inflate(R.layout.dialog_pen_select_land, container, false);
        }

        if (v != null) {
            paintNames = getResources().getStringArray(R.array.array_string_paint);
            pageLabel = (TextView) v.findViewById(R.id.textview_dialog_pen_select_page);
            penTypeText = (TextView) v.findViewById(R.id.textview_pen_type);

            pager = (ViewPager) v.findViewById(R.id.viewpager_dialog_pen_select);
            pager.removeAllViews();

            penPages = new HashMap<>();

            int[] penColors = getActivity().getResources().getIntArray(R.array.array_color_painting);
            // Five pages, matching PenPagerAdapter.getCount, the keys 0 to 4 it reads, and the
            // page names indexed by currentPage.
            for (int i = 0; i < 5; i++) {
                TypedArray penArray = getPenArray(i);
                List<ViewSettings> pens = createPens(i, penColors, penArray);
                penPages.put(i, pens);
            }

            PenPagerAdapter adapter = new PenPagerAdapter(penPages);
            pager.setAdapter(adapter);
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    currentPage = position;
                    updatePageLabel();

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // Keeps up to three pages on each side alive; from page 0 that is pages 0 to 3, and
            // from page 2 all five.
            pager.setOffscreenPageLimit(3);

            penSizeIcon1 = (ImageView) v.findViewById(R.id.imageview_pen_size_1);
            penSizeIcon2 = (ImageView) v.findViewById(R.id.imageview_pen_size_2);
            penSizeIcon3 = (ImageView) v.findViewById(R.id.imageview_pen_size_3);
            penSizeIcon4 = (ImageView) v.findViewById(R.id.imageview_pen_size_4);
            penSizeIcon5 = (ImageView) v.findViewById(R.id.imageview_pen_size_5);

            penSizeIcon1.setOnClickListener(this);
            penSizeIcon2.setOnClickListener(this);
            penSizeIcon3.setOnClickListener(this);
            penSizeIcon4.setOnClickListener(this);
            penSizeIcon5.setOnClickListener(this);

            v.findViewById(R.id.imageview_dialog_pen_select_back).setOnClickListener(this);
            v.findViewById(R.id.imageview_dialog_pen_select_next).setOnClickListener(this);

            // initialPage is a pen code; e.g. setInitialPage(9) opens page 2, while 7 or any code
            // outside 8 to 11 opens page 0.
            pager.setCurrentItem(toPageIndex(initialPage));
            // The size is truncated to int before lookup, e.g. 18.0f gives 18 and highlights slot
            // 2; a size outside the five, such as the default 0, highlights slot 0 while penSize
            // keeps its value.
            updateSizeIcons(sizeToIndex((int) penSize));
            getDialog().setCanceledOnTouchOutside(true);
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            updatePageLabel();
        }

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * penType travels as "param1", which onCreate reads back once the fragment is created.
     */
    public static PenSelectDialog newInstance(int penType, String param2) {
        PenSelectDialog fragment = new PenSelectDialog();
        Bundle args = new Bundle();
        args.putInt("param1", penType);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows the page name and a "page/5" counter; e.g. currentPage 2 gives "3/5". Does nothing
     * before onCreateView has set the label or after releaseViews.
     */
    public void updatePageLabel() {
        if (pageLabel != null) {
            penTypeText.setText(paintNames[currentPage]);
            String text = (currentPage + 1) + "/5";
            pageLabel.setText(text);
        }
    }

    /**
     * The tapped object is the one stored in penPages, so the scale and code written here stay on
     * it; e.g. a tap on page 3 gives code 10. setPenHandler must have been called before this
     * runs.
     */
    @Override
    public void onPenSelected(ViewSettings settings) {
        if (settings != null) {
            settings.setScale(penSize);
            settings.setLimit(indexToCode(pager.getCurrentItem()));
            penHandler.onPageChanged(settings, false);
            dismiss();
        }
    }

    public void setPenHandler(EditorListener pHandler) {
        this.penHandler = pHandler;
    }

    public void setPenSize(float size) {
        this.penSize = size;
    }

    public void setInitialPage(int code) {
        this.initialPage = code;
    }

    /**
     * One pen per entry of penRes, with color taken from the same index, so the color array needs
     * at least as many entries as each page's pen array; each pen's code is preset from its page.
     */
    private List<ViewSettings> createPens(int pageIndex, int[] colors, TypedArray penRes) {
        List<ViewSettings> pens = new ArrayList<>();
        for (int i = 0; i < penRes.length(); i++) {
            ViewSettings pen = new ViewSettings();
            pen.setLimit(indexToCode(pageIndex));
            pen.setPosition(colors[i]);
            pen.setIcon(penRes.getDrawable(i));
            pens.add(pen);
        }
        return pens;
    }

    /**
     * The slot equal to index gets the selected drawable and the others the unselected one; an
     * index outside 0 to 4 leaves all five unselected. Both typed arrays are recycled after use.
     */
    private void updateSizeIcons(int index) {
        TypedArray unselRes = getActivity().getResources().obtainTypedArray(R.array.array_unselect_size);
        TypedArray selRes = getActivity().getResources().obtainTypedArray(R.array.array_select_size);
        List<ImageView> icons = new ArrayList<>();

        icons.add(penSizeIcon1);
        icons.add(penSizeIcon2);
        icons.add(penSizeIcon3);
        icons.add(penSizeIcon4);
        icons.add(penSizeIcon5);

        for (int i = 0; i < icons.size(); i++) {
            Drawable drawable = (i == index) ? selRes.getDrawable(i) : unselRes.getDrawable(i);
            icons.get(i).setImageDrawable(drawable);
        }

        unselRes.recycle();
        selRes.recycle();
    }

    // ペン種別コード(7〜11)からページ番号(0〜4)へ変換
    private int toPageIndex(int code) {
        // Code 7, like any code outside 8 to 11, falls to page 0.
        int index = 0;
        switch (code) {
            case 8: {
                index = 1;
                break;
            }
            case 9: {
                index = 2;
                break;
            }
            case 10: {
                index = 3;
                break;
            }
            case 11: {
                index = 4;
                break;
            }
            default: {
                break;
            }
        }
        return index;
    }

    private int sizeToIndex(int size) {
        // Only the five exact sizes map to their slots; any other value maps to slot 0.
        int index = 0;
        switch (size) {
            case 4: {
                index = 0;
                break;
            }
            case 9: {
                index = 1;
                break;
            }
            case 18: {
                index = 2;
                break;
            }
            case 27: {
                index = 3;
                break;
            }
            case 40: {
                index = 4;
                break;
            }
            default: {
                index = 0;
                break;
            }
        }
        return index;
    }

    // ページ番号(0〜4)からペン種別コード(7〜11)へ変換
    private int indexToCode(int index) {
        // Any index outside 0 to 4 yields code 7, the same as page 0.
        int code = 7;
        switch (index) {
            case 0: {
                code = 7;
                break;
            }
            case 1: {
                code = 8;
                break;
            }
            case 2: {
                code = 9;
                break;
            }
            case 3: {
                code = 10;
                break;
            }
            case 4: {
                code = 11;
                break;
            }
            default: {
                code = 7;
                break;
            }
        }
        return code;
    }

    /**
     * Builds each page lazily: instantiateItem inflates a GridView, gives it a PenGridAdapter over
     * that page's pen list with the enclosing dialog as click listener, and adds it to the pager;
     * destroyItem removes it again. The page object is the view itself, so isViewFromObject
     * compares identity.
     */
    class PenPagerAdapter extends PagerAdapter {
        private Map<Integer, List<ViewSettings>> pens = null;

        public PenPagerAdapter(Map<Integer, List<ViewSettings>> penMap) {
            pens = penMap;
        }

        protected void releasePens() {
            pens = null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((GridView) object);
        }

        @Override
        protected void finalize() throws Throwable {
            try {
                super.finalize();
            } finally {
                releasePens();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            GridView pageView = (GridView) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.page_select_pen_dialog, container, false);
            // Keys are the page indices 0 to 4 stored by onCreateView, looked up through
            // autoboxing.
            List<ViewSettings> penSettings = pens.get(position);

            PenGridAdapter adapter = new PenGridAdapter(penSettings, getActivity());
            adapter.setOnPenClickListener(PenSelectDialog.this);
            pageView.setAdapter(adapter);
            ((ViewPager) container).addView(pageView, 0);
            return pageView;
        }

        @Override
        public int getCount() {
            // Fixed at five pages; the keys in the pen map, the next-button bound and the "/5"
            // label assume this count.
            return 5;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return (view == o);
        }
    }
}
