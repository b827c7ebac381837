/*
 * Renders a PDF target by flattening the settings objects into one native call. The constructor
 * rejects any null collaborator and stores them. startRender then runs renderPDF only for PDF
 * targets. renderPDF fills in a fixed default for each missing PrintSize, Finishing, NupLayout or
 * TrimmingBox. It maps the public enums to native int codes through three EnumMap helpers and
 * calls jniStartRenderPDF. The returned int array is kept in errorCodes_, so callers read
 * getErrorCodes only after startRender; renderNotifyCallback passes progress notifications to the
 * NotifyCallback given at construction.
 */
package jp.co.fenrovex.android.genie;

import android.content.Context;
import android.content.res.AssetManager;

import java.nio.ByteBuffer;
import java.util.EnumMap;

/**
 *  Render for GenieSDK.<br>
 */
public class GenieRender {
    // C++ order define
    private static final int IDX_ORDER_2UP_TOP_TO_BOTTOM = 0;
    /**
     * Each value here is paired with one NupOrder constant in NupOrderUtil; renderPDF sends -1 for
     * the order when no Nup layout is set, so -1 must not be reused as a code here.
     */
    private static final int IDX_ORDER_2UP_BOTTOM_TO_TOP = 1;
    private static final int IDX_ORDER_2UP_RIGHT_TO_LEFT = 2;
    private static final int IDX_ORDER_2UP_LEFT_TO_RIGHT = 3;
    private static final int IDX_ORDER_NUP_LEFTTOP_TO_RIGHT = 4;
    private static final int IDX_ORDER_NUP_LEFTTOP_TO_BOTTOM = 5;
    private static final int IDX_ORDER_NUP_RIGHTTOP_TO_LEFT = 6;
    private static final int IDX_ORDER_NUP_RIGHTTOP_TO_BOTTOM = 7;

    // C++ orientation define
    private static final int IDX_ORIENTATION_PORTRAIT = 0;
    /**
     * Reached through OutputOrientationUtil; when there is no PrintSize, renderPDF sends
     * ORIENTATION_SAME_AS_INPUT, which maps to 2.
     */
    private static final int IDX_ORIENTATION_LANDSCAPE = 1;
    private static final int IDX_ORIENTATION_SAME_AS_INPUT = 2;

    // C++ rotation180 define
    private static final int IDX_ROTATION_180_NONE = 0;
    /**
     * Mapped by OutputRotation180Util; when no Finishing is set, renderPDF sends
     * ROTATION_180_NONE, which maps to 0.
     */
    private static final int IDX_ROTATION_180_EVEN_PAGE = 1;
    private static final int IDX_ROTATION_180_ODD_PAGE = 2;
    private static final int IDX_ROTATION_180_ALL_PAGE = 3;

    private Context appContext_;

    /**
     * Receives every call made to renderNotifyCallback, and its boolean reply is returned
     * unchanged.
     */
    private NotifyCallback notifyCallback_;
    private RenderTarget renderTarget_;
    private RenderSettings renderSettings_;
    private ResourceInAssets resourceInAssets_;
    private UserSettings userSettings_;

    /**
     * Null until renderPDF runs. Afterwards it holds either the three seeded codes or whatever
     * array the native call returned.
     */
    private int[] errorCodes_;

    static {
        // Runs once when the class is initialized, so the genie library must load before any
        // instance exists; otherwise jniStartRenderPDF cannot be bound.
        System.loadLibrary("genie");
    }

    /**
     * Get the error code. (Return value of the native method)
     *
     * @return Render error code
     */
    public int[] getErrorCodes() {
        // Returns the field itself, not a copy, and gives null if startRender has not yet reached
        // renderPDF.
        return errorCodes_;
    }

    /**
     * Start render
     *
     * @return Refer {@link jp.co.fenrovex.android.genie.GenieDefine}
     */
    public int startRender() {
        // Stays 0 when the target is not a PDF: nothing is rendered, and errorCodes_ keeps its
        // previous value, which is null on a fresh instance.
        int result = 0;

        if (renderTarget_.isPDFTarget()) {
            result = renderPDF();
        }

        return result;
    }

    /**
     * Render for GenieSDK constructor
     *
     * @param appContext Application context
     * @param notifyCallback Notify callback set instance
     * @param renderTarget Render target
     * @param renderSettings Render setting
     * @param resourceInAssets Resource in assets set instance
     *
     * @throws IllegalArgumentException params is null
     */
    public GenieRender(Context appContext, NotifyCallback notifyCallback,
            RenderTarget renderTarget, RenderSettings renderSettings, ResourceInAssets resourceInAssets) {
        // Delegates to the full constructor with a new UserSettings(0), so userSettings_ is never
        // null and all checks live in one place.
        this(appContext, notifyCallback, renderTarget, renderSettings, resourceInAssets, new UserSettings(0));
    }

    /**
     * GenieRender constructor
     *
     * @param appContext Application context
     * @param notifyCallback Notify callback set instance
     * @param renderTarget Render target
     * @param renderSettings Render settings
     * @param resourceInAssets Resource in assets set instance
     * @param userSettings User settings
     *
     * @throws IllegalArgumentException params is null
     */
    public GenieRender(Context appContext, NotifyCallback notifyCallback,
            RenderTarget renderTarget, RenderSettings renderSettings,
            ResourceInAssets resourceInAssets, UserSettings userSettings) {

        // Checks run in parameter order, so when several arguments are null the message names the
        // first one; no field is assigned until all six checks pass.
        if (appContext == null) {
            throw new IllegalArgumentException("Invalid application context");
        }

        if (notifyCallback == null) {
            throw new IllegalArgumentException("Invalid notify callback");
        }

        if (renderTarget == null) {
            throw new IllegalArgumentException("Invalid render target");
        }

        if (renderSettings == null) {
            throw new IllegalArgumentException("Invalid render settings");
        }

        if (resourceInAssets == null) {
            throw new IllegalArgumentException("Invalid resource in assets");
        }

        if (userSettings == null) {
            throw new IllegalArgumentException("Invalid User settings");
        }

        this.appContext_ = appContext;
        this.notifyCallback_ = notifyCallback;
        this.renderTarget_ = renderTarget;
        this.renderSettings_ = renderSettings;
        this.resourceInAssets_ = resourceInAssets;
        this.userSettings_ = userSettings;
    }

    /**
     * Render PDF
     *
     * @return Refer {@link jp.co.fenrovex.android.genie.GenieDefine}
     */
    private int renderPDF() {
        int result;

        try {

            // Seeds errorCodes_ before any getter or native call. If anything below throws, the
            // catch leaves these values in place and the result comes from the first one.
            errorCodes_ = new int[3];
            errorCodes_[0] = 134217728;
            errorCodes_[1] = 1;
            errorCodes_[2] = 218103808;

            // PrintSize and Finishing may each be null; every argument below that depends on them
            // substitutes a fixed default instead.
            PrintSize printSize = renderSettings_.getPrintSize();
            Finishing finishing = renderSettings_.getFinishing();
            NupLayout nupLayout = null;
            TrimmingBox trimmingBox = null;

            // NupLayout and TrimmingBox are read only through a non-null PrintSize; otherwise they
            // stay null and their own defaults apply below.
            if (printSize != null) {
                nupLayout = printSize.getNupLayout();
            }
            if (printSize != null) {
                trimmingBox = printSize.getTrimmingBox();
            }
            // Argument order must match the native signature exactly. With no PrintSize, both
            // edges are 0 and the orientation is SAME_AS_INPUT. autoRotate and paperFitting are
            // true, the roll width is 0 and paperSaving is false. With no NupLayout, nup is 1, the
            // order is -1 and both margins are 0. With no TrimmingBox, all four offsets are 0. The
            // returned array replaces the seeded one.
            errorCodes_ = jniStartRenderPDF(renderTarget_.getPdfDocument().getFile().getAbsolutePath(),
                    renderTarget_.getPdfDocument().getPassword(),
                    GenieDefine.OutputFormatUtil.get(renderSettings_.getOutputFormat()),
                    ((printSize != null) ? printSize.getMediaShortEdge() : 0),
                    ((printSize != null) ? printSize.getMediaLongEdge() : 0),
                    OutputOrientationUtil.get((printSize != null) ? printSize.getOrientation() : GenieDefine.OutputOrientation.ORIENTATION_SAME_AS_INPUT),
                    ((printSize != null) ? printSize.isAutoRotate() : true),
                    ((printSize != null) ? printSize.isPaperFitting() : true),
                    renderSettings_.getDpiOfPrintSize(),
                    renderSettings_.getPageRange(),
                    renderSettings_.getBandWidth(),
                    ((printSize != null) ? printSize.getRollPaperWidthPixel() : 0),
                    ((printSize != null) ? printSize.isPaperSaving() : false),
                    OutputRotation180Util.get((finishing != null) ? finishing.getOutputRotation180() : GenieDefine.OutputRotation180.ROTATION_180_NONE),
                    ((finishing != null) ? finishing.isReverse() : false),
                    renderTarget_.getPdfDocument().getNumPages(),
                    ((resourceInAssets_ != null) ? resourceInAssets_.getFontFileNames() : null),
                    ((resourceInAssets_ != null) ? resourceInAssets_.getAssetManager() : null),
                    userSettings_.getMemoryLimit(),
                    resourceInAssets_.getIccRgb(),
                    resourceInAssets_.getIccCmyk(),
                    userSettings_.getIntervalOfUpdateProgress(),
                    (nupLayout != null) ? nupLayout.getNup() : 1,
                    (nupLayout != null) ? NupOrderUtil.get(nupLayout.getOrder()) : -1,
                    (nupLayout != null) ? nupLayout.getCenterMargin().getCenterMarginX() : 0,
                    (nupLayout != null) ? nupLayout.getCenterMargin().getCenterMarginY() : 0,
                    (trimmingBox != null) ? trimmingBox.getOffsetTop() : 0,
                    (trimmingBox != null) ? trimmingBox.getOffsetBottom() : 0,
                    (trimmingBox != null) ? trimmingBox.getOffsetLeft() : 0,
                    (trimmingBox != null) ? trimmingBox.getOffsetRight() : 0 );

        } catch(Exception e) {
            // The result is taken from the error codes set before the call
        }

        // A null or empty array from the native call yields the fixed fallback code; otherwise the
        // first element is the result. Example: if getPdfDocument throws while arguments are
        // built, the seeded array remains and 134217728 is returned.
        result = ((errorCodes_ == null) || (errorCodes_.length == 0)) ? 83886080 : errorCodes_[0];
        return result;
    }

    /**
     * Render notify callback
     *
     * @param processNo Notify process number
     * @param processTypeCode Notify process type
     * @param reasonCode Notify reason code
     * @param imageBuffer  print buffer
     * @param objectIf Object If
     *
     * @return A call stop setting.  true: Stop, false: Continue stop
     */
    private boolean renderNotifyCallback(int processNo, int processTypeCode, int reasonCode,
            ByteBuffer imageBuffer, Object objectIf) {

        // Forwards all five arguments unchanged. Per the doc comment, returning true asks
        // rendering to stop and false lets it continue.
        return notifyCallback_.renderNotifyCallback(processNo, processTypeCode, reasonCode, imageBuffer, objectIf);
    }

    /**
     * Start Render PDF.
     * Start render PDF using named parameters.
     *
     * @return start_pdf error code
     */
    private native int[] jniStartRenderPDF(String fileName,
                                String password,
                                int outputFormat,
                                int mediaShortEdge,
                                int mediaLongEdge,
                                int orientation,
                                boolean autoRotate,
                                boolean paperFitting,
                                int dpiOfPrintSize,
                                String pageRange,
                                int bandWidth,
                                int rollPaperWidthPixel,
                                boolean paperSaving,
                                int outputRotation180,
                                boolean reverse,
                                int numPages,
                                String[] fontFileNames,
                                AssetManager assetManager,
                                int memoryLimit,
                                String iccRgb,
                                String iccCmyk,
                                int intervalOfUpdateProgress,
                                int nup,
                                int nupOrder,
                                double nupMarginX,
                                double nupMarginY,
                                int offsetUp,
                                int offsetDown,
                                int offsetLeft,
                                int offsetRight);

    /**
     * Converts OutputRotation180 into the int codes above. The raw EnumMap is filled once in the
     * static initializer and is only read afterwards.
     */
    private static class OutputRotation180Util {
        private static EnumMap outputRotation180Map;

        static {
            outputRotation180Map = new EnumMap(GenieDefine.OutputRotation180.class);
            outputRotation180Map.put(GenieDefine.OutputRotation180.ROTATION_180_NONE, IDX_ROTATION_180_NONE);
            outputRotation180Map.put(GenieDefine.OutputRotation180.ROTATION_180_EVEN_PAGE, IDX_ROTATION_180_EVEN_PAGE);
            outputRotation180Map.put(GenieDefine.OutputRotation180.ROTATION_180_ODD_PAGE, IDX_ROTATION_180_ODD_PAGE);
            outputRotation180Map.put(GenieDefine.OutputRotation180.ROTATION_180_ALL_PAGE, IDX_ROTATION_180_ALL_PAGE);
        }

        private static Integer get(GenieDefine.OutputRotation180 outputRotation180) {
            // Gives null for a constant not put in the map. In renderPDF that null would throw on
            // unboxing to int, and the catch there would then return the seeded first code.
            return (Integer)outputRotation180Map.get(outputRotation180);
        }
    }

    /**
     * Same lookup pattern for OutputOrientation, covering the three constants put below; a missing
     * key yields null just as in OutputRotation180Util.
     */
    private static class OutputOrientationUtil {
        private static EnumMap outputOrientationMap;

        static {
            outputOrientationMap = new EnumMap(GenieDefine.OutputOrientation.class);

            outputOrientationMap.put(GenieDefine.OutputOrientation.ORIENTATION_PORTRAIT, IDX_ORIENTATION_PORTRAIT);
            outputOrientationMap.put(GenieDefine.OutputOrientation.ORIENTATION_LANDSCAPE, IDX_ORIENTATION_LANDSCAPE);
            outputOrientationMap.put(GenieDefine.OutputOrientation.ORIENTATION_SAME_AS_INPUT, IDX_ORIENTATION_SAME_AS_INPUT);
        }

        private static Integer get(GenieDefine.OutputOrientation outputOrientation) {
            return (Integer)outputOrientationMap.get(outputOrientation);
        }
    }

    /**
     * Maps the eight NupOrder constants to 0–7. NupLayout's constructor accepts only these eight,
     * four with nup 2 and four with nup 4, so a validated layout always finds its order here.
     */
    private static class NupOrderUtil {
        private static EnumMap nupOrderMap;

        static {
            nupOrderMap = new EnumMap(GenieDefine.NupOrder.class);

            nupOrderMap.put(GenieDefine.NupOrder.ORDER_2UP_TOP_TO_BOTTOM, IDX_ORDER_2UP_TOP_TO_BOTTOM);
            nupOrderMap.put(GenieDefine.NupOrder.ORDER_2UP_BOTTOM_TO_TOP, IDX_ORDER_2UP_BOTTOM_TO_TOP);
            nupOrderMap.put(GenieDefine.NupOrder.ORDER_2UP_RIGHT_TO_LEFT, IDX_ORDER_2UP_RIGHT_TO_LEFT);
            nupOrderMap.put(GenieDefine.NupOrder.ORDER_2UP_LEFT_TO_RIGHT, IDX_ORDER_2UP_LEFT_TO_RIGHT);

            nupOrderMap.put(GenieDefine.NupOrder.ORDER_NUP_LEFTTOP_TO_RIGHT, IDX_ORDER_NUP_LEFTTOP_TO_RIGHT);
            nupOrderMap.put(GenieDefine.NupOrder.ORDER_NUP_LEFTTOP_TO_BOTTOM, IDX_ORDER_NUP_LEFTTOP_TO_BOTTOM);
            nupOrderMap.put(GenieDefine.NupOrder.ORDER_NUP_RIGHTTOP_TO_LEFT, IDX_ORDER_NUP_RIGHTTOP_TO_LEFT);
            nupOrderMap.put(GenieDefine.NupOrder.ORDER_NUP_RIGHTTOP_TO_BOTTOM, IDX_ORDER_NUP_RIGHTTOP_TO_BOTTOM);
        }

        /**
         * Consulted only when a NupLayout exists; renderPDF passes -1 itself rather than looking
         * up a null order.
         */
        private static Integer get(GenieDefine.NupOrder gpNupOrder) {
            return (Integer)nupOrderMap.get(gpNupOrder);
        }
    }
}
