/*
 * Lays out the recipient or sender name block of an address page: company, departments, title,
 * personal name with joint names, and an honorific. createLayout runs buildItems, calcSpaces and
 * placeItems in that order. The first snapshots the side's strings into the current* fields and
 * records item indexes, the second sizes the rows across the lines, and the third shares out each
 * line's length, fits fonts through fitItem and sets positions. These steps hand results over in
 * shared fields, so the has* helpers answer for the side built last, and a sender pass reads
 * lastSpan from the latest recipient pass. Tapping a name item opens a joint-name layout dialog.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.widget.Toast;

import java.util.ArrayList;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.collection.Bounds;
import jp.co.norlarel.collection.Offset;
import jp.co.norlarel.gdi.font.MrnDrawString;
import jp.co.norlarel.mamedroid.fudemameapp.bunmen.view.PageEditView;
import jp.co.norlarel.mamedroid.fudemameapp.draw.DisplayItem;
import jp.co.norlarel.mamedroid.fudemameapp.util.EditorUtils;
import jp.co.norlarel.mamedroid.fudemameapp.common.layout.LayoutGroup;
import jp.co.norlarel.mamedroid.fudemameapp.common.layout.LayoutItem;
import jp.co.norlarel.mamedroid.fudemameapp.common.layout.StringPair;
import jp.co.norlarel.mamedroid.fudemameapp.storage.AttractSettings;
import jp.co.norlarel.mamedroid.fudemameapp.storage.DataManager2;

/**
 * Serves as its own click and cancel listener for the joint-name layout dialog, and tells its
 * events apart from other dialogs by comparing them with the dialog field.
 */
public class EnvelopeLayoutView extends PageEditView implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    protected Context context;

    /**
     * The constants acted on here are the name, company, department, second department and title
     * of each side, plus the joint-name constants that fitItem groups with the names. Any other
     * constant reaches only default branches, where getFieldText returns null and setFieldIndex
     * does nothing.
     */
    protected enum FieldType {
        DT_DZIPC,		//送り先郵便番号
        DT_DADR1,		//送り先住所上段
        DT_DADR2,		//送り先住所下段
        DT_DCORP,		//送り先会社名
        DT_DBSHO,		//送り先部署名
        DT_DYAKU,		//送り先役職名
        DT_DNAME,		//送り先氏名
        DT_DKEIS,		//送り先敬称
        DT_DRNM1,		//送り先複数の連名(1)
        DT_DRNM2,		//送り先複数の連名(2)
        DT_DRNM3,		//送り先複数の連名(3)
        DT_DRKS1,		//送り先複数の連名敬称(1)
        DT_DRKS2,		//送り先複数の連名敬称(2)
        DT_DRKS3,		//送り先複数の連名敬称(3)
        DT_SZIPC,		//差出人郵便番号
        DT_SADR1,		//差出人住所上段
        DT_SADR2,		//差出人住所下段
        DT_SCORP,		//差出人会社名
        DT_SBSHO,		//差出人部署名
        DT_SYAKU,		//差出人役職名
        DT_SNAME,		//差出人氏名
        DT_SRNM1,		//差出人複数の連名(1)
        DT_SRNM2,		//差出人複数の連名(2)
        DT_SRNM3,		//差出人複数の連名(3)
        DT_STELN,		//差出人電話番号
        DT_SFAXN,		//差出人FAX番号
        DT_DRNM4,		//送り先複数の連名(4)
        DT_DRNM5,		//送り先複数の連名(5)
        DT_DRKS4,		//送り先複数の連名敬称(4)
        DT_DRKS5,		//送り先複数の連名敬称(5)
        DT_SRNM4,		//差出人複数の連名(4)
        DT_SRNM5,		//差出人複数の連名(5)
        DT_SEMAL,		//差出人Eメール
        DT_EXTR1,
        DT_EXTR2,
        DT_EXTR3,
        DT_EXTR4,
        DT_EXTR5,
        DT_SEXD1,
        DT_SEXD2,
        DT_SEXD3,
        DT_SEXD4,
        DT_SEXD5,
        DT_DTELN,
        DT_DFAXN,
        DT_DEMAL,
        DT_SNMEX,
        DT_SMOVA,		//差出人携帯電話番号
        DT_DMOVA,
        DT_SWURL,		//差出人ホームページURL
        DT_DWURL,		//送り先ホームページURL
        DT_DBSH2,		//送り先部署名2
        DT_SBSH2,		//差出人部署名2
        DT_DFURI,		//送り先フリガナ
        DT_SFURI,		//差出人フリガナ
        DT_CSTMC,
        DT_NUM
    }
    /**
     * Rendered items carry layer numbers of 10000 plus these ordinals. applyFont skips 10000 and
     * 10003 (zip, szip), and onItemTapped reacts to 10001 and 10004 (name, sname).
     */
    public enum AddressPart {
        zip,	//送り先郵便番号
        name,	//送り先名前
        addr,	//送り先住所
        szip,	//差出人郵便番号
        sname,	//差出人名前
        saddr	//差出人住所
    }

    public boolean changed;
// 送り先情報 =============================
    public String dZip = null;              // 郵便番号
    public String dAddr1 = null;            // 住所1
    public String dName = null;             // 氏名
    public String dKeis = null;             // 敬称
    /**
     * Each pair holds a joint name in first and its honorific in second. buildItems copies the
     * pairs into the name item's labels, and removes entry 0 when that entry was promoted to the
     * name.
     */
    public ArrayList<StringPair> dRecipients = new ArrayList<>();   //連名
    public String dCorp = null;             // 会社名
    public String dYaku = null;             // 役職
    public String dBusho = null;            // 部署
    public String dBusho2 = null;           // 部署2
    public String dSpare = null;
    public String dExtra = null;

// 差出人情報 =============================
    public String sZip = null;              // 郵便番号
    public String sName = null;             // 氏名
    /**
     * On the sender side only first is used for sizing; hasAddress and getKeisLength check
     * honorifics in the recipient list alone.
     */
    public ArrayList<StringPair> sRecipients = new ArrayList<>();   //連名
    public String sCorp = null;             // 会社名
    public String sYaku = null;             // 役職
    public String sBusho = null;            // 部署
    public String sBusho2 = null;           // 部署2

    //コンストラクタ ==========================
    public EnvelopeLayoutView(Context context, Rect margin, Rect displayRect, float pixelDenominator)
    {
        super(context, margin, displayRect, pixelDenominator);
        this.context = context;
    }

    public EnvelopeLayoutView(Context context, Rect margin, Rect displayRect, float pixelDenominator, boolean flag)
    {
        super(context, margin, displayRect, pixelDenominator, flag);
        this.context = context;
    }

    //氏名と連名を空白で区切り、前後それぞれの最大文字数を求めてその合計を返す
    protected int measureNameLength(boolean isSnd) {
        // hasSpace is reset here and set again by a space in the name or in any joint name;
        // fitItem and placeItems read it right after this call to add one character for the gap.
        hasSpace = false;
        String name = (!isSnd) ? dName : sName;
        int allCount;
        int firstLen;
        if (name != null && !name.isEmpty()) {
            int len = name.length();
            boolean spaced = false;
            allCount = 0;
            int trushed = 0;
            for (int nCnt = 0; nCnt < len; nCnt++) {
                char ch = name.charAt(nCnt);
                // Both the ASCII space and the ideographic space U+3000 split the name.
                if (ch != ' ' && ch != '\u3000') {
                    if (spaced) {
                        trushed++;
                    } else {
                        allCount++;
                    }
                } else {
                    // The first space is not counted, but each further space lands in trushed
                    // along with the characters after it, so "A B C" gives 1 before and 3 after.
                    if (hasSpace) {
                        trushed++;
                    }
                    hasSpace = true;
                    spaced = true;
                }
            }
            // Without a space the whole count stays in allCount and the before part is zero.
            if (!spaced) {
                firstLen = 0;
            } else {
                firstLen = allCount;
                allCount = trushed;
            }
        } else {
            firstLen = 0;
            allCount = 0;
        }

        ArrayList<StringPair> names = (!isSnd) ? dRecipients : sRecipients;
        int complLen;
        int compLen2;
        if (names != null) {
            int cnt = names.size();
            complLen = 0;
            compLen2 = 0;
            // For joint names, compLen2 keeps the longest run that ends at a space and complLen
            // the longest final run. A joint name without a space counts wholly as a final run,
            // and null or empty entries count as zero.
            for (int nCnt = 0; nCnt < cnt; nCnt++) {
                StringPair name2 = names.get(nCnt);
                int count;
                if (name2 != null && name2.first != null && !name2.first.isEmpty()) {
                    int len = name2.first.length();
                    count = 0;
                    for (int nCnt2 = 0; nCnt2 < len; nCnt2++) {
                        char ch = name2.first.charAt(nCnt2);
                        if (ch != ' ' && ch != '\u3000') {
                            count++;
                        } else {
                            if (compLen2 < count) {
                                compLen2 = count;
                            }
                            hasSpace = true;
                            count = 0;
                        }
                    }
                } else {
                    count = 0;
                }
                if (complLen < count) {
                    complLen = count;
                }
            }
        } else {
            complLen = 0;
            compLen2 = 0;
        }
        // Name and joint names are combined part by part, so each part's width follows whichever
        // line is longest in that part.
        if (firstLen < compLen2) {
            firstLen = compLen2;
        }
        if (allCount < complLen) {
            allCount = complLen;
        }
        nameLength = allCount;
        addrLength = firstLen;
        return allCount + firstLen;
    }

    //連名の数
    protected int getCount(boolean isSnd) {
        if (!isSnd) {
            return dRecipients.size();
        } else {
            return sRecipients.size();
        }
    }

    //部署２はある？
    protected boolean hasBusho2() {
        return (currentBusho2 != null && !currentBusho2.isEmpty());
    }

    //敬称と連名の敬称のうち最長の文字数
    protected int getKeisLength() {
        // Returns the longest honorific in characters, taken from dKeis when hasKeis holds and
        // from each recipient joint-name pair with a non-empty second; it is 0 when there is none.
        // hasKeis reads currentDName, so the result depends on the side buildItems built last.
        int len = 0;
        len = (hasKeis())? dKeis.length() : 0;
        int cnt = dRecipients.size();
        for (int nCnt = 0; nCnt < cnt; nCnt++) {
            StringPair pair = dRecipients.get(nCnt);
            if (pair == null ||  pair.second == null || pair.second.length() == 0) {
                continue;
            }
            if (len < pair.second.length()) {
                len = pair.second.length();
            }
        }

        return len;
    }

    //連名ある？
    protected boolean hasRecipients(boolean isSnd) {
        if (!isSnd) {
            return (dRecipients.size() != 0);
        } else	{
            return (sRecipients.size() != 0);
        }
    }

    //送り先の連名に敬称があるか？
    protected boolean hasAddress(boolean isSender) {
        if (!isSender) {
            int cnt = dRecipients.size();
            for (int nCnt = 0; nCnt < cnt; nCnt++) {
                StringPair pair = dRecipients.get(nCnt);
                if (pair != null && pair.second != null && !pair.second.isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    //敬称ある？
    protected boolean hasKeis() {
        if (hasDName()) {
            if (dKeis != null && !dKeis.isEmpty()) {
                return true;
            }
        }
        if (!hasDName()) {
            if (hasRecipientList()) {
                return hasAddress(false);
            }
        }
        return (dKeis != null && !dKeis.isEmpty());
    }

    //送り先氏名ある？
    protected boolean hasDName() {
        return (currentDName != null && !currentDName.isEmpty());
    }

    //複数名ある？
    protected boolean hasRecipientList() {
        return (dRecipients.size() != 0);
    }

    //役職ある？
    protected boolean hasYaku() {
        return (currentYaku != null && !currentYaku.isEmpty());
    }

    /**
     * Shared drawer for every text item except the zip codes. Measuring and fitting keep changing
     * its size, so after any of those calls it holds whatever size was measured last.
     */
    protected MrnDrawString fontDrawer = null;
    public boolean fontVertical = true;
    public boolean enabled = true;

    /**
     * Separate drawer opened by initOcrFont with font id 99; it is kept horizontal and applyFont
     * does not touch it.
     */
    protected MrnDrawString ocrDrawer = null;

    protected int minInt(int a, int b) {
        return (Math.min(a, b));
    }

    protected float maxFloat(float a, float b) {
        return (Math.max(a, b));
    }

    protected int maxInt(int a, int b) {
        return (Math.max(a, b));
    }

    protected float minFloat(float a, float b) {
        return (Math.min(a, b));
    }

    /**
     * Character counts from the latest measureNameLength call: nameLength is the part after the
     * space and addrLength the part before it. placeItems later copies them into the name item's
     * gravity and align.
     */
    protected int nameLength = 0;
    protected int addrLength = 0;
    protected boolean hasSpace = false;

    protected static class TextSize {
        public float width = 0;
        public float height = 0;
    }

    //以下共通部品類 ======================================
    protected TextSize measureText(String str) {
        TextSize size;
        if (str != null && !str.isEmpty()) {
            size = new TextSize();
            size.height = (fontVertical)? pageToViewY(10.0f) : pageToViewX(10.0f);
            int len = str.length();
            for (int nCnt = 0; nCnt < len; nCnt++) {
                Offset m = fontDrawer.getGlyphSize(str.charAt(nCnt));
                int plus = (int)(((fontVertical)? m.dy : m.dx) + size.height);
                size.width += (float)plus;
            }
        } else {
            size = null;
        }
        return size;
    }

    /**
     * Pushes the value slightly away from zero, down by 1e-8 when it is negative and up by 1e-9
     * otherwise. fitItem applies it to the per-character limit before using that limit as the
     * size.
     */
    protected float canScale(float sz) {
        return (sz + ((sz < 0.0f)? -1e-08f : 1e-09f));
    }

    /**
     * Finds a font size whose cell width, converted to page units, fits fontWidth, stepping by 1
     * from factor. If the starting size fits, it grows until a step overflows and returns the last
     * size that fitted; if not, it shrinks until one fits. With cells of 25, 28 and 31 for sizes
     * 10, 11 and 12 and a width of 30, a start of 10 returns 11; with cells of 35, 32 and 29 for
     * sizes 10, 9 and 8, it returns 8. A zero or negative cell returns the current size, and
     * dropping below 1 returns 1.
     */
    protected float fitFontSize(float factor, float fontWidth) {
        boolean scaled = false;
        boolean scaleUp = false;

        while (!(factor < 1.0f)) {
            fontDrawer.setFontSize(factor, 640.0f, 640.0f);
            Offset gm12 = fontDrawer.measureCell();
            int cellWidth = gm12.dx;
            if (cellWidth <= 0.0f || gm12.dy <= 0.0f) {
                return factor;
            }
            // Both sides are truncated to int before the comparison, so a cell only a fraction
            // wider than the width, such as 30.5 against 30.9, still counts as fitting.
            if ((int) fontWidth < (int) viewToPageX((float) cellWidth)) {
                if (!scaleUp) {
                    factor = factor - 1.0f;
                    scaled = true;
                    continue;
                }
                factor = factor - 1.0f;
            } else if (!scaled) {
                factor = factor + 1.0f;
                scaleUp = true;
                continue;
            }
            return factor;
        }
        return 1.0f;
    }


    /**
     * An item's posY serves as that item's font-size cap: buildItems seeds it, calcSpaces derives
     * some caps from others, and fitItem and placeItems read it. An index of -1, a missing item
     * list or an index past the end reads as 0, which callers treat as no cap.
     */
    protected float getFieldValue(LayoutGroup group, int idx) {
        float f = 0.0f;

        if (idx == -1 || group.items == null || idx >= group.items.size() ) {
            return f;
        }
        return (float)group.items.get(idx).posY;
    }

    /**
     * Does nothing for -1, a missing list or an out-of-range index, so calls for absent parts
     * change nothing.
     */
    protected void setFieldValue(LayoutGroup group, int idx, float value) {
        if (idx == -1 || group.items == null || idx >= group.items.size()) {
            return;
        }
        group.items.get(idx).posY = value;
    }

    /**
     * Returns the widest honorific in page units for item idx at its fitted size posX. It measures
     * the text that applyKeis stored in fontName and the second of each label, so it must run
     * after fitItem for that item. It returns 0 for an index of -1 or a size below 1, and it
     * resizes fontDrawer as a side effect.
     */
    protected float getMaxWidth(LayoutGroup group, int idx) {
        float f = 0.0f;
        if (idx != -1 && group.items.get(idx).posX >= 1.0f) {
            fontDrawer.setFontSize(group.items.get(idx).posX, 640.0f, 640.0f);
            TextSize size = measureText(group.items.get(idx).fontName);
            if (size != null) {
                f = size.width;
            }
            if (group.items.get(idx).labels != null && group.items.get(idx).labels.size() != 0) {
                int cnt = group.items.get(idx).labels.size();
                for (int nCnt = 0; nCnt < cnt; nCnt++) {
                    String text2 = group.items.get(idx).labels.get(nCnt).second;
                    if (text2 != null && !text2.isEmpty()) {
                        float width = measureText(text2).width;
                        if (f < width) {
                            f = width;
                        }
                    }
                }
            }
            // The width was summed along the text direction, so it is converted on Y when the text
            // is vertical and on X otherwise.
            f = (fontVertical) ? viewToPageY(f) : viewToPageX(f);
        }
        return f;
    }

    /**
     * Requires fontDrawer to exist. Items that were already fitted keep the sizes measured in the
     * old direction until the layout is built again.
     */
    public void setFontDirection(boolean vertical) {
        fontVertical = vertical;
        fontDrawer.setVertical(fontVertical);
    }

    /**
     * Joint-name layout choices: selectedIndex for the recipient panel and selectedIndex2 for the
     * sender panel. savePreferences stores them as mode A and mode B.
     */
    protected int selectedIndex = 1;
    protected int selectedIndex2 = 1;
    /**
     * Holds the choice in force when the dialog opened; cancelling or pressing the negative button
     * puts it back into the panel's index.
     */
    private int defaultChoice = 1;

    /**
     * True while the open dialog serves the sender name (layer 10004).
     */
    protected boolean isSecondPanel = false;
    private AlertDialog dialog = null;
    protected boolean dialogShowing = false;

    public String fontNameA = null;
    public String fontNameB = null;
    public String fontNameC = null;
    public String ocrFontName = null;

    /**
     * Switches fontDrawer to font 0, 1 or 2 and pushes it to every rendered item except the two
     * zip codes, using the same size, colour and style setup as initFont. An index outside 0 to 2
     * opens nothing, yet still runs the setup and the push with whatever font was already open. If
     * opening the font or setting its size fails, a toast is shown and the items are left
     * untouched.
     */
    public void applyFont(int fontIndex) {
        if (fontDrawer == null) {
            return;
        }
        fontDrawer.setFontId(fontIndex);
        boolean failed = false;
        switch (fontIndex) {
            case 0:
                failed = !fontDrawer.openFont(fontNameA);
                if( failed )
                {
                    Toast.makeText(context, "フォントの初期化に失敗しました", Toast.LENGTH_LONG).show();
                    failed = true;
                }
                break;
            case 1:
                failed = !fontDrawer.openFont(fontNameB);
                if( failed ) {
                    Toast.makeText(context, "フォントの初期化に失敗しました", Toast.LENGTH_LONG).show();
                    failed = true;
                }
                break;
            case 2:
                failed = !fontDrawer.openFont(fontNameC);
                if( failed ) {
                    Toast.makeText(context, "フォントの初期化に失敗しました", Toast.LENGTH_LONG).show();
                    failed = true;
                }
                break;
        }
        if( !failed ) {
            fontDrawer.setTextSize(12);
            if( !fontDrawer.setFontSize( 12, 640, 640 ) ) {
                Toast.makeText(context, "フォントサイズの設定に失敗しました", Toast.LENGTH_LONG).show();
                return;
            }
            fontDrawer.setColor(Color.rgb( 0, 0, 0 ));
            fontDrawer.setBackColor(0);
            fontDrawer.applyColor();
            fontDrawer.setBoldOutline( false );
            fontDrawer.setItalicOutline( false );
            fontDrawer.applyOutlineStyle( );

            fontDrawer.setHoriValid(true);
            fontDrawer.setVertical(fontVertical);

            //郵便番号以外の部品にフォントを反映する
            int cnt = items.size();
            for (int nCnt = 0; nCnt < cnt; nCnt++) {
                // Every non-null entry is cast to RubyTextRenderer, so the item list is expected
                // to hold only that type or nulls.
                RubyTextRenderer layout1 = (RubyTextRenderer)items.get(nCnt);
                if (layout1 == null) {
                    continue;
                }
                // Layer minus 10000 gives the AddressPart ordinal, which lets the zip codes keep
                // their own font.
                int nLayer = layout1.getLayer() - 10000;
                if ( (nLayer == AddressPart.zip.ordinal() || nLayer == AddressPart.szip.ordinal())) {
                    continue;
                }
                layout1.setFont(fontDrawer);
            }
        }
    }

    /**
     * Reads mode A into selectedIndex and mode B into selectedIndex2 from a newly loaded settings
     * store.
     */
    protected void loadPreferences() {
        DataManager2 mDataManager =new DataManager2( context );
        mDataManager.repository = new AttractSettings();
        mDataManager.load();
        selectedIndex = mDataManager.repository.getModeA();
        selectedIndex2 = mDataManager.repository.getModeB();
    }

    /**
     * Sets up the separate drawer at size 12, with 160 as the other two size arguments, and keeps
     * it horizontal. If opening the font or setting its size fails, a toast is shown and the rest
     * is skipped, while ocrDrawer already holds the new instance.
     */
    protected void initOcrFont() {
        ocrDrawer = new MrnDrawString();
        ocrDrawer.setFontId(99);
        if (!ocrDrawer.openFont(ocrFontName)) {
            Toast.makeText(context, "OCR-Bフォントの初期化に失敗しました", Toast.LENGTH_LONG).show();
            return;
        }
        ocrDrawer.setTextSize(12);
        if (!ocrDrawer.setFontSize(12, 160, 160)) {
            Toast.makeText(context, "OCR-Bフォントの初期化に失敗しました", Toast.LENGTH_LONG).show();
            return;
        }
        ocrDrawer.setColor(Color.rgb(0, 0, 0));
        ocrDrawer.setBackColor(0);
        ocrDrawer.applyColor();
        ocrDrawer.setBoldOutline(false);
        ocrDrawer.setItalicOutline(false);
        ocrDrawer.applyOutlineStyle();
        ocrDrawer.setHoriValid(true);
        ocrDrawer.setVertical(false);
    }

    /**
     * Creates fontDrawer for font 0 or 1, and uses fontNameC for any other id. On a failure it
     * shows a toast and stops, leaving fontDrawer set but only partly configured. Unlike
     * applyFont, it does not touch the items.
     */
    protected void initFont(int fontId) {
        fontDrawer = new MrnDrawString();
        fontDrawer.setFontId(fontId);
        String fName = (fontId == 0) ? fontNameA : (fontId == 1) ? fontNameB : fontNameC;
        if (!fontDrawer.openFont(fName)) {
            Toast.makeText(context, "フォントの初期化に失敗しました", Toast.LENGTH_LONG).show();
            return;
        }
        fontDrawer.setTextSize(12);
        if (!fontDrawer.setFontSize(12, 640, 640)) {
            Toast.makeText(context, "フォントサイズの設定に失敗しました", Toast.LENGTH_LONG).show();
            return;
        }
        fontDrawer.setColor(Color.rgb(0, 0, 0));
        fontDrawer.setBackColor(0);
        fontDrawer.applyColor();
        fontDrawer.setBoldOutline(false);
        fontDrawer.setItalicOutline(false);
        fontDrawer.applyOutlineStyle();

        fontDrawer.setHoriValid(true);
        fontDrawer.setVertical(fontVertical);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (dialog == this.dialog) {
            if (!isSecondPanel) {
                selectedIndex = defaultChoice;
            } else {
                selectedIndex2 = defaultChoice;
            }
        }
        dialogShowing = false;
    }
    /**
     * Loads the stored settings first and overwrites only the two modes before saving, so every
     * other value in the store is written back as it was loaded.
     */
    protected void savePreferences() {
        DataManager2 mDataManager =new DataManager2( context );
        mDataManager.repository = new AttractSettings();
        mDataManager.load();
        mDataManager.repository.setModeA(selectedIndex);
        mDataManager.repository.setModeB(selectedIndex2);
        mDataManager.save();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog == this.dialog) {
            if (which >= 0) {
                if (!isSecondPanel) {
                    selectedIndex = which;
                } else {
                    selectedIndex2 = which;
                }
            } else {
                if (!isSecondPanel) {
                    selectedIndex = defaultChoice;
                } else {
                    selectedIndex2 = defaultChoice;
                }
            }
        }
        dialogShowing = false;
    }

    //送り先・差出人の名前をタップしたら連名のレイアウトを選ばせる
    @Override
    public void onItemTapped(int x, int y, DisplayItem item) {
        if (item != null && !isLocked() && !EditorUtils.isReadOnlyMode(getContext())) {
            int layer = item.getLayer();
            if ((layer == 10001 || layer == 10004) && !dialogShowing) {
                dialogShowing = true;
                isSecondPanel = layer != 10001;
                final RubyTextRenderer renderer = (RubyTextRenderer) item;
                // The name index is captured at tap time, so a later createLayout that changes
                // dNameIndex or sNameIndex does not change this copy.
                final int nameIdx = getDIndex(isSecondPanel);
                defaultChoice = !isSecondPanel ? selectedIndex : selectedIndex2;
                dialog = new AlertDialog.Builder(context).setTitle("連名のレイアウト")
                        .setSingleChoiceItems(R.array.renmLayout_array, defaultChoice, this)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        dialogShowing = false;
                        savePreferences();
                        LayoutGroup group = renderer.textBlock;
                        if (group != null) {
                            ArrayList<LayoutItem> groupItems = group.items;
                            if (groupItems != null && nameIdx != -1 && groupItems.get(nameIdx) != null) {
                                LayoutItem nameItem = renderer.textBlock.items.get(nameIdx);
                                // This writes the layer field of the LayoutItem inside the text
                                // block, not the renderer's own layer, so the renderer still
                                // answers 10001 or 10004.
                                nameItem.layer = !isSecondPanel ? selectedIndex : selectedIndex2;
                            }
                        }
                        refresh();
                        invalidate();
                    }
                }).setNegativeButton("キャンセル", this).setOnCancelListener(this).create();
                dialog.show();
            }
        }
    }

    /**
     * Returns the side's raw string for the ten simple types. For the first joint name of either
     * side it reads entry 0 of that side's list, and any other type gives null. fitItem uses the
     * result only for its character count.
     */
    protected String getFieldText(FieldType type) {
        if (type == FieldType.DT_DNAME) {
            return dName;
        }
        if (type == FieldType.DT_SNAME) {
            return sName;
        }
        if (type == FieldType.DT_DCORP) {
            return dCorp;
        }
        if (type == FieldType.DT_SCORP) {
            return sCorp;
        }
        if (type == FieldType.DT_DBSHO) {
            return dBusho;
        }
        if (type == FieldType.DT_DBSH2) {
            return dBusho2;
        }
        if (type == FieldType.DT_SBSHO) {
            return sBusho;
        }
        if (type == FieldType.DT_SBSH2) {
            return sBusho2;
        }
        if (type == FieldType.DT_DYAKU) {
            return dYaku;
        }
        if (type == FieldType.DT_SYAKU) {
            return sYaku;
        }
        String text = null;
        if (type == FieldType.DT_DRNM1) {
            return dRecipients != null ? dRecipients.get(0).first : text;
        }
        if (type == FieldType.DT_SRNM1) {
            if (sRecipients != null) {
                text = sRecipients.get(0).first;
            }
        }
        return text;
    }

    /**
     * Records where buildItems put each simple part; any other type, the joint-name types
     * included, is ignored.
     */
    protected void setFieldIndex(FieldType type, int idx) {
        if (type == FieldType.DT_DNAME) {
            dNameIndex = idx;
        } else if (type == FieldType.DT_SNAME) {
            sNameIndex = idx;
        } else if (type == FieldType.DT_DCORP) {
            corpIndex = idx;
        } else if (type == FieldType.DT_SCORP) {
            sCorpIndex = idx;
        } else if (type == FieldType.DT_DBSHO) {
            bushoIndex = idx;
        } else if (type == FieldType.DT_DBSH2) {
            busho2Index = idx;
        } else if (type == FieldType.DT_SBSHO) {
            sBushoIndex = idx;
        } else if (type == FieldType.DT_SBSH2) {
            sBusho2Index = idx;
        } else if (type == FieldType.DT_DYAKU) {
            yakuIndex = idx;
        } else if (type == FieldType.DT_SYAKU) {
            sYakuIndex = idx;
        }
    }

    /**
     * Snapshot of the side being laid out, set by buildItems. The has* helpers read these fields
     * rather than the d and s fields, so they reflect the side built last.
     */
    protected String currentDName = null;
    protected String currentCorp = null;
    protected String currentBusho = null;
    protected String currentBusho2 = null;
    protected String currentYaku = null;

    /**
     * Positions of the parts within the current group; -1 means the part is absent.
     */
    protected int corpIndex = -1;
    protected int bushoIndex = -1;
    protected int busho2Index = -1;
    protected int yakuIndex = -1;
    protected int dNameIndex = -1;

    protected int sCorpIndex = -1;
    protected int sBushoIndex = -1;
    protected int sBusho2Index = -1;
    protected int sYakuIndex = -1;
    protected int sNameIndex = -1;

    /**
     * Row weights across the lines, set by calcSpaces. They start as relative weights and are then
     * converted into lengths in the same units as the bounds.
     */
    protected float spaceName = 0;
    protected float spaceCorp = 0;
    protected float spaceBusho = 0;
    protected float spaceBusho2 = 0;
    protected float spaceYaku = 0;

    /**
     * Line-direction shares that placeItems computes from lineLength. ratioName holds the title
     * beside the name, ratioCorp the padding, ratioBusho the name itself, ratioBusho2 the
     * honorific width and ratioYaku the honorific padding.
     */
    protected float ratioName = 0;
    protected float ratioCorp = 0;
    protected float ratioBusho = 0;
    protected float ratioBusho2 = 0;
    protected float ratioYaku = 0;

    protected float paddingName = 0;
    protected float keisWidth = 0;

    protected float totalWidth = 0;
    protected float keisPad = 0;
    protected float yakuLength = 0;

    protected float keisLength = 0;
    /**
     * fontSpan is the name's per-character size on the current pass; lastSpan keeps the
     * recipient's value, which fitItem uses to cap the sender name.
     */
    protected float fontSpan = 0;
    protected float sharedSpan = 0;

    protected float lastSpan = 0;
    protected float cursor = 0;

    /**
     * Vertical-mode enlargements, in percent, of the company row and the department rows;
     * placeItems divides them back out to get the row size used for fitting.
     */
    protected float bushoScale = 0;
    protected float nameScale = 0;

    /**
     * Scales a by (100 / b * 100 + 0.5) hundredths and truncates the result. With b at 100 that is
     * a times 1.005, so 300 becomes 301 (301.5 truncated).
     */
    protected int calcRounded(float a, float b) {
        return (int)(a * (100.0f / b * 100.0f + 0.5f) / 100.0f);
    }

    protected int getDIndex(boolean isSnd) {
        return ((!isSnd)? dNameIndex : sNameIndex);
    }

    protected int getBushoIndex(boolean isSnd) {
        return ((!isSnd)? bushoIndex : sBushoIndex);
    }

    protected int getBusho2Index(boolean isSnd) {
        return ((!isSnd)? busho2Index : sBusho2Index);
    }

    protected int getYakuIndex(boolean isSnd) {
        return ((!isSnd)? yakuIndex : sYakuIndex);
    }

    protected int getCorpIndex(boolean isSnd) {
        return ((!isSnd)? corpIndex : sCorpIndex);
    }

    protected boolean hasCorp() {
        return (currentCorp != null && !currentCorp.isEmpty());
    }

    protected boolean hasBusho() {
        return (currentBusho != null && !currentBusho.isEmpty());
    }

    //縮小率(%)
    protected int calcReduction(int a, int b) {
        return a == 0 && b == 0 ? 0 : 100 - minInt(a, b) * 100 / maxInt(a, b);
    }

    /**
     * Returns 0 when there is no drawer. Otherwise it starts from (254 * size * 10 / 64 + 0.5) /
     * 10 and shrinks three times: until one cell fits size * 10, until one cell fits the shorter
     * side * 10, and until lines cells fit the longer side * 10. For a size of 8 the start is (254
     * * 80 / 64 + 0.5) / 10 = 31.8.
     */
    protected float fitFontSizeRange(MrnDrawString drawer, float width, float height, int lines, float size) {
        float result;
        if (drawer != null) {
            float minLen = minFloat(width, height) * 10.0f;
            float maxLen = maxFloat(width, height) * 10.0f;
            float size10 = size * 10.0f;
            result = shrinkFontSize(drawer, shrinkFontSize(drawer, shrinkFontSize(drawer, (254.0f * size10 / 64.0f + 0.5f) / 10.0f, 1, size10), 1, minLen), lines, maxLen);
        } else {
            result = 0.0f;
        }
        return result;
    }

    //指定幅に収まるまでフォントサイズを下げる
    protected float shrinkFontSize(MrnDrawString drawer, float size, int count, float limit) {
        if (count == 0) {
            count = 1;
        }
        do {
            drawer.setFontSize(size, 640.0f, 640.0f);
            if (!(limit < viewToPageX((float) drawer.measureCell().dx) * count)) {
                return size;
            }
            size -= 1.0f;
        } while (1.0f <= size);
        return size;
    }

    /**
     * The order matters: buildItems fills the current* fields, the indexes and the size caps that
     * calcSpaces reads, and calcSpaces leaves the row sizes that placeItems uses.
     */
    protected LayoutGroup createLayout(Bounds bounds, boolean isSnd) {
        LayoutGroup group = new LayoutGroup();
        buildItems(group, isSnd);
        calcSpaces(group, bounds, isSnd);
        placeItems(group, bounds, isSnd);
        return group;
    }

    //会社名・部署・役職・氏名の部品を作る
    protected void buildItems(LayoutGroup group, boolean isSnd) {
        // A recipient pass clears the recorded indexes of both sides before they are set again.
        if (!isSnd) {
            dNameIndex = -1;
            yakuIndex = -1;
            bushoIndex = -1;
            corpIndex = -1;
            sNameIndex = -1;
            sYakuIndex = -1;
            sBushoIndex = -1;
            sCorpIndex = -1;
        }
        // cursor and the row weights restart from zero on each pass, because calcSpaces adds onto
        // cursor.
        cursor = 0.0f;
        spaceYaku = 0.0f;
        spaceBusho2 = 0.0f;
        spaceBusho = 0.0f;
        spaceCorp = 0.0f;
        spaceName = 0.0f;
        yakuLength = 0.0f;
        currentDName = !isSnd ? dName : sName;
        currentCorp = !isSnd ? dCorp : sCorp;
        currentBusho = !isSnd ? dBusho : sBusho;
        currentBusho2 = !isSnd ? dBusho2 : sBusho2;
        currentYaku = !isSnd ? dYaku : sYaku;
        if (hasCorp()) {
            group.items.add(new LayoutItem(currentCorp));
            setFieldIndex(!isSnd ? FieldType.DT_DCORP : FieldType.DT_SCORP, group.items.size() - 1);
            setFieldValue(group, getCorpIndex(isSnd), (!isSnd ? 95 : 50) * 10.0f / 10.0f);
        }
        boolean busho = hasBusho();
        int bushoRate = 91;
        if (busho) {
            group.items.add(new LayoutItem(currentBusho));
            setFieldIndex(!isSnd ? FieldType.DT_DBSHO : FieldType.DT_SBSHO, group.items.size() - 1);
            setFieldValue(group, getBushoIndex(isSnd), (!isSnd ? 91 : 46) * 10.0f / 10.0f);
        }
        if (hasBusho2()) {
            group.items.add(new LayoutItem(currentBusho2));
            setFieldIndex(!isSnd ? FieldType.DT_DBSH2 : FieldType.DT_SBSH2, group.items.size() - 1);
            setFieldValue(group, getBusho2Index(isSnd), (isSnd ? 46 : bushoRate) * 10.0f / 10.0f);
        }
        if (hasYaku()) {
            group.items.add(new LayoutItem(currentYaku));
            setFieldIndex(!isSnd ? FieldType.DT_DYAKU : FieldType.DT_SYAKU, group.items.size() - 1);
            setFieldValue(group, getYakuIndex(isSnd), (!isSnd ? 78 : 48) * 10.0f / 10.0f);
            // Keeps the title's character count, which placeItems later turns into a
            // line-direction weight.
            yakuLength = currentYaku.length();
        }
        group.items.add(new LayoutItem(currentDName));
        setFieldIndex(!isSnd ? FieldType.DT_DNAME : FieldType.DT_SNAME, group.items.size() - 1);
        int nameIdx = getDIndex(isSnd);
        setFieldValue(group, nameIdx, (!isSnd ? 140 : 76) * 10.0f / 10.0f);
        // When the name is empty, the promoted entry also overwrites dName and dKeis, or sName, so
        // the next pass finds a name and does not promote again.
        if (hasRecipients(isSnd)) {
            LayoutItem nameItem = group.items.get(nameIdx);
            int cnt = (!isSnd ? dRecipients : sRecipients).size();
            boolean promoted = false;
            for (int nCnt = 0; nCnt < cnt; nCnt++) {
                // When the name is empty, the first entry of the side's list becomes the name, and
                // on the recipient side also the honorific, instead of a label. It is removed after
                // the loop so that it is not counted twice.
                if (nCnt == 0) {
                    String name = currentDName;
                    if (name == null || name.isEmpty()) {
                        //氏名が空なら先頭の連名を氏名にする
                        currentDName = (!isSnd ? dRecipients : sRecipients).get(nCnt).first;
                        if (!isSnd) {
                            dName = currentDName;
                            dKeis = dRecipients.get(nCnt).second;
                        } else {
                            sName = currentDName;
                        }
                        group.items.get(nameIdx).name = currentDName;
                        setFieldValue(group, nameIdx, (!isSnd ? 140 : 76) * 10.0f / 10.0f);
                        promoted = true;
                        continue;
                    }
                }
                StringPair pair = new StringPair();
                pair.copyFrom((!isSnd ? dRecipients : sRecipients).get(nCnt));
                nameItem.labels.add(pair);
            }
            if (promoted) {
                (!isSnd ? dRecipients : sRecipients).remove(0);
            }
        }
    }

    //各部品の行間を配分する
    protected void calcSpaces(LayoutGroup group, Bounds bounds, boolean isSnd) {
        // Gives each row a weight, adds the weights up in cursor, rescales them to the across
        // length of the bounds, then trims until they fit. The name row weighs 100 and each joint
        // name adds 100, up to five joint names. The other rows weigh less depending on which rows
        // exist, and some posY caps are derived from the name cap or the company cap when there is
        // no name or title row.
        int nameIdx = getDIndex(isSnd);
        int corpIdx = getCorpIndex(isSnd);
        int bushoIdx = getBushoIndex(isSnd);
        int busho2Idx = getBusho2Index(isSnd);
        int yakuIdx = getYakuIndex(isSnd);
        if (hasDName()) {
            spaceName = 100.0f;
        }
        cursor += spaceName;
        // The title gets its own row only when it is longer than 7 characters or there is no name;
        // otherwise it sits beside the name and spaceYaku stays 0. Without a name, its cap becomes
        // 92% of the name cap, e.g. 140 * 92 / 100 = 128.8 on the recipient side.
        if (hasYaku() && yakuIdx != -1 && (yakuLength > 7.0f || spaceName == 0.0f)) {
            spaceYaku = spaceName != 0.0f ? 48.0f : 92.0f;
            if (spaceName == 0.0f && getFieldValue(group, nameIdx) > 0.0f) {
                setFieldValue(group, yakuIdx, getFieldValue(group, nameIdx) * 92.0f / 100.0f);
            }
        }
        cursor += spaceYaku;
        // On the sender side the company row weighs 84 when a name or title row already counts.
        // Otherwise it weighs 57 after such rows, 92 when it stands alone and 79 when departments
        // follow.
        if (hasCorp() && corpIdx != -1) {
            if (isSnd && cursor != 0.0f) {
                spaceCorp = 84.0f;
            } else {
                spaceCorp = cursor != 0.0f ? 57.0f : !hasBusho() && !hasBusho2() ? 92.0f : 79.0f;
            }
            if (spaceName == 0.0f && spaceYaku == 0.0f && getFieldValue(group, nameIdx) > 0.0f) {
                setFieldValue(group, corpIdx, getFieldValue(group, nameIdx) * spaceCorp / 100.0f);
            }
            // In vertical mode the company row is widened to 150% when exactly one of name and
            // title exists and there are no departments, and to 120% otherwise; at 150%, 57
            // becomes 85.5.
            if (fontVertical) {
                boolean named = spaceName != 0.0f;
                boolean yaku = hasYaku();
                boolean busho = hasBusho();
                boolean busho2 = hasBusho2();
                if ((named && !yaku || !named && yaku) && !busho && !busho2) {
                    bushoScale = 150.0f;
                } else {
                    bushoScale = 120.0f;
                }
                spaceCorp = spaceCorp * bushoScale / 100.0f;
            }
        }
        cursor += spaceCorp;
        // A department row weighs 78 on the sender side and 46 on the recipient side when a name
        // or title row exists. Without one it weighs 77 or 92, depending on whether a company row
        // exists, and its cap becomes the company cap times 77/79 or the name cap times 92/100.
        if (hasBusho() && bushoIdx != -1) {
            if (isSnd && (spaceName != 0.0f || spaceYaku != 0.0f)) {
                spaceBusho = 78.0f;
            } else {
                spaceBusho = spaceName == 0.0f && spaceYaku == 0.0f ? spaceCorp != 0.0f ? 77 : 92 : 46;
            }
            if (spaceName == 0.0f && spaceYaku == 0.0f) {
                if (spaceCorp != 0.0f) {
                    if (getFieldValue(group, corpIdx) > 0.0f) {
                        setFieldValue(group, bushoIdx, getFieldValue(group, corpIdx) * 77.0f / 79.0f);
                    }
                } else if (getFieldValue(group, nameIdx) > 0.0f) {
                    setFieldValue(group, bushoIdx, getFieldValue(group, nameIdx) * 92.0f / 100.0f);
                }
            }
            // Vertical department rows are widened to 150% only when there is no company and there
            // is a title or a name.
            if (fontVertical && !hasCorp() && (hasYaku() || spaceName != 0.0f)) {
                nameScale = 150.0f;
                spaceBusho = spaceBusho * nameScale / 100.0f;
            }
        }
        cursor += spaceBusho;
        // The second department follows the same weights, caps and widening as the first.
        if (hasBusho2() && busho2Idx != -1) {
            if (isSnd && (spaceName != 0.0f || spaceYaku != 0.0f)) {
                spaceBusho2 = 78.0f;
            } else {
                spaceBusho2 = spaceName == 0.0f && spaceYaku == 0.0f ? spaceCorp != 0.0f ? 77 : 92 : 46;
            }
            if (spaceName == 0.0f && spaceYaku == 0.0f) {
                if (spaceCorp != 0.0f) {
                    if (getFieldValue(group, corpIdx) > 0.0f) {
                        setFieldValue(group, busho2Idx, getFieldValue(group, corpIdx) * 77.0f / 79.0f);
                    }
                } else if (getFieldValue(group, nameIdx) > 0.0f) {
                    setFieldValue(group, busho2Idx, getFieldValue(group, nameIdx) * 92.0f / 100.0f);
                }
            }
            if (fontVertical && !hasCorp() && (hasYaku() || spaceName != 0.0f)) {
                nameScale = 150.0f;
                spaceBusho2 = spaceBusho2 * nameScale / 100.0f;
            }
        }
        cursor += spaceBusho2;
        // spans marks which joint-name rows exist, capped at five, so six or more joint names
        // still give five rows.
        int count = 5;
        int[] spans = {0, 0, 0, 0, 0};
        if (hasRecipients(isSnd)) {
            int cnt = getCount(isSnd);
            if (6 > cnt) {
                count = cnt;
            }
            for (int nCnt = 0; nCnt < count; nCnt++) {
                spans[nCnt] = 100;
                cursor += (float) spans[nCnt];
            }
        }
        // Converts the weights into lengths across the lines: bounds.width for vertical text,
        // whose columns stack sideways, and bounds.height for horizontal text. With a name, two
        // joint names and nothing else, cursor is 300, so with a length of 600 the name row
        // becomes 200.
        float length = fontVertical ? bounds.width : bounds.height;
        float corpSpan = spaceCorp * length;
        float total = cursor;
        spaceCorp = corpSpan / total;
        spaceBusho = spaceBusho * length / total;
        spaceBusho2 = spaceBusho2 * length / total;
        spaceYaku = spaceYaku * length / total;
        spaceName = spaceName * length / total;
        //全体の長さに収まるまで1ずつ詰める
        while (true) {
            float partsSpan = spaceCorp + spaceBusho + spaceBusho2 + spaceYaku;
            float nameSpan = spaceName;
            float sum = partsSpan + nameSpan;
            if (spans[0] == 0) {
                nameSpan = 0.0f;
            }
            if (!(sum + nameSpan + (spans[1] != 0 ? spaceName : 0.0f) + (spans[2] != 0 ? spaceName : 0.0f) + (spans[3] != 0 ? spaceName : 0.0f)
                    + (spans[4] != 0 ? spaceName : 0.0f) > length)) {
                return;
            }
            if (spaceCorp != 0.0f) {
                spaceCorp = spaceCorp - 1.0f;
            }
            if (spaceBusho != 0.0f) {
                spaceBusho = spaceBusho - 1.0f;
            }
            if (spaceBusho2 != 0.0f) {
                spaceBusho2 = spaceBusho2 - 1.0f;
            }
            if (spaceYaku != 0.0f) {
                spaceYaku = spaceYaku - 1.0f;
            }
            if (spaceName != 0.0f) {
                spaceName = spaceName - 1.0f;
            }
        }
    }

    //各部品の位置とサイズを決める
    protected void placeItems(LayoutGroup group, Bounds bounds, boolean isSnd) {
        // Splits the line length into shares for the title, padding, name, honorific width and
        // honorific padding, and derives fontSpan from the name share. It then fits and positions
        // the company, departments, title and name in that order. pos carries the across position
        // from one row to the next; a value of 0 makes the next row choose its own position.
        float width = bounds.width;
        // Until the reassignment below, across holds bounds.height. lineLength is the length along
        // a line: height for vertical text, width for horizontal text.
        float across = bounds.height;
        float lineLength;
        if (fontVertical) {
            lineLength = across;
        } else {
            lineLength = width;
        }
        int nameIdx = getDIndex(isSnd);
        int corpIdx = getCorpIndex(isSnd);
        int bushoIdx = getBushoIndex(isSnd);
        int busho2Idx = getBusho2Index(isSnd);
        int yakuIdx = getYakuIndex(isSnd);
        keisPad = 0.0f;
        keisWidth = 0.0f;
        keisLength = 0.0f;
        // Honorific room is reserved only on the recipient side: a width of 42, plus padding of
        // 100 per character of the longest honorific.
        if (!isSnd && hasKeis()) {
            keisLength = getKeisLength();
            keisPad = keisLength * 100.0f;
            keisWidth = 42.0f;
        }
        // A title beside the name takes 46 per character up to 2 characters, 38 up to 4 and 35 up
        // to 7. A longer title has its own row and gets no share here.
        if (hasYaku()) {
            float len = yakuLength;
            if (len > 7.0f) {
                yakuLength = 0.0f;
            } else {
                float rate = len <= 2.0f ? 46.0f : len <= 4.0f ? 38.0f : 35.0f;
                yakuLength *= rate;
            }
        }
        paddingName = yakuLength != 0.0f ? 18.0f : 20.0f;
        int nameLen = measureNameLength(isSnd);
        // The name width is 100 per character, plus one more character for the gap when any line
        // has a space.
        totalWidth = (hasSpace ? nameLen + 1 : nameLen) * 100;
        float yakuPart = yakuLength;
        float padPart = paddingName;
        float namePart = totalWidth;
        float keisPart = keisWidth;
        float keisPadPart = keisPad;
        // For example, take recipient name "AB CDE", a one-character honorific, no title and a
        // lineLength of 700. The shares are 0, 20, 600, 42 and 100, summing to 762, so the name
        // gets 600 * 700 / 762 ≈ 551.2.
        float sum = yakuPart + padPart + namePart + keisPart + keisPadPart;
        ratioName = yakuPart * lineLength / sum;
        ratioCorp = padPart * lineLength / sum;
        ratioBusho = namePart * lineLength / sum;
        ratioBusho2 = keisPart * lineLength / sum;
        ratioYaku = keisPadPart * lineLength / sum;
        float minSpan;
        // Shares that overshoot lineLength through rounding are trimmed each round, the name by 4
        // and the others by 1. The loop also stops as soon as any share equals exactly 1.
        do {
            float first = ratioName;
            float total = ratioCorp + first + ratioBusho + ratioBusho2 + ratioYaku;
            minSpan = 1.0f;
            if (!(total > lineLength)) {
                break;
            }
            if (first != 0.0f) {
                ratioName = first - 1.0f;
            }
            if (ratioCorp != 0.0f) {
                ratioCorp = ratioCorp - 1.0f;
            }
            if (ratioBusho != 0.0f) {
                ratioBusho = ratioBusho - 4.0f;
            }
            if (ratioBusho2 != 0.0f) {
                ratioBusho2 = ratioBusho2 - 1.0f;
            }
            if (ratioYaku != 0.0f) {
                ratioYaku = ratioYaku - 1.0f;
            }
        } while (ratioName != 1.0f && ratioCorp != 1.0f && ratioBusho != 1.0f && ratioBusho2 != 1.0f && ratioYaku != 1.0f);
        ratioBusho -= 0.0f;
        // fontSpan is the name share per character, e.g. 551.2 / 6 ≈ 91.9, then capped by the name
        // row size and by the name cap in posY. When the name width is zero, fontSpan keeps its
        // previous value.
        float units = totalWidth / 100.0f;
        if (!(units <= 0.0f)) {
            minSpan = units;
        }
        if (totalWidth != 0.0f) {
            fontSpan = ratioBusho / minSpan;
        }
        float span = fontSpan;
        float nameSpace = spaceName;
        if (span > nameSpace) {
            fontSpan = nameSpace;
        }
        float nameValue = getFieldValue(group, nameIdx);
        if (nameValue > 0.0f && fontSpan > nameValue) {
            fontSpan = nameValue;
        }
        // Only recipient passes record lastSpan, which fitItem uses to hold the sender name to 68%
        // of it.
        if (!isSnd) {
            lastSpan = fontSpan;
        }
        // From here on, across is the length across the lines: width for vertical text, and still
        // height for horizontal text.
        if (fontVertical) {
            across = width;
        }
        float pos;
        if (hasCorp()) {
            // The company takes the whole line unless it must also carry the honorific, which
            // happens when there is neither a department nor a name.
            float chars = currentCorp.length() * 100;
            int lineLen = (int) (chars * lineLength / ((!hasBusho() && !hasDName() ? keisWidth + keisPad : 0.0f) + chars));
            float space = spaceCorp;
            int spaceInt = (int) space;
            // The vertical widening from calcSpaces is divided back out, so the font is fitted to
            // the unwidened row.
            if (fontVertical) {
                float scale = bushoScale;
                if (scale != 0.0f && scale > 100.0f) {
                    spaceInt = (int) (space * 100.0f / scale);
                }
            }
            fitItem(group, !isSnd ? FieldType.DT_DCORP : FieldType.DT_SCORP, new Offset(spaceInt, lineLen), corpIdx);
            if (!isSnd && lastSpan == 0.0f) {
                lastSpan = sharedSpan;
            }
            // Vertical rows are placed from the right edge leftward, and horizontal rows from the
            // top down. Without a name, the company is centred when there is no title or
            // department row; with a name, it goes to the rightmost column or to the top.
            if (spaceName == 0.0f) {
                pos = across - group.items.get(corpIdx).angle;
                if (spaceYaku == 0.0f && spaceBusho == 0.0f) {
                    pos /= 2.0f;
                } else if (!fontVertical) {
                    pos = 0.0f;
                }
            } else {
                pos = fontVertical ? across - group.items.get(corpIdx).angle : 0.0f;
            }
            if (fontVertical) {
                group.items.get(corpIdx).bounds.left = (int) pos;
            } else {
                group.items.get(corpIdx).bounds.top = (int) pos;
                pos += group.items.get(corpIdx).angle;
            }
            // The honorific goes on the company only when the company is the only recipient row;
            // the position is the honorific width share plus the padding share.
            if (!isSnd && spaceName == 0.0f && spaceYaku == 0.0f && spaceBusho == 0.0f) {
                applyKeis(group, (int) ratioYaku + (int) ratioBusho2, corpIdx);
            }
        } else {
            pos = 0.0f;
        }
        float bushoSize;
        if (hasBusho()) {
            int length = currentBusho.length();
            int chars = length * 100;
            // A department line shares lineLength with a gap of 20 and the honorific. The gap's
            // share is capped at one character's share and at the row size.
            float total = chars + 20 + keisWidth + keisPad;
            int lineLen = (int) (chars * lineLength / total);
            int gap = (int) (20 * lineLength / total);
            int perChar = lineLen / length;
            if (gap > perChar) {
                gap = perChar;
            }
            float gapSize = gap;
            float space = spaceBusho;
            if (gapSize > space) {
                gap = (int) space;
            }
            float shared = sharedSpan;
            if (shared != 0.0f) {
                lineLen = lineLen + gap - (int) shared;
            }
            int spaceInt = (int) spaceBusho;
            if (fontVertical) {
                float scale = nameScale;
                if (scale != 0.0f && scale > 100.0f) {
                    spaceInt = (int) (spaceInt * 100.0f / scale);
                }
            }
            fitItem(group, !isSnd ? FieldType.DT_DBSHO : FieldType.DT_SBSHO, new Offset(spaceInt, lineLen), bushoIdx);
            bushoSize = group.items.get(bushoIdx).angle;
            // When a company row exists, the department's cell size is also kept in sizeX.
            if (spaceCorp != 0.0f) {
                group.items.get(bushoIdx).sizeX = bushoSize;
            }
            float next;
            // If no position is set yet, the row goes to the far side, and is centred when no name
            // or title row follows. Otherwise a vertical row steps left by the department row
            // size, and a horizontal row is placed at pos and advances it by its cell.
            if (pos == 0.0f) {
                pos = across - group.items.get(bushoIdx).angle;
                if (spaceYaku == 0.0f && spaceName == 0.0f) {
                    pos /= 2.0f;
                }
                next = 0.0f;
            } else if (!fontVertical) {
                next = group.items.get(bushoIdx).angle + pos;
            } else {
                pos -= spaceBusho;
                if (spaceYaku == 0.0f && spaceName == 0.0f) {
                    pos /= 2.0f;
                }
                next = 0.0f;
            }
            if (fontVertical) {
                group.items.get(bushoIdx).bounds.left = (int) pos;
            } else {
                group.items.get(bushoIdx).bounds.top = (int) pos;
                pos = next;
            }
            // A recipient department carries the honorific when there is no name row and no title
            // row.
            if (!isSnd && spaceName == 0.0f && spaceYaku == 0.0f) {
                applyKeis(group, (int) ratioYaku + (int) ratioBusho2, bushoIdx);
            }
        } else {
            bushoSize = 0.0f;
        }
        // Mirrors the department block, using the second department's text, row and index.
        if (hasBusho2()) {
            int length = currentBusho2.length();
            int chars = length * 100;
            float total = chars + 20 + keisWidth + keisPad;
            int lineLen = (int) (chars * lineLength / total);
            int gap = (int) (20 * lineLength / total);
            int perChar = lineLen / length;
            if (gap > perChar) {
                gap = perChar;
            }
            float gapSize = gap;
            float space = spaceBusho2;
            if (gapSize > space) {
                gap = (int) space;
            }
            float shared = sharedSpan;
            if (shared != 0.0f) {
                lineLen = lineLen + gap - (int) shared;
            }
            int spaceInt = (int) spaceBusho2;
            if (fontVertical) {
                float scale = nameScale;
                if (scale != 0.0f && scale > 100.0f) {
                    spaceInt = (int) (spaceInt * 100.0f / scale);
                }
            }
            fitItem(group, !isSnd ? FieldType.DT_DBSH2 : FieldType.DT_SBSH2, new Offset(spaceInt, lineLen), busho2Idx);
            bushoSize = group.items.get(busho2Idx).angle;
            if (spaceCorp != 0.0f) {
                group.items.get(busho2Idx).sizeX = bushoSize;
            }
            float next;
            if (pos == 0.0f) {
                pos = across - group.items.get(busho2Idx).angle;
                if (spaceYaku == 0.0f && spaceName == 0.0f) {
                    pos /= 2.0f;
                }
                next = 0.0f;
            } else if (!fontVertical) {
                next = group.items.get(busho2Idx).angle + pos;
            } else {
                pos -= spaceBusho2;
                if (spaceYaku == 0.0f && spaceName == 0.0f) {
                    pos /= 2.0f;
                }
                next = 0.0f;
            }
            if (fontVertical) {
                group.items.get(busho2Idx).bounds.left = (int) pos;
            } else {
                group.items.get(busho2Idx).bounds.top = (int) pos;
                pos = next;
            }
            if (!isSnd && spaceName == 0.0f && spaceYaku == 0.0f) {
                applyKeis(group, (int) ratioYaku + (int) ratioBusho2, busho2Idx);
            }
        }
        //役職を氏名の横に並べるか
        boolean yakuBesideName;
        if (hasYaku()) {
            // A title with no row of its own is fitted into the name row height and the title
            // share of the line, and is placed beside the name later.
            if (spaceYaku == 0.0f) {
                fitItem(group, !isSnd ? FieldType.DT_DYAKU : FieldType.DT_SYAKU, new Offset((int) spaceName, (int) ratioName), yakuIdx);
                yakuBesideName = true;
            } else {
                // A title on its own row is weighted 100 per character when there is no name, and
                // otherwise by the same 46, 38 or 35 per character used beside the name.
                int length = currentYaku.length();
                int chars;
                if (!hasDName()) {
                    chars = length * 100;
                } else {
                    chars = (length <= 2 ? 46 : length <= 4 ? 38 : 35) * length;
                }
                float total = chars + 20 + keisWidth + keisPad;
                int lineLen = (int) (chars * lineLength / total);
                int gap = (int) (lineLength * 20 / total);
                int perChar = lineLen / length;
                if (gap > perChar) {
                    gap = perChar;
                }
                float gapSize = gap;
                float space = spaceYaku;
                int gapLen = gapSize > space ? (int) space : gap;
                // When a company is present, the title line also gains the gap but loses
                // sharedSpan plus bushoSize, the cell of the last department placed (0 without
                // one).
                int itemLen = hasCorp() ? lineLen + gapLen - (int) (sharedSpan + bushoSize) : lineLen;
                fitItem(group, !isSnd ? FieldType.DT_DYAKU : FieldType.DT_SYAKU, new Offset((int) spaceYaku, itemLen), yakuIdx);
                float next;
                if (pos == 0.0f) {
                    pos = across - group.items.get(yakuIdx).angle;
                    if (spaceName == 0.0f) {
                        pos /= 2.0f;
                    }
                    next = 0.0f;
                } else if (!fontVertical) {
                    next = group.items.get(yakuIdx).angle + pos;
                } else {
                    // In vertical mode the title steps left by its own cell size rather than its
                    // row size, and is centred only when there is no name.
                    pos -= group.items.get(yakuIdx).angle;
                    if (spaceName == 0.0f) {
                        pos /= 2.0f;
                    }
                    next = 0.0f;
                }
                if (fontVertical) {
                    group.items.get(yakuIdx).bounds.left = (int) pos;
                } else {
                    group.items.get(yakuIdx).bounds.top = (int) pos;
                    pos = next;
                }
                // For a recipient with no name, the honorific sits on the title line.
                if (!isSnd && spaceName == 0.0f) {
                    applyKeis(group, (int) ratioYaku + (int) ratioBusho2, yakuIdx);
                }
                yakuBesideName = false;
            }
        } else {
            yakuBesideName = false;
        }
        // nameOffset, made of the title share and the padding share, becomes the name's sizeX, so
        // the name starts after any title placed beside it.
        if (hasDName()) {
            float first = ratioName;
            float second = ratioCorp;
            float nameOffset = first + second + 0.0f;
            float shared;
            float yakuOffset;
            if (!yakuBesideName && (shared = sharedSpan) != 0.0f) {
                ratioBusho += nameOffset;
                float used = shared + bushoSize;
                ratioBusho -= used;
                yakuOffset = used - (first + second);
                nameOffset = yakuOffset;
            } else {
                yakuOffset = 0.0f;
            }
            fitItem(group, !isSnd ? FieldType.DT_DNAME : FieldType.DT_SNAME, new Offset((int) spaceName, (int) ratioBusho), nameIdx);
            // The name item also keeps the after-space and before-space character counts, in
            // gravity and align.
            group.items.get(nameIdx).sizeX = nameOffset;
            group.items.get(nameIdx).gravity = nameLength;
            group.items.get(nameIdx).align = addrLength;
            // As the first row, the block of the name line plus the joint-name lines is centred
            // across. Horizontally, an across of 600 with a cell of 150 and two joint names uses
            // 450, leaving a margin and top of 75; vertically, the first column goes at across -
            // cell - margin.
            if (pos == 0.0f) {
                int cell = (int) group.items.get(nameIdx).angle;
                int rows = hasRecipients(isSnd) ? getCount(isSnd) * cell : 0;
                int used = (group.items.get(nameIdx).name != null ? cell + 0 : 0) + rows;
                int acrossLen = (int) across;
                int margin;
                if (acrossLen <= used) {
                    margin = 0;
                } else {
                    margin = (acrossLen - used) / 2;
                }
                if (margin < 0) {
                    margin = 0;
                }
                pos = fontVertical ? (float) (acrossLen - cell - margin) : margin;
            } else {
                // After other rows, a vertical name steps left by one cell plus half the free
                // space before pos, or by one cell when nothing is free. A horizontal name moves
                // down by half the space left after pos.
                int cnt = getCount(isSnd);
                int lines = group.items.get(nameIdx).name != null ? cnt + 1 : cnt;
                int used = (int) (group.items.get(nameIdx).angle * lines);
                if (fontVertical) {
                    int rest = (int) pos - used;
                    float back;
                    if (rest <= 0) {
                        back = group.items.get(nameIdx).angle;
                    } else {
                        int half = rest / 2;
                        pos -= group.items.get(nameIdx).angle;
                        back = half;
                    }
                    pos -= back;
                } else {
                    float rest = across - pos;
                    if (rest - used > 0.0f) {
                        pos += (float) (((int) rest - used) / 2);
                    }
                }
            }
            if (fontVertical) {
                group.items.get(nameIdx).bounds.left = (int) pos;
            } else {
                group.items.get(nameIdx).bounds.top = (int) pos;
            }
            if (!isSnd) {
                float nameSize = group.items.get(nameIdx).posX;
            }
            // lineSpacing is the name share along the line for vertical text, and the name row
            // size for horizontal text.
            group.items.get(nameIdx).lineSpacing = fontVertical ? ratioBusho : spaceName;
            // A title beside the name is centred on the name's cell, at pos + nameCell / 2 -
            // titleCell / 2.
            if (yakuBesideName) {
                int yakuPos = (int) pos + (int) group.items.get(nameIdx).angle / 2 - (int) group.items.get(yakuIdx).angle / 2;
                if (fontVertical) {
                    group.items.get(yakuIdx).bounds.left = yakuPos;
                } else {
                    group.items.get(yakuIdx).bounds.top = yakuPos;
                }
                group.items.get(yakuIdx).sizeX = yakuOffset;
            }
            // On the recipient side the name gets the honorific whenever hasKeis holds.
            if (!isSnd) {
                applyKeis(group, (int) ratioYaku + (int) ratioBusho2, nameIdx);
            }
        }
    }

    //敬称を部品に設定する
    protected void applyKeis(LayoutGroup group, int position, int idx) {
        if (hasKeis()) {
            group.items.get(idx).fontName = dKeis;
            group.items.get(idx).spacing = keisLength;
            float maxWidth = getMaxWidth(group, idx);
            group.items.get(idx).weight = position - (int) maxWidth;
        }
    }

    //部品のフォントサイズと文字間隔を決める
    protected void fitItem(LayoutGroup group, FieldType type, Offset area, int idx) {
        float size = fontSpan;
        FieldType dname = FieldType.DT_DNAME;
        int flag = 1;
        int spacing = 0;
        int length;
        // Names use the widest combined part count from measureNameLength, plus one when there is
        // a space, so joint names also shape the name's size.
        if (type != dname && type != FieldType.DT_SNAME) {
            String s = getFieldText(type);
            if (s != null && !s.isEmpty()) {
                length = s.length();
            } else {
                length = 0;
            }
        } else {
            length = measureNameLength(type != FieldType.DT_DNAME);
            if (hasSpace) {
                length++;
            }
        }
        int dx = area.dx;
        if (size > dx) {
            size = dx;
        }
        float limit;
        if (type != FieldType.DT_DNAME && type != FieldType.DT_DRNM1 && type != FieldType.DT_DRNM2 && type != FieldType.DT_DRNM3 && type != FieldType.DT_DRNM4
                && type != FieldType.DT_DRNM5 && type != FieldType.DT_SNAME && type != FieldType.DT_SRNM1 && type != FieldType.DT_SRNM2
                && type != FieldType.DT_SRNM3 && type != FieldType.DT_SRNM4 && type != FieldType.DT_SRNM5) {
            // For example, dy of 300 with 3 characters: calcRounded gives 301, so the start size
            // is about 100.3.
            size = (float) calcRounded(area.dy, 100.0f) / length;
            float value = getFieldValue(group, idx);
            if (value != 0.0f && value < size) {
                size = value;
            }
            float across = (float) area.dx / 1;
            if (size > across) {
                size = across;
            }
            // With a name span, the cap is 57% of it for the recipient company, 92% for the sender
            // company and 48% for titles. Departments take 46% of it, or sharedSpan when that is
            // set.
            float span = fontSpan;
            if (span > 0.0f) {
                float rate;
                float scaled;
                if (type == FieldType.DT_DCORP) {
                    rate = 57.0f;
                    scaled = span * rate;
                    limit = scaled / 100.0f;
                } else if (type == FieldType.DT_SCORP) {
                    rate = 92.0f;
                    scaled = span * rate;
                    limit = scaled / 100.0f;
                } else if (type != FieldType.DT_DYAKU && type != FieldType.DT_SYAKU) {
                    if (type != FieldType.DT_DBSHO && type != FieldType.DT_SBSHO && type != FieldType.DT_DBSH2 && type != FieldType.DT_SBSH2) {
                        limit = size;
                    } else {
                        float shared = sharedSpan;
                        if (shared > 0.0f) {
                            limit = shared * 46.0f / 46.0f;
                        } else {
                            scaled = fontSpan * 46.0f;
                            limit = scaled / 100.0f;
                        }
                    }
                } else {
                    span = fontSpan;
                    rate = 48.0f;
                    scaled = span * rate;
                    limit = scaled / 100.0f;
                }
            } else if (type == FieldType.DT_DBSHO || type == FieldType.DT_SBSHO || type == FieldType.DT_DBSH2 || type == FieldType.DT_SBSH2) {
                float shared = sharedSpan;
                if (shared > 0.0f && spaceYaku == 0.0f) {
                    limit = shared * 77.0f / 79.0f;
                } else {
                    limit = size;
                }
            } else {
                limit = size;
            }
            if (limit < size) {
                size = limit;
            }
        } else if (type == FieldType.DT_SNAME || type == FieldType.DT_SRNM1 || type == FieldType.DT_SRNM2 || type == FieldType.DT_SRNM3
                || type == FieldType.DT_SRNM4 || type == FieldType.DT_SRNM5) {
            // The sender name is held to 68% of the recipient name span, so 91 gives 61.88. Only
            // integer parts are compared, so a size of 61.9 stays.
            float last = lastSpan;
            if (last > 0.0f) {
                limit = last * 68.0f / 100.0f;
                if ((int) limit < (int) size) {
                    size = limit;
                }
            }
        }
        // No part may exceed its per-character share of the line.
        float perChar = (float) area.dy / length;
        if (size > perChar) {
            size = canScale(perChar);
        }
        // The condition holds only for the sender name, which fits against its own size; every
        // other part fits against the smaller of size and the per-character share.
        float min = Math.min((type == FieldType.DT_DNAME ? 1 : 0) == 0 && (type == FieldType.DT_SNAME ? 0 : flag) == 0
                && type != FieldType.DT_DRNM1 && type != FieldType.DT_DRNM2 && type != FieldType.DT_DRNM3 && type != FieldType.DT_DRNM4
                && type != FieldType.DT_DRNM5 && type != FieldType.DT_SRNM1 && type != FieldType.DT_SRNM2 && type != FieldType.DT_SRNM3
                && type != FieldType.DT_SRNM4 && type != FieldType.DT_SRNM5 ? size * 100.0f / 100.0f : perChar, size);
        // fitFontSize then moves the size to the largest step whose cell fits that width. The cell
        // measured at the result is stored in page units, along Y for vertical text and X for
        // horizontal.
        float fitted = fitFontSize(size, min);
        group.items.get(idx).posX = fitted;
        fontDrawer.setFontSize(group.items.get(idx).posX, 640.0f, 640.0f);
        Offset cell = fontDrawer.measureCell();
        group.items.get(idx).angle = fontVertical ? viewToPageY((float) cell.dy) : viewToPageX((float) cell.dx);
        // For the sender name, the measured cell replaces the width when computing the pitch
        // below.
        if (type == FieldType.DT_SNAME) {
            min = group.items.get(idx).angle;
        }
        // Spreads any spare line length evenly. With dy 600, a cell of 90 and 6 characters, 60 is
        // left over, so the pitch is 10; with dy 500, -40 is left over, so the pitch is -40 / 6 =
        // -6.
        if ((type == FieldType.DT_DNAME || type == FieldType.DT_SNAME) && length != 0) {
            int lineLen = area.dy;
            int charSize = (int) min;
            int rest = lineLen - charSize * length;
            int over;
            if (rest > 0) {
                spacing = rest / length;
                over = lineLen - (charSize + spacing) * length;
            } else if (rest < 0) {
                over = -rest;
            } else {
                over = 0;
            }
            int pitch = over > 0 ? spacing - over / length : spacing;
            group.items.get(idx).alpha = pitch;
        }
    }
}
