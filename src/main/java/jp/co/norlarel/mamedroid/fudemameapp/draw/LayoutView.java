/*
 * Positions and lays out an address view's postal-code, address and name text items in fixed boxes
 * of a design coordinate space, shifted by an offset chosen by text orientation. updateItems reads
 * mode A and mode B from stored settings into the view's selectedIndex fields. Then, according to
 * its flags, it moves and resizes each item or rebuilds its text block, and the name block gives
 * mode B to one of its lines. drawItems then paints every non-null item in list order.
 */
package jp.co.norlarel.mamedroid.fudemameapp.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

import jp.co.norlarel.collection.Bounds;
import jp.co.norlarel.collection.Point2;
import jp.co.norlarel.gdi.font.MrnDrawString;
import jp.co.norlarel.mamedroid.fudemameapp.atena.view.AddressView;
import jp.co.norlarel.mamedroid.fudemameapp.atena.view.EnvelopeLayoutView;
import jp.co.norlarel.mamedroid.fudemameapp.atena.view.RubyTextRenderer;
import jp.co.norlarel.mamedroid.fudemameapp.common.layout.LayoutGroup;
import jp.co.norlarel.mamedroid.fudemameapp.storage.AttractSettings;
import jp.co.norlarel.mamedroid.fudemameapp.storage.DataManager2;
import jp.co.norlarel.mamedroid.fudemameapp.storage.ObjectStore;

class LayoutView extends AddressView {

    public LayoutView(Context context, Rect maxRect, Rect box, float density, boolean compact) {
        super(context, maxRect, box, density, compact);
    }

    @Override
    public void updateItems(boolean position, boolean layout) {
        // With an empty page or view rectangle nothing is moved or rebuilt, whatever the flags.
        if (pageRect.isEmpty() || viewRect.isEmpty()) {
            return;
        }

        // Added to every box's top-left, e.g. the vertical address box (217, 621) becomes (162,
        // 40) and the horizontal one (428, 1004) becomes (0, 40).
        Point2 adjust = new Point2();

        if (fontVertical) {
            adjust.x = -55;
            adjust.y = -581;
        } else {
            adjust.x = -428;
            adjust.y = -964;
        }

        ObjectStore zip = new ObjectStore(getContext());
        zip.setDataType(ObjectStore.DataType.zipData);
        zip.load();

        DataManager2 unsei = new DataManager2(getContext());
        unsei.repository = new AttractSettings();
        unsei.load();

        // Stored on the view; selectedIndex2 is applied to the name layout below.
        selectedIndex = unsei.repository.getModeA();
        selectedIndex2 = unsei.repository.getModeB();

        // Only the first six items are examined, and parts other than the three matched below are
        // left untouched.
        for(int i=0; i<6; i++) {
            RubyTextRenderer item = (RubyTextRenderer)items.get(i);
            if(item == null)
                continue;
            Bounds r = null;
            // item ids are the address part ordinals offset by 10000
            int k = item.getLayer() - 10000;

            // The postal-code box depends only on enabled, not orientation: (55, 1223, 291, 68)
            // when enabled, (58, 1385, 290, 63) otherwise.
            if (k == EnvelopeLayoutView.AddressPart.szip.ordinal()) {
                if (enabled) {
                    if (fontVertical) {
                        r = new Bounds(55, 1223, 291, 68);
                    } else {
                        r = new Bounds(55, 1223, 291, 68);
                    }
                } else {
                    if (fontVertical) {
                        r = new Bounds(58, 1385, 290, 63);
                    }
                    else {
                        r = new Bounds(58, 1385, 290, 63);
                    }
                }
                // Each Bounds is freshly built, so shifting it in place affects no other item.
                r.left += adjust.x;
                r.top += adjust.y;

                if (position) {
                    // Unlike the address and name boxes, the postal-code position adds the item's
                    // anchor to the box origin.
                    item.setPosition(r.left+item.getAnchor().x, r.top+item.getAnchor().y);
                    item.setItemSize(r.width, r.height);
                }
                if (layout) {
                    // The postal-code block is built with buildNameLayout. When one is built, its
                    // title draws with an MrnDrawString over ocrDrawer, and it stays horizontal in
                    // both orientations.
                    item.textBlock = buildNameLayout(r, true);
                    if(item.textBlock != null) {
                        item.textBlock.title.renderer = new MrnDrawString(ocrDrawer);
                    }

                    item.vertical = false;
                }

            } else if (k == EnvelopeLayoutView.AddressPart.saddr.ordinal()) {
                if (fontVertical) {
                    r = new Bounds(217, 621, 85, 590);
                } else {
                    r = new Bounds(428, 1004, 487, 88);
                }
                r.left += adjust.x;
                r.top += adjust.y;


                if (position) {
                    item.setPositionPoint(r.toPoint());
                    item.setItemSize(r.width, r.height);
                }
                if (layout) {
                    item.textBlock = buildAddressLayout(r, true);
                    // Address text runs vertically only when the font orientation is vertical.
                    item.vertical = fontVertical;
                }

            } else if (k == EnvelopeLayoutView.AddressPart.sname.ordinal()) {
                if (fontVertical) {
                    r = new Bounds(58, 660, 151, 548);
                } else {
                    r = new Bounds(489, 1102, 426, 122);
                }
                r.left += adjust.x;
                r.top += adjust.y;

                if (position) {
                    item.setPositionPoint(r.toPoint());
                    item.setItemSize(r.width, r.height);
                }
                if (layout) {
                    LayoutGroup group = createLayout(r, true);
                    // The line found here gets selectedIndex2 (mode B), read from the settings loaded above;
                    // -1 means no such line and the group is left unchanged.
                    int index = getDIndex(true);
                    if (index != -1) {
                        group.items.get(index).layer = selectedIndex2;
                    }
                    item.textBlock = group;
                    item.vertical = fontVertical;
                }

            }

        }
    }

    /**
     * Draws every non-null item in list order, not just the six laid out above, so later items
     * paint over earlier ones; a null list draws nothing.
     */
    public void drawItems(Canvas canvas) {
        if(items != null) {
            for(int i=0; i<items.size(); i++) {
                DisplayItem item = items.get(i);
                if(item == null)
                    continue;
                item.draw(getContext(), canvas);
            }
        }
    }
}
