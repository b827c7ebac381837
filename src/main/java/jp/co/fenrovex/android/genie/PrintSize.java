package jp.co.fenrovex.android.genie;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings about print size of print data created by the library.
 */
public class PrintSize {

    /**
     * Minimum value of the short side of the media
     */
    private static final int MEDIA_SHORT_EDGE_MIN = 1;

    /**
     * Maximum value of the short side of the media. (Max of JAVA Integer)
     */
    private static final int MEDIA_SHORT_EDGE_MAX = Integer.MAX_VALUE;

    /**
     * Maximum value of the long side of the media. (Max of JAVA Integer)
     */
    private static final int MEDIA_LONG_EDGE_MAX = Integer.MAX_VALUE;

    /**
     * Minimum value of the roll paper width. (In pixels)
     */
    private static final int ROLL_PAPER_WIDTH_PIXEL_MIN = 1;

    /**
     *  Maximum value of the roll paper width. (Max of JAVA Integer)
     */
    private static final int ROLL_PAPER_WIDTH_PIXEL_MAX = Integer.MAX_VALUE;

    /**
     * Valid dpi of Print Size
     */
    private static final List validListDpiOfPrintSize_ = new ArrayList<Integer>(7){
        // A double-brace list of the only dpi values that loadDpiOfPrintSize and the roll paper
        // constructor accept.
        static final long serialVersionUID = 1L;
        {
            add(72);
            add(80);
            add(96);
            add(150);
            add(300);
            add(600);
            add(1200);
        }
    };

    /**
     * Short side of the media
     */
    private int mediaShortEdge_ = 0;

    /**
     * Long side of the media
     */
    private int mediaLongEdge_ = 0;

    /**
     * Output orientation
     */
    private GenieDefine.OutputOrientation orientation_ = GenieDefine.OutputOrientation.ORIENTATION_PORTRAIT;

    /**
     * The flag of auto rotation
     */
    private boolean autoRotate_ = false;

    /**
     * Roll paper width (pixels)
     */
    private int rollPaperWidthPixel_ = 0;

    /**
     * Dpi of print size
     */
    private int dpiOfPrintSize_ = 0;

    /**
     * Whether the paper should fit the paper
     */
    private boolean paperFitting_ = false;

    /**
     * The flag of whether paper should be saved
     */
    private boolean paperSaving_ = false;

    /**
     * Nup layout set instance
     */
    private NupLayout nupLayout_ = null;

    /**
     * Trimming box set instance
     */
    private TrimmingBox trimmingBox_ = null;

    /**
     * Only prevent an empty constructor.
     */
    private PrintSize() {
    }

    /**
     * Throw when the trimming box does not fit into the media
     *
     * @param mediaShortEdge MediaShort edge
     * @param mediaLongEdge MediaLong edge
     * @param trimmingBox Trimming box
     *
     * @throws IllegalArgumentException TrimmingBox is null
     * @throws IllegalArgumentException Invalid Drawing Area
     */
    private void CheckTrimmingBoxInvalid(int mediaShortEdge, int mediaLongEdge, TrimmingBox trimmingBox) {
        if (trimmingBox == null) {
            throw new IllegalArgumentException("TrimmingBox is null");
        }

        // The trimming box is invalid unless one of the branches below finds that it fits.
        boolean invalidTrimming = true;

        int watingUpDown = (trimmingBox.getOffsetTop() + trimmingBox.getOffsetBottom());
        int watingLeftRight = (trimmingBox.getOffsetLeft() + trimmingBox.getOffsetRight());

        // The pair with the larger sum is checked against the long edge. For example, offsets of
        // 10 and 10 top and bottom and 50 and 50 left and right give 20 and 100, so 20 must be
        // under the short edge and 100 under the long edge.
        if (watingUpDown < watingLeftRight) {
            if ((watingUpDown < mediaShortEdge) && (watingLeftRight < mediaLongEdge)) {
                invalidTrimming = false;
            }
        } else {
            if ((watingUpDown < mediaLongEdge) && (watingLeftRight < mediaShortEdge)) {
                invalidTrimming = false;
            }
        }

        if (invalidTrimming) {
            throw new IllegalArgumentException("Invalid Drawing Area");
        }
    }

    /**
     * Load and set DpiOfPrintSize
     *
     * @param dpiOfPrintSize Dpi of printsize
     *
     * @throws IllegalArgumentException Invalid dpi of print size
     */
    private void loadDpiOfPrintSize(int dpiOfPrintSize) {
        // The int is autoboxed to Integer, so contains compares values and not references.
        if (!validListDpiOfPrintSize_.contains(dpiOfPrintSize)) {
            throw new IllegalArgumentException("Invalid dpi of print size");
        }

        dpiOfPrintSize_ = dpiOfPrintSize;
    }

    /**
     * Get the dpi of print size
     *
     * @return Dpi of print size
     */
    int getDpiOfPrintSize() {
        return dpiOfPrintSize_;
    }

    /**
     * Get the long side of the media
     *
     * @return The long side of the media
     */
    int getMediaLongEdge() {
        return mediaLongEdge_;
    }

    /**
     * Get the short side of the media
     *
     * @return Short side of the media
     */
    int getMediaShortEdge() {
        return mediaShortEdge_;
    }

    /**
     * Get the Nup layout
     *
     * @return Nup layout
     */
    NupLayout getNupLayout() {
        return nupLayout_;
    }

    /**
     * Get the output orientation
     *
     * @return Output orientation
     */
    GenieDefine.OutputOrientation getOrientation() {
        return orientation_;
    }

    /**
     * Get roll paper width
     *
     * @return Roll paper width
     */
    int getRollPaperWidthPixel() {
        return rollPaperWidthPixel_;
    }

    /**
     * Get the trimming box
     *
     * @return Trimming box
     */
    TrimmingBox getTrimmingBox() {
        return trimmingBox_;
    }

    /**
     * Whether it is AutoRotation enabled
     *
     * @return  true: Enabled AutoRotation, false: Diabled AutoRotation
     */
    boolean isAutoRotate() {
        return autoRotate_;
    }

    /**
     * Whether the paper should fit the paper
     *
     * @return true: Fit the paper, false: Don't fit the paper
     */
    boolean isPaperFitting() {
        return paperFitting_;
    }

    /**
     * Whether paper should be saved
     *
     * @return true: Save the paper, false: Don't save the paper
     */
    boolean isPaperSaving() {
        return paperSaving_;
    }

    /**
     * When media size is automatic configured
     *
     * @param dpiOfPrintSize Dpi of printSize
     *
     * @throws IllegalArgumentException Invalid dpi of print size
     */
    public PrintSize(int dpiOfPrintSize) {
        // A size of 0 by 0 skips every media and trimming check in the main constructor, and the
        // dpi is validated afterwards.
        this(0, 0, new TrimmingBox(0, 0, 0, 0), GenieDefine.OutputOrientation.ORIENTATION_SAME_AS_INPUT, false, null);
        loadDpiOfPrintSize(dpiOfPrintSize);
    }

    /**
     * When media size is automatic configured
     *
     * @param dpiOfPrintSize Dpi of printsize
     * @param trimmingBox Trimming box
     *
     * @throws IllegalArgumentException Invalid dpi of print size
     */
    public PrintSize(int dpiOfPrintSize, TrimmingBox trimmingBox ) {
        this(0, 0, trimmingBox, GenieDefine.OutputOrientation.ORIENTATION_SAME_AS_INPUT, false, null);
        loadDpiOfPrintSize(dpiOfPrintSize);
    }

    /**
     * PrintSize constructor
     *
     * @param mediaShortEdge Short side of the media
     * @param mediaLongEdge Long side of the media
     * @param orientation Output orientation
     * @param autoRotate The flag of auto rotate
     *
     * @throws IllegalArgumentException Invalid media short edge
     * @throws IllegalArgumentException Invalid media long edge
     * @throws IllegalArgumentException Invalid orientation
     * @throws IllegalArgumentException  Invalid Drawing Area
     */
    public PrintSize(int mediaShortEdge, int mediaLongEdge, GenieDefine.OutputOrientation orientation, boolean autoRotate) {
        this(mediaShortEdge, mediaLongEdge, new TrimmingBox(0, 0, 0, 0), orientation, autoRotate, null);
    }

    /**
     * PrintSize constructor
     *
     * @param mediaShortEdge Short side of the media
     * @param mediaLongEdge Long side of the media
     * @param trimmingBox Trimming box
     * @param orientation Output orientation
     * @param autoRotate The flag of auto rotate
     *
     * @throws IllegalArgumentException Invalid media short edge
     * @throws IllegalArgumentException Invalid media long edge
     * @throws IllegalArgumentException Invalid orientation
     * @throws IllegalArgumentException  Invalid Drawing Area
     */
    public PrintSize(int mediaShortEdge, int mediaLongEdge, TrimmingBox trimmingBox, GenieDefine.OutputOrientation orientation, boolean autoRotate) {
        this(mediaShortEdge, mediaLongEdge, trimmingBox, orientation, autoRotate, null);
    }

    /**
     * PrintSize constructor
     *
     * @param mediaShortEdge Short side of the media
     * @param mediaLongEdge Long side of the media
     * @param orientation Output orientation
     * @param autoRotate The flag of auto rotate
     * @param nupLayout Nup layout
     *
     * @throws IllegalArgumentException Invalid media short edge
     * @throws IllegalArgumentException Invalid media long edge
     * @throws IllegalArgumentException Invalid orientation
     * @throws IllegalArgumentException Conflict Nup & Orientation Same as Input
     * @throws IllegalArgumentException Conflict NupOrder & Orientation Landscape
     * @throws IllegalArgumentException Conflict NupOrder & Orientation Portrait
     * @throws IllegalArgumentException  Invalid Drawing Area
     */
    public PrintSize(int mediaShortEdge, int mediaLongEdge, GenieDefine.OutputOrientation orientation, boolean autoRotate, NupLayout nupLayout) {
        this(mediaShortEdge, mediaLongEdge, new TrimmingBox(0, 0, 0, 0), orientation, autoRotate, nupLayout);
    }

    /**
     * PrintSize constructor
     *
     * @param mediaShortEdge Short side of the media.
     * @param mediaLongEdge Long side of the media.
     * @param trimmingBox Trimming box
     * @param orientation Output orientation.
     * @param autoRotate The flag of auto rotate.
     * @param nupLayout Nup layout
     *
     * @throws IllegalArgumentException Invalid media short edge
     * @throws IllegalArgumentException Invalid media long edge
     * @throws IllegalArgumentException Invalid orientation
     * @throws IllegalArgumentException Conflict Nup & Orientation Same as Input
     * @throws IllegalArgumentException Conflict NupOrder & Orientation Landscape
     * @throws IllegalArgumentException Conflict NupOrder & Orientation Portrait
     * @throws IllegalArgumentException  Invalid Drawing Area
     */
    public PrintSize(int mediaShortEdge, int mediaLongEdge, TrimmingBox trimmingBox, GenieDefine.OutputOrientation orientation, boolean autoRotate, NupLayout nupLayout) {

        // Starts from the field defaults. Of these, the main constructor always overwrites
        // paperFitting_, and it never sets dpiOfPrintSize_ or the roll paper fields.
        this();

        // Both edges zero means the media size is set automatically, so the trimming box, edges
        // and orientation are not checked.
        if ((mediaShortEdge != 0) || (mediaLongEdge != 0)) {
            // The trimming box is checked before the edge range, so when both are wrong the error
            // reported is the drawing area error.
            CheckTrimmingBoxInvalid(mediaShortEdge, mediaLongEdge, trimmingBox);

            if ((mediaShortEdge > 0) && (mediaShortEdge <= MEDIA_SHORT_EDGE_MAX)) {
            } else {
                throw new IllegalArgumentException("Invalid media short edge");
            }

            // The long edge must not be shorter than the short edge.
            if ((mediaShortEdge <= mediaLongEdge) && (mediaLongEdge <= MEDIA_LONG_EDGE_MAX)) {
            } else {
                throw new IllegalArgumentException("Invalid media long edge");
            }

            if (orientation != null) {
            } else {
                throw new IllegalArgumentException("Invalid orientation");
            }
        }

        this.mediaShortEdge_ = mediaShortEdge;
        this.mediaLongEdge_ = mediaLongEdge;
        this.orientation_ = orientation;
        this.autoRotate_ = autoRotate;
        this.nupLayout_ = nupLayout;

        // Paper fitting is always enabled for sizes built through this constructor.
        this.paperFitting_ = true;

        this.trimmingBox_ = trimmingBox;

        if (this.nupLayout_ != null) {
            // The N-up check runs last, after all fields are stored, and it can reset the layout's
            // center margin.
            this.nupLayout_.CheckNupConflict(orientation);
        }
    }

    /**
     * ロールペーパー設定インスタンス生成.
     * <br>
     * ロールペーパー設定のみ設定するインスタンスを生成する。
     *
     * @param rollPaperWidthPixel ロールペーパー幅(ピクセル)
     * @param dpiOfPrintSize 印刷サイズのdpi
     * @param paperFitting 用紙にフィットさせるかどうか
     * @param paperSaving 用紙を節約するかどうか
     *
     * @throws IllegalArgumentException ロールペーパー幅が不正な場合
     */
    public PrintSize(int rollPaperWidthPixel, int dpiOfPrintSize, boolean paperFitting, boolean paperSaving) {

        this();

        // Width runs from 1 up to Integer.MAX_VALUE, and the dpi must be one of the listed values.
        if ((rollPaperWidthPixel <= 0) || (rollPaperWidthPixel > ROLL_PAPER_WIDTH_PIXEL_MAX)) {
            throw new IllegalArgumentException("Invalid roll paper width pixel");
        } else if (!validListDpiOfPrintSize_.contains(dpiOfPrintSize)) {
            throw new IllegalArgumentException("Invalid dpi of print size");
        }

        // Auto rotation is always enabled for roll paper. The media edges stay 0 and the
        // orientation stays PORTRAIT.
        this.autoRotate_ = true;

        this.rollPaperWidthPixel_ = rollPaperWidthPixel;
        this.dpiOfPrintSize_ = dpiOfPrintSize;

        this.paperFitting_ = paperFitting;
        this.paperSaving_ = paperSaving;
    }
}
