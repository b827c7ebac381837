/*
 * Landscape variant of the frame camera: it changes only the layout and the turn, and a turn of 0
 * leaves the preview's width and height unswapped when the area is fitted.
 */
package jp.co.norlarel.mamedroid.fudemameapp.bunmen.activity;

import jp.co.fudemame.fudeandroid.R;

/**
 * Frame camera for a landscape card: the screen is landscape, so the camera's picture is shown
 * and saved as it comes.
 */
public class FrameCameraLandActivity extends FrameCameraActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_frame_camera_land;
    }

    @Override
    protected int getDisplayRotation() {
        return 0;
    }
}
