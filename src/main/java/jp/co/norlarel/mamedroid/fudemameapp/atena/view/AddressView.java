/*
 * Lays out and draws the address side of an envelope as six text renderer items, one for each
 * AddressPart: the recipient and sender postal codes, addresses and names. resetItems creates the
 * items. updateItems then positions each item from built-in page bounds, from saved overrides or
 * from stored anchors, and attaches a layout. That layout comes from buildNameLayout for postal
 * code cells, buildAddressLayout for split address lines, or the inherited createLayout for names.
 * saveAddressData writes moved bounds and the two selection modes to the same settings fields that
 * updateItems reads back, and onItemAction calls it on every item action. The flipped flag, set by
 * page-rect versus view-rect changes, adjusts the postal code boxes, and onDraw paints a grey
 * border and a drop shadow around the background before the items.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jp.co.norlarel.collection.Bounds;
import jp.co.norlarel.collection.MrnAddrSeparator;
import jp.co.norlarel.collection.Offset;
import jp.co.norlarel.collection.Point2;
import jp.co.norlarel.gdi.font.MrnDrawString;
import jp.co.norlarel.mamedroid.fudemameapp.draw.DisplayItem;
import jp.co.norlarel.mamedroid.fudemameapp.common.layout.LayoutGroup;
import jp.co.norlarel.mamedroid.fudemameapp.common.layout.LayoutSettings;
import jp.co.norlarel.mamedroid.fudemameapp.common.layout.StringPair;
import jp.co.norlarel.mamedroid.fudemameapp.common.layout.TextBlock;
import jp.co.norlarel.mamedroid.fudemameapp.storage.AttractSettings;
import jp.co.norlarel.mamedroid.fudemameapp.storage.DataManager2;
import jp.co.norlarel.mamedroid.fudemameapp.storage.ObjectStore;

/**
 * The type Address view.
 */
@SuppressLint({"DrawAllocation", "ViewConstructor"})
public class AddressView extends EnvelopeLayoutView {
    /**
     * The Flipped.
     */
    protected boolean flipped = false;
    /**
     * The Needs refresh.
     */
    public boolean needsRefresh = false;

    /**
     * Instantiates a new Address view.
     *
     * @param context  the context
     * @param pageRect the page rect
     * @param viewRect the view rect
     * @param density  the density
     */
    public AddressView(Context context, Rect pageRect, Rect viewRect, float density) {
        super(context, pageRect, viewRect, density);
        // enabled chooses the second set of postal code bounds in updateItems.
        this.enabled = true;
    }

    @Override
    public void onPageRectChanged(Rect origin, Rect dest) {
        // A page rect change restores the unflipped postal code bounds, rebuilds positions and
        // layouts, and turns item frames on so the user can select items.
        this.flipped = false;
        this.updateItems(true, true);
        setItemsSelectable(true);
    }

    @Override
    public void onViewRectChanged(Rect origin, Rect dest) {
        // A view rect change uses the flipped postal code offsets and hides the frames.
        this.flipped = true;
        this.updateItems(true, true);
        setItemsSelectable(false);
    }

    /**
     * Add item.
     *
     * @param layer the layer
     */
    public void addItem(int layer) {
        // Creates one renderer at the origin with a 100 x 100 placeholder size; updateItems later
        // sets the real position and size.
        RubyTextRenderer item = new RubyTextRenderer(context,
                pageRect, viewRect);
        item.setKind(0);
        item.setLayer(layer);
        item.setPositionPoint(new Point2(0, 0));
        item.setItemSize(100, 100);
        // 640 dpi matches the 640.0f resolution passed to setFontSize in buildAddressLayout, so
        // measured cells use the same scale.
        item.screenDpiX = 640;
        item.screenDpiY = 640;
        item.setFont(fontDrawer);
        item.setSmooth(false);
        item.setEnabled(true);

        // A layer is 10000 plus the AddressPart ordinal, so layer 10002 gives item id 2; every
        // other method decodes the part the same way.
        int item_id = layer - 10000;
        // Both postal code items start hidden; the other four parts start visible.
        if (item_id == AddressPart.zip.ordinal() || item_id == AddressPart.szip.ordinal())
            item.setVisible(false);
        else
            item.setVisible(true);

        if (item_id == AddressPart.zip.ordinal() || item_id == AddressPart.addr.ordinal()) {

        } else if (item_id == AddressPart.name.ordinal()) {

        }

        // Items are appended in call order, so the list index matches the ordinal only when the
        // items are added as 10000 to 10005 in order.
        items.add(item);
    }

    /**
     * Reset items.
     *
     * @param view_size the view size
     */
    public void resetItems(int view_size)
    {
        // Fonts are set up before the items, because addItem hands fontDrawer to each renderer.
        initFont(view_size);
        initOcrFont();

        // Adds the six parts in ordinal order; setItemsSelectable and updateItems rely on this
        // when they fetch the items by index 0 to 5.
        for (int pid = 0; pid < 6; pid++)
        {
            addItem(pid + 10000);
        }

        // Preferences are loaded before the first layout pass, so updateItems sees them.
        loadPreferences();
        updateItems(true, true);
    }

    /**
     * Sets items selectable.
     *
     * @param selectable the selectable
     */
    public void setItemsSelectable(boolean selectable)
    {
        // Assumes the six items from resetItems are at indexes 0 to 5.
        for (int pid = 0; pid < 6; pid++)
        {
            RubyTextRenderer item = (RubyTextRenderer)items.get(pid);

            if (item != null)
            {
                // drawFrame is the only thing toggled; the items stay enabled either way.
                item.drawFrame = selectable;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (background != null) {
            // Uses the background's scaled screen rectangle, so the border and shadow follow the
            // image at its current zoom.
            Rect basis = new Bounds(background.getScreenX(),
                    background.getScreenY(),
                    background.getScaledWidth(),
                    background.getScaledHeight()).toRect();

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.GRAY);

            // The top and left lines sit one pixel outside the rectangle, so the image drawn later
            // does not cover them.
            float panelOffset = 1;
            canvas.drawLine(basis.left, basis.top - panelOffset, basis.right, basis.top - panelOffset, paint);
            canvas.drawLine(basis.right, basis.top, basis.right, basis.bottom, paint);
            canvas.drawLine(basis.left, basis.bottom, basis.right, basis.bottom, paint);
            canvas.drawLine(basis.left - panelOffset, basis.top, basis.left - panelOffset, basis.bottom, paint);

            float radius = 35.0f;
            // The shadow offset is a quarter of the free space to the right of the panel, capped
            // at 4. For example, width 1080 and right edge 1060 give 5, which is capped to 4 and
            // drops the blur radius to 15; a right edge of 1072 gives 2 and keeps radius 35.
            float offset = (getWidth() - basis.right) / 4.0f;
            if (4.0f < offset) offset = 4.0f;
            if (offset == 4.0f) radius = 15.0f;

            // Shadow layers on plain shapes are drawn reliably only with a software layer, so the
            // view switches to one before painting the shadow.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            Paint shadowPaint = new Paint();
            shadowPaint.setColor(Color.WHITE);
            shadowPaint.setStyle(Paint.Style.FILL);

            shadowPaint.setShadowLayer(radius, offset, offset , Color.BLACK);

            // The white shadowed rectangle is painted before super.onDraw, so the background and
            // items draw on top of it.
            canvas.drawRect(basis, shadowPaint);
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Outside code sets needsRefresh; the rebuild runs once on the next layout pass and the
        // flag is then cleared.
        if (needsRefresh) {
            updateItems(true, true);
            refreshLayout();
            needsRefresh = false;
        }
    }

    /**
     * Returns whether the sender zip text is set.
     *
     * @return the boolean
     */
    boolean hasPrimaryText() {
        // True only for non-null, non-empty sZip; buildNameLayout uses it to decide whether to
        // build the sender cells.
        return sZip != null && !sZip.isEmpty();
    }

    /**
     * Returns whether the zip text is set.
     *
     * @return the boolean
     */
    boolean hasSecondaryText() {
        return dZip != null && !dZip.isEmpty();
    }

    /**
     * Add text line.
     *
     * @param zip       the zip
     * @param address   the address
     * @param sender the sender
     */
    public void addTextLine(String zip, String address, boolean sender) {
        // A null zip adds nothing. Sender pairs keep only the zip, while recipient pairs keep the
        // zip and the address.
        if (zip != null) {
            StringPair pair = new StringPair(zip, sender ? null : address);
            if (!sender) {
                dRecipients.add(pair);
            } else {
                sRecipients.add(pair);
            }
        }
    }

    /**
     * Build address layout layout group.
     *
     * @param bounds the bounds
     * @param sender the sender
     * @return the layout group
     */
    protected LayoutGroup buildAddressLayout(Bounds bounds, boolean sender) {
        final float width = bounds.width;
        final float height = bounds.height;

        // The recipient layout splits dAddr1 and the sender layout splits dExtra; if the chosen
        // text is null, no layout is built.
        String address1 = null;
        if (!sender) {
            address1 = dAddr1;
        } else {
            address1 = dExtra;
        }
        if (address1 == null) return null;

        MrnAddrSeparator sep = new MrnAddrSeparator(context, address1, null);
        // A non-zero index means the separator could not be prepared; the user sees a long toast
        // and no layout is returned.
        if (0 != sep.index) {
            Toast.makeText(context, "住所分割モジュールのロードに失敗しました", Toast.LENGTH_LONG).show();
            return null;
        }

        // A failure while splitting also ends in a toast and a null layout, so the item shows no
        // address text.
        try {
            sep.separate();
        } catch (Exception ex) {
            Toast.makeText(context, "住所分割に失敗しました", Toast.LENGTH_LONG).show();
            return null;
        }

        String v1 = sep.prefectureValue();
        String v2 = sep.cityValue();
        String v3 = sep.wordValue();
        String v4 = sep.townValue();
        String v5 = sep.addrCodeValue();
        String v6 = sep.residenceValue();

        List<LayoutSettings> settings = new ArrayList<LayoutSettings>();

        float page_margin = 7.0f;
        // Caps the character size at 7/9 of the cross-line dimension: the height for horizontal
        // text, the width for vertical text. A height of 134 gives about 104.2.
        float max_width = !fontVertical ? (height * page_margin / 9) : (width * page_margin / 9);

        // Builds three candidate line splits. Candidate 0 joins the first five parts and puts the
        // residence on its own line, candidate 1 also moves the address code to its own line, and
        // candidate 2 breaks after the third part.
        for (int i = 0; i < 3; i++) {
            LayoutSettings s = new LayoutSettings();
            s.visible = fontVertical;
            s.locked = false;

            switch (i) {
                case 0:
                {
                    String s1 = v1 + v2 + v3 + v4 + v5;
                    if (!s1.isEmpty()) s.names.add(s1);
                    if (v6 != null && !v6.isEmpty()) s.names.add(v6);
                    break;
                }
                case 1:
                {
                    String s1 = v1 + v2 + v3 + v4;
                    if (!s1.isEmpty()) s.names.add(s1);
                    if (v5 != null && !v5.isEmpty()) s.names.add(v5);
                    if (v6 != null && !v6.isEmpty()) s.names.add(v6);
                    break;
                }
                case 2:
                {
                    String s1 = v1 + v2 + v3;
                    if (!s1.isEmpty()) s.names.add(s1);
                    s1 = v4 + v5;
                    if (!s1.isEmpty()) s.names.add(s1);
                    if (v6 != null && !v6.isEmpty()) s.names.add(v6);
                    break;
                }
            }

            int lineCount = s.names.size();
            // A candidate with no lines is dropped, so settings can hold fewer than three entries.
            if (0 == lineCount) continue;

            for (int j = 0; j < lineCount; j++) {
                String lineStr = s.names.get(j);
                // offsetX becomes the length in characters of the longest line; it is at least 1,
                // because only non-empty lines are added.
                if (lineStr != null && s.offsetX < lineStr.length()) s.offsetX = lineStr.length();
            }

            // offsetY is each line's share of the cross dimension, and marginX is the character
            // size that fits the longest line along the line direction. For example, 640 x 134
            // horizontal bounds with 2 lines and 20 characters give offsetY 67 and marginX 32.
            s.offsetY = !fontVertical ? height / lineCount : width / lineCount;
            s.marginX = !fontVertical ? width / s.offsetX : height / s.offsetX;
            if (s.offsetY < s.marginX) s.marginX = s.offsetY;

            float gdi_size = !fontVertical ? height : width;
            // The font is sized to 7/9 of the cross dimension, and the measured cell width,
            // converted to page units, becomes a further upper limit on marginX. This also leaves
            // fontDrawer at that size.
            float font_size = gdi_size * page_margin / 9;
            if (font_size != 0)
            {
                fontDrawer.setFontSize(font_size, 640.0f, 640.0f);
                Offset cs = fontDrawer.measureCell();
                float b = viewToPageX(cs.dx);
                if (b < s.marginX) s.marginX = b;
            }

            if (s.offsetY < s.marginX) s.marginX = s.offsetY;
            // A final clamp keeps marginX no larger than the line height and max_width.
            if (max_width < s.marginX) s.marginX = max_width;

            // marginY is the number of characters of size marginX that fit along a line; with the
            // numbers above, 640 / 32 = 20.
            s.marginY = !fontVertical ? width / s.marginX : height / s.marginX;

            settings.add(s);
        }

        int lvlCount = settings.size();
        if (lvlCount == 0) return null;

        // Walks the later candidates and replaces the current best when two conditions hold. The
        // first is that its first line is longer than its character capacity, or that the other
        // candidate's truncated character size is at least 110% of the best's (20 becomes 22, so
        // 22 or more switches). The second is that the best's reduction is greater than the
        // other's, or the other's reduction is at most 60.
        int best_lvl = 0;
        int k = 1;
        for (; k < lvlCount; k++) {
            LayoutSettings ca = settings.get(best_lvl);
            LayoutSettings cb = settings.get(k);
            boolean prefer = fontVertical;

            int ab = 0;
            int ac = 0;
            int a_count = ca.names.size();
            if (1 <= a_count) ab = ca.names.get(0).length();
            if (2 <= a_count) ac = ca.names.get(1).length();
            int a_per = calcReduction(ab, ac);

            int bb = 0;
            int bc = 0;
            int b_count = cb.names.size();
            if (1 <= b_count) bb = cb.names.get(0).length();
            if (2 <= b_count) bc = cb.names.get(1).length();
            int b_per = calcReduction(bb, bc);

            if ((ab > ca.marginY || (int) (ca.marginX * 110.0f / 100.0f) <= (int) cb.marginX)
                    && (a_per > b_per || b_per <= 60)) {
                best_lvl = k;
            }
        }

        if (best_lvl != -1) k = best_lvl;

        int idx = lvlCount <= k ? lvlCount - 1 : k;

        LayoutGroup g = new LayoutGroup();
        g.settings = settings.get(idx).copy();

        // Shrink the font until the measured cell fits the line width
        float font_size = g.settings.marginX * 10;
        float cellWidth;
        do {
            // Each pass sets the font size and measures one cell. The loop stops as soon as the
            // cell is no wider than marginX converted to view units, or when the size falls to 1.
            fontDrawer.setFontSize(font_size, 640.0f, 640.0f);
            Offset cs = fontDrawer.measureCell();
            cellWidth = cs.dx;

            if (!(pageToViewX(g.settings.marginX) < cellWidth)) break;
            font_size -= 1.0f;
        } while (1.0f < font_size);

        // Never lets the size go below 1, even when no size down to 1 fits.
        if (font_size < 1.0f) font_size = 1.0f;
        g.settings.zoom = font_size;
        // The last measured cell width, truncated to int, is stored as both dimensions of source.
        g.settings.source = new Offset((int)cellWidth, (int)cellWidth);
        return g;
    }

    /**
     * Instantiates a new Address view.
     *
     * @param context  the context
     * @param pageRect the page rect
     * @param viewRect the view rect
     * @param density  the density
     * @param tk       the tk
     */
    public AddressView(Context context, Rect pageRect, Rect viewRect, float density, boolean tk) {
        super(context, pageRect, viewRect, density, tk);
        // Same setup as the other constructor, with the extra flag passed to the superclass.
        this.enabled = true;
    }

    /**
     * Save address data.
     *
     * @param context the context
     */
    public void saveAddressData(Context context) {
        DataManager2 mgr = new DataManager2(context);
        // Starts from a new settings object, so only the fields set below and the two modes are
        // written; the postal code items store no bounds here.
        mgr.repository = new AttractSettings();

        int itemCount = items.size();
        for (int i = 0; i < itemCount; i++) {
            RubyTextRenderer item = (RubyTextRenderer)items.get(i);
            if (item != null) {
                int item_id = item.getLayer() - 10000;

                // Each part has its own four fields (address in offset/thumb X-Y, name in
                // scale/thumb W-H, sender address in margin/cell X-Y, sender name in padding/cell
                // W-H). updateItems reads the same fields back, so the two mappings must stay in
                // step.
                if (item_id == AddressPart.addr.ordinal()) {
                    mgr.repository.setOffsetX(item.getPosX());
                    mgr.repository.setOffsetY(item.getPosY());
                    mgr.repository.setThumbX(item.getItemWidth());
                    mgr.repository.setThumbY(item.getItemHeight());
                } else if (item_id == AddressPart.name.ordinal()) {
                    mgr.repository.setScaleX(item.getPosX());
                    mgr.repository.setScaleY(item.getPosY());
                    mgr.repository.setThumbW(item.getItemWidth());
                    mgr.repository.setThumbH(item.getItemHeight());
                } else if (item_id == AddressPart.saddr.ordinal()) {
                    mgr.repository.setMarginX(item.getPosX());
                    mgr.repository.setMarginY(item.getPosY());
                    mgr.repository.setCellX(item.getItemWidth());
                    mgr.repository.setCellY(item.getItemHeight());
                } else if (item_id == AddressPart.sname.ordinal()) {
                    mgr.repository.setPaddingX(item.getPosX());
                    mgr.repository.setPaddingY(item.getPosY());
                    mgr.repository.setCellW(item.getItemWidth());
                    mgr.repository.setCellH(item.getItemHeight());
                }
            }
        }

        // The two selection modes are stored with the bounds; updateItems restores them on every
        // call.
        mgr.repository.setModeA(this.selectedIndex);
        mgr.repository.setModeB(this.selectedIndex2);

        mgr.save();
    }

    /**
     * Builds the postal code cell layout.
     *
     * @param bounds the bounds
     * @param sender the sender
     * @return the layout group
     */
    protected LayoutGroup buildNameLayout(Bounds bounds, boolean sender) {
        // The recipient cells require zip text, and the sender cells require the sender zip text.
        // When that text is missing, no layout is built and null is returned.
        boolean text_exists = !sender ? hasSecondaryText() : hasPrimaryText();
        if (text_exists) {
            // Recipient cells are 80 high, the first three 60 wide and the last four 56 wide.
            // Sender cells are all 40 wide and 60 high.
            final int cell_height = !sender ? 80 : 60;
            final int sub_cell_width = !sender ? 56 : 40;
            final int cell_width = !sender ? 60 : 40;
            float gap = 10.0f;
            // The starting font size is a tenth of the cell width, scaled by 0.75 for the
            // recipient (4.5) and 0.90 for the sender (3.6). It is fitted against the narrower sub
            // cell.
            float base_size = cell_width / 10.0f * (!sender ? 0.75f : 0.90f);
            float fitted = fitFontSizeRange(ocrDrawer, sub_cell_width, cell_height, 1, base_size);
            // On views wider than 1000 pixels the fitted size grows in proportion; a width of 1500
            // multiplies it by 1.5.
            float font_size = viewRect.width() > 1000 ? fitted * (viewRect.width() / 1000.0f) : fitted;

            LayoutGroup g = new LayoutGroup();
            g.title = new TextBlock();
            g.title.bold = sender;
            g.title.text = !sender ? dZip : sZip;
            g.title.size = font_size;
            int left = bounds.left;
            int top = bounds.top;
            if (!sender) gap = 5.0f;
            int item_count = 7;
            int head_margin = !sender ? 3 : 0;
            int cell_padding = !sender ? 5 : 0;
            int sub_padding = !sender ? 2 : 0;
            // Three leading cells, then four narrower cells after a gap
            for (int i = 0; i < item_count; i++) {
                Bounds b = new Bounds();
                if (i == 3) {
                    // Before the fourth cell the cursor jumps by the padding plus the gap. For the
                    // recipient, with the run starting at L, the cells begin at L+5, L+75, L+145,
                    // then L+222 and L+289. The cursor always advances by cell_width, even for the
                    // narrower sub cells. For the sender the cells abut at L, L+40 and L+80, then
                    // L+130, L+170, L+210 and L+250.
                    left = (int) (left + (cell_padding + gap));
                }
                b.left = (i < 3 ? cell_padding : sub_padding) + left;
                b.top = top + cell_padding;
                b.width = i < 3 ? cell_width : sub_cell_width;
                b.height = cell_height;
                g.title.lines.add(b);
                int next = left + cell_width;
                if (!sender) {
                    left = next + (i < 3 ? cell_padding * 2 : sub_padding * 2 + head_margin);
                } else {
                    left = next + cell_padding;
                }
            }
            return g;
        }
        return null;
    }

    /**
     * Update items.
     *
     * @param name_req    whether to update the item positions and sizes
     * @param address_req whether to rebuild the item layouts
     */
    public void updateItems(boolean name_req, boolean address_req) {
        // Does nothing until both rectangles have a non-empty size.
        if (pageRect.isEmpty() || viewRect.isEmpty()) return;

        ObjectStore mstore = new ObjectStore(getContext());
        mstore.setDataType(ObjectStore.DataType.zipData);
        // If the zip data cannot be loaded, the settings are not loaded either, and no saved
        // positions are applied on this pass.
        boolean loadFailed = !mstore.load();

        DataManager2 mgr = new DataManager2(getContext());
        mgr.repository = new AttractSettings();
        if (!loadFailed) {
            mgr.load();
        }

        // The in-memory modes are replaced by the stored ones on every call.
        this.selectedIndex = mgr.repository.getModeA();
        this.selectedIndex2 = mgr.repository.getModeB();

        for (int pid = 0; pid < 6; pid++) {
            RubyTextRenderer item = (RubyTextRenderer)items.get(pid);
            if (item != null) {
                int item_id = item.getLayer() - 10000;
                if (item_id == AddressPart.zip.ordinal()) {
                    Bounds ib;
                    // The postal code box comes from fixed page bounds chosen by enabled and text
                    // direction.
                    if (!enabled) {
                        if (! fontVertical) {
                            ib = new Bounds(435, 115, 486, 91);
                        } else {
                            ib = new Bounds(435, 118, 483, 88);
                        }
                    } else {
                        if (! fontVertical) {
                            ib = new Bounds(438, 115, 486, 91);
                        } else {
                            ib = new Bounds(437, 118, 483, 88);
                        }
                    }

                    // Net effect when flipped: with enabled, the box moves up 10 and its left edge
                    // is unchanged; otherwise it moves left 10 and up 20.
                    if (flipped) {
                        if (enabled) {
                            ib.left -= 10;
                            ib.top -= 20;
                            ib.left += 10;
                            ib.top += 10;
                        } else {
                            ib.left -= 10;
                            ib.top -= 10;
                            ib.top -= 20;
                            ib.top += 10;
                        }
                    }

                    if (mstore.bounds != null) {
                        // The stored bounds' top-left becomes the anchor, and the item position is
                        // the fixed bounds plus this anchor.
                        item.setAnchor((int)(mstore.bounds.getLeft()), (int)(mstore.bounds.getTop()));
                    }

                    if (name_req) {
                        item.setPosition(ib.left + item.getAnchor().x, ib.top + item.getAnchor().y);
                        item.setItemSize(ib.width, ib.height);
                    }

                    if (address_req) {
                        item.textBlock = buildNameLayout(ib, false);
                        // The postal code digits are drawn with the OCR font; the layout is null
                        // when there is no zip text, and then no renderer is attached.
                        if (item.textBlock != null) item.textBlock.title.renderer = new MrnDrawString(ocrDrawer);
                        // Postal code cells are always horizontal, whatever the text direction.
                        item.vertical = false;
                    }
                } else if (item_id == AddressPart.addr.ordinal()) {
                    Bounds ib;
                    if (fontVertical) {
                        // Default bounds for the recipient address, swapped between a tall column
                        // for vertical text and a wide band for horizontal text.
                        ib = new Bounds(736, 256, 187, 952);
                    } else {
                        ib = new Bounds(275, 512, 640, 134);
                    }

                    if (mgr.repository != null)
                    {
                        // Each saved value overrides its default on its own; a stored 0 counts as
                        // unset, so a saved coordinate of exactly 0 falls back to the default.
                        if (mgr.repository.getOffsetX() != 0.0f) ib.left = (int)mgr.repository.getOffsetX();
                        if (mgr.repository.getOffsetY() != 0.0f) ib.top = (int)mgr.repository.getOffsetY();
                        if (mgr.repository.getThumbX() != 0.0f) ib.width = (int)mgr.repository.getThumbX();
                        if (mgr.repository.getThumbY() != 0.0f) ib.height = (int)mgr.repository.getThumbY();
                    }

                    if (name_req) {
                        item.setPositionPoint(ib.toPoint());
                        item.setItemSize(ib.width, ib.height);
                    }

                    if (address_req) {
                        // The layout can be null when the address is missing or splitting fails.
                        item.textBlock = buildAddressLayout(ib, false);
                        item.vertical = fontVertical;
                    }
                } else if (item_id == AddressPart.name.ordinal()) {
                    Bounds ib;
                    if (fontVertical) {
                        ib = new Bounds(362, 293, 353, 912);
                    } else {
                        ib = new Bounds(316, 654, 599, 201);
                    }

                    if (mgr.repository != null)
                    {
                        if (mgr.repository.getScaleX() != 0.0f) ib.left = (int)mgr.repository.getScaleX();
                        if (mgr.repository.getScaleY() != 0.0f) ib.top = (int)mgr.repository.getScaleY();
                        if (mgr.repository.getThumbW() != 0.0f) ib.width = (int)mgr.repository.getThumbW();
                        if (mgr.repository.getThumbH() != 0.0f) ib.height = (int)mgr.repository.getThumbH();
                    }

                    if (name_req) {
                        item.setPositionPoint(ib.toPoint());
                        item.setItemSize(ib.width, ib.height);
                    }

                    if (address_req) {
                        // After the name layout is built, the entry picked by getDIndex (if it is
                        // not -1) gets its layer set to the stored mode, which applies the saved
                        // selection.
                        LayoutGroup cb = createLayout(ib, false);
                        int target_index = getDIndex(false);
                        if (target_index != -1) {
                            cb.items.get(target_index).layer = selectedIndex;
                        }
                        item.textBlock = cb;
                        item.vertical = fontVertical;
                    }
                } else if (item_id == AddressPart.szip.ordinal()) {
                    Bounds ib;
                    // The sender postal code bounds are the same for both text directions; only
                    // enabled changes them.
                    if (!enabled) {
                        if (! fontVertical) {
                            ib = new Bounds(58, 1385, 290, 63);
                        } else {
                            ib = new Bounds(58, 1385, 290, 63);
                        }
                    } else {
                        if (! fontVertical) {
                            ib = new Bounds(55, 1223, 291, 68);
                        } else {
                            ib = new Bounds(55, 1223, 291, 68);
                        }
                    }

                    // Net effect when flipped: with enabled, the box moves down 10; otherwise it
                    // moves left 10 and keeps its top.
                    if (flipped) {
                        if (enabled) {
                            ib.left -= 10;
                            ib.left += 10;
                            ib.top += 10;
                        } else {
                            ib.left += 10;
                            ib.top -= 5;
                            ib.left -= 20;
                            ib.top -= 15;
                            ib.top += 20;
                        }
                    }

                    if (mstore.bounds != null) {
                        // Unlike the recipient box, this anchor comes from the stored bounds'
                        // bottom-right.
                        item.setAnchor((int)(mstore.bounds.getRight()), (int)(mstore.bounds.getBottom()));
                    }

                    if (name_req) {
                        item.setPosition(ib.left + item.getAnchor().x, ib.top + item.getAnchor().y);
                        item.setItemSize(ib.width, ib.height);
                    }

                    if (address_req) {
                        item.textBlock = buildNameLayout(ib, true);
                        if (item.textBlock != null) item.textBlock.title.renderer = new MrnDrawString(ocrDrawer);
                        item.vertical = false;
                    }
                } else if (item_id == AddressPart.saddr.ordinal()) {
                    Bounds ib;
                    if (fontVertical) {
                        // Default sender address bounds per text direction; the saved margin and
                        // cell fields override them below.
                        ib = new Bounds(217, 621, 85, 590);
                    } else {
                        ib = new Bounds(428, 1004, 487, 88);
                    }

                    if (mgr.repository != null)
                    {
                        if (mgr.repository.getMarginX() != 0.0f) ib.left = (int)mgr.repository.getMarginX();
                        if (mgr.repository.getMarginY() != 0.0f) ib.top = (int)mgr.repository.getMarginY();
                        if (mgr.repository.getCellX() != 0.0f) ib.width = (int)mgr.repository.getCellX();
                        if (mgr.repository.getCellY() != 0.0f) ib.height = (int)mgr.repository.getCellY();
                    }

                    if (name_req) {
                        item.setPositionPoint(ib.toPoint());
                        item.setItemSize(ib.width, ib.height);
                    }

                    if (address_req) {
                        item.textBlock = buildAddressLayout(ib, true);
                        item.vertical = fontVertical;
                    }
                } else if (item_id == AddressPart.sname.ordinal()) {
                    Bounds ib;
                    if (fontVertical) {
                        // Default sender name bounds per text direction; the saved padding and
                        // cell W-H fields override them below.
                        ib = new Bounds(58, 660, 151, 548);
                    } else {
                        ib = new Bounds(489, 1102, 426, 122);
                    }

                    if (mgr.repository != null)
                    {
                        if (mgr.repository.getPaddingX() != 0.0f) ib.left = (int)mgr.repository.getPaddingX();
                        if (mgr.repository.getPaddingY() != 0.0f) ib.top = (int)mgr.repository.getPaddingY();
                        if (mgr.repository.getCellW() != 0.0f) ib.width = (int)mgr.repository.getCellW();
                        if (mgr.repository.getCellH() != 0.0f) ib.height = (int)mgr.repository.getCellH();
                    }

                    if (name_req) {
                        item.setPositionPoint(ib.toPoint());
                        item.setItemSize(ib.width, ib.height);
                    }

                    if (address_req) {
                        LayoutGroup cb = createLayout(ib, true);
                        int target_index = getDIndex(true);
                        if (target_index != -1) {
                            // The sender name uses the second stored mode, selectedIndex2.
                            cb.items.get(target_index).layer = selectedIndex2;
                        }
                        item.textBlock = cb;
                        item.vertical = fontVertical;
                    }
                }
            }
        }
    }

    /**
     * Loads the background image.
     *
     * @param name the name
     */
    public void setMapText(String name) {
        // The old background's resources are released before the replacement is created. The image
        // is sized to the view rect and placed on layer 1001.
        backgroundName = name;
        if (background != null) {
            background.releaseResources();
            background = null;
        }
        background = new DisplayItem(pageRect, viewRect);
        background.setKind(3);
        background.loadImage(getContext(), name,
                this.viewRect.left, this.viewRect.top, this.viewRect.width(), this.viewRect.height());
        background.setLayer(1001);
    }

    @Override
    public void setDensity(float density, Rect pageRect) {
        // Acts only while an item is selected. Its new bounds come from the scaled page rect, and
        // its layout is rebuilt at that size.
        if (selectedItem != null) {
            Rect iRect = scaleRect(pageRect);
            Bounds ib = new Bounds(iRect.left, iRect.top, iRect.width(), iRect.height());
            RubyTextRenderer selectedRenderer = (RubyTextRenderer) selectedItem;

            int item_id = selectedRenderer.getLayer() - 10000;
            // Only the address and name parts are rebuilt here; postal code items keep their
            // bounds. Unlike updateItems, no saved overrides are applied and vertical is left
            // unchanged.
            if (item_id == AddressPart.addr.ordinal()) {
                selectedRenderer.setPositionPoint(ib.toPoint());
                selectedRenderer.setItemSize(ib.width, ib.height);
                selectedRenderer.textBlock = buildAddressLayout(ib, false);
            } else if (item_id == AddressPart.name.ordinal()) {
                selectedRenderer.setPositionPoint(ib.toPoint());
                selectedRenderer.setItemSize(ib.width, ib.height);
                LayoutGroup cb = createLayout(ib, false);
                int target_index = getDIndex(false);
                if (target_index != -1) {
                    cb.items.get(target_index).layer = selectedIndex;
                }
                selectedRenderer.textBlock = cb;
            } else if (item_id == AddressPart.saddr.ordinal()) {
                selectedRenderer.setPositionPoint(ib.toPoint());
                selectedRenderer.setItemSize(ib.width, ib.height);
                selectedRenderer.textBlock = buildAddressLayout(ib, true);
            } else if (item_id == AddressPart.sname.ordinal()) {
                selectedRenderer.setPositionPoint(ib.toPoint());
                selectedRenderer.setItemSize(ib.width, ib.height);
                LayoutGroup cb = createLayout(ib, true);
                int target_index = getDIndex(true);
                if (target_index != -1) {
                    cb.items.get(target_index).layer = selectedIndex2;
                }
                selectedRenderer.textBlock = cb;
            }
        }
    }

    @Override
    protected void onItemAction(int aIdx, int aState, DisplayItem item)
    {
        // Every item action first writes the current item bounds and modes to storage, then passes
        // the action to the superclass.
        saveAddressData(getContext());
        super.onItemAction(aIdx, aState, item);
    }
}
