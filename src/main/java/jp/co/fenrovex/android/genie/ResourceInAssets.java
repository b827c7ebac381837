package jp.co.fenrovex.android.genie;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * This class keeps a path of Assets folder.
 * You can use this class as an argument.
 */
public class ResourceInAssets {
    /** AssetManager */
    private AssetManager assetManager_;
    /** IccResource */
    private IccResource iccResource_;
    /** FontResource */
    private FontResource fontResource_;

    private ResourceInAssets() {
    }

    // --- for internal use ----------------------------------------------------
    /**
     * Get a the assetManager_ variable .
     * @return AssetManager AssetManager that is a resource management api provided by AndroidSDK.  
     */
    AssetManager getAssetManager() {
        return this.assetManager_;
    }

    /**
     * Get a the fontFileNames_ variable.
     * @return String[] fontFileNames_
     */
    String[] getFontFileNames() {
        // This throws NullPointerException when the three-argument constructor was used, because
        // fontResource_ is then never created.
        return this.fontResource_.fontFileNames_;
    }

    /** 
     *	Get icc_cmyk filename
     *  @return icc_cmyk filename
     */
    String getIccCmyk() {
        return this.iccResource_.icc_cmyk_;
    }

    /** 
     *	Get icc_rgb filename
     *  @return icc_rgb filename
     */
    String getIccRgb() {
        return this.iccResource_.icc_rgb_;
    }

    // /////////////////////////////////////////////////////
    // ////  Define constructor       //////////////////////
    // /////////////////////////////////////////////////////
    /**
     * Construction that is specified the AssetManager and fixed icc profiles.
     *  @param assetManager AssetManager that is a resource management api provided by AndroidSDK. 
     *  @param iccFileRGB icc_rgb filename
     *  @param iccFileCMYK icc_cmyk filename
     */
    public ResourceInAssets(AssetManager assetManager, String iccFileRGB,
            String iccFileCMYK) {
        // Keep the AssetManager. (for loading .icc and .ttf )
        if (assetManager == null) {
            // The null check must come first, because the inner resource classes open their files
            // through assetManager_.
            throw new IllegalArgumentException("Invalid asset manager");
        }
        this.assetManager_ = assetManager;

        // Load each arguments.
        iccResource_ = new IccResource(iccFileRGB, iccFileCMYK);
    }

    /**
     * Construction that is specified the AssetManager, icc profiles and font filenames.
     * @param assetManager AssetManager that is a resource management api provided by AndroidSDK. 
     * @param fontFileNames font filenames. These specify the font pathes used to drawing.
     * @param iccFileRGB icc_rgb filename
     * @param iccFileCMYK icc_cmyk filename
     */
    public ResourceInAssets(AssetManager assetManager, String[] fontFileNames,
            String iccFileRGB, String iccFileCMYK) {
        this(assetManager, iccFileRGB, iccFileCMYK);
        // Load each arguments.
        fontResource_ = new FontResource(fontFileNames);
    }

    public class FontResource {
        /** file name of the font pass to be used by the rendering. */
        private String[] fontFileNames_;

        public FontResource(String[] fontFileNames) {
            // Check load object is null because being argument object.
            if ((fontFileNames == null) || (fontFileNames.length == 0)) {
                throw new IllegalArgumentException(
                        "Invalid font filename array (empty)");
            }
            // Check existence of elements.
            // A file which can't be opened raises an exception.
            for (String fontFileName : fontFileNames) {
                try {
                    // Each stream is opened only to prove the asset exists and is closed at once;
                    // the first missing name throws.
                    InputStream instamp = assetManager_.open(fontFileName);
                    instamp.close();
                } catch (IOException e) {
                    throw new IllegalArgumentException(
                            "Invalid font filename array (not exist file)");
                }
            }
            this.fontFileNames_ = fontFileNames;
        }

    }

    public class IccResource {
        /** internal icc rgb format. */
        private String icc_rgb_;
        /** internal icc cmyk format. */
        private String icc_cmyk_;

        public IccResource(String icc_rgb, String icc_cmyk) {
            // Check load object is null because being argument object.
            if (((icc_rgb == null) || (icc_rgb.length() == 0))
                    || ((icc_cmyk == null) || (icc_cmyk.length() == 0))) {
                throw new IllegalArgumentException(
                        "Invalid icc filepath (empty)");
            }
            /* Check existence of elements.
             * A file which can't be opened raises an IllegalArgumentException. */
            try {
                InputStream instamp = assetManager_.open(icc_rgb);
                instamp.close();
                // The RGB file is opened before the CMYK file, so when both are missing the
                // message does not say which one failed.
                instamp = assetManager_.open(icc_cmyk);
                instamp.close();
            } catch (IOException e) {
                throw new IllegalArgumentException(
                        "Invalid icc filepath (not exist file)");
            }
            this.icc_rgb_ = icc_rgb;
            this.icc_cmyk_ = icc_cmyk;
        }
    }
}
