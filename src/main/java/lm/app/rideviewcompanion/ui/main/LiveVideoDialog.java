/*
 * Shows a full-screen live view of the dashcam surface, rotated 90 degrees, with an ADAS guide
 * overlay for each camera. The constructor only stores its inputs; onCreate looks up the views,
 * wires the mode label (flips the shared viewModel.isEditingGuides), the camera switch and the
 * close button, then sizes the video and overlay views from the surface and video aspect ratios.
 * It also scales both 1280x720 bound rects to the video view's size. On API 24 and later it sets
 * the crop on LiveVideoView and starts its frame copy thread, which close and onStop both stop by
 * pausing and quitting that thread's looper.
 */
package lm.app.rideviewcompanion.ui.main;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import lm.app.rideviewcompanion.R;
import lm.app.rideviewcompanion.main.MainViewModel;
import lm.app.rideviewcompanion.ui.fragment.OnDialogDismissResult;

/**
 * Dialog in charge of displaying the live footage, and toggling ADAS bounds on/off.
 */
public class LiveVideoDialog extends Dialog {

    public SurfaceView surfaceView;
    public LiveVideoView videoView;
    public TextView modeLabel;
    public ImageView closeButton;

    public AdasBoundView adasBoundView;
    public DriverAdasBoundView driverAdasBoundView;
    /**
     * Held in the 1280x720 space until onCreate replaces both rects with copies scaled to the
     * video view's size.
     */
    public Rect adasBounds;
    public Rect driverAdasBounds;

    public OnDialogDismissResult dismissListener;

    /**
     * Selects which overlay and which half of the frame are shown; the camera switch flips it and
     * the close button reports it to dismissListener.
     */
    public boolean frontCamera;
    public MainViewModel viewModel;
    public boolean portraitMode;
    public ShowGuidesCallBack showGuidesCallBack;

    public int videoWidth;
    public int videoHeight;

    public ImageView cameraSwitch;

    /**
     * @param context          context
     * @param surfaceView      video source
     * @param viewModel        view model
     * @param showGuidesCallBack guide show callback
     */
    public LiveVideoDialog(Context context, SurfaceView surfaceView, boolean isPortraitMode,
                           boolean frontCamera, int videoWidth, int videoHeight, float videoRatio,
                           float surfaceRatio, Rect adasBounds, Rect driverAdasBounds,
                           MainViewModel viewModel, ShowGuidesCallBack showGuidesCallBack) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        // The fields take the arguments crosswise, so arguments 1280 and 720 give videoWidth 720
        // and videoHeight 1280; every ratio and size in onCreate uses these stored values.
        this.videoWidth = videoHeight;
        this.videoHeight = videoWidth;

        this.surfaceView = surfaceView;
        this.showGuidesCallBack = showGuidesCallBack;

        // ADAS bounds, based on the 1280x720 dimensions
        this.adasBounds = adasBounds;
        this.driverAdasBounds = driverAdasBounds;

        // Currently streamed camera source
        this.frontCamera = frontCamera;

        this.portraitMode = isPortraitMode;
        this.viewModel = viewModel;
    }

    /**
     * Shows or hides only the current camera's overlay, depending on viewModel.isEditingGuides. The
     * other camera's overlay is left as it is, so callers hide it first.
     */
    public final void updateViews(){
        // The outer if has no braces and each inner if/else is a single statement, so the second
        // else pairs with frontCamera.
        if (frontCamera)
            if (viewModel.isEditingGuides)  {
                modeLabel.setText(R.string.with_bounds);
                adasBoundView.setVisibility(View.VISIBLE);
            }
            else {
                modeLabel.setText(R.string.without_bounds);
                adasBoundView.setVisibility(View.INVISIBLE);
            }
        else
            if (viewModel.isEditingGuides) {
                modeLabel.setText(R.string.with_bounds);
                driverAdasBoundView.setVisibility(View.VISIBLE);
            } else {
                modeLabel.setText(R.string.without_bounds);
                driverAdasBoundView.setVisibility(View.INVISIBLE);
            }
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_live_video);

        videoView = findViewById(R.id.live_video_view);
        adasBoundView = findViewById(R.id.adas_bound_view);
        driverAdasBoundView = findViewById(R.id.driver_adas_bound_view);
        cameraSwitch = findViewById(R.id.camera_switch);
        adasBoundView.large = true;

        driverAdasBoundView.large = true;
        modeLabel = findViewById(R.id.mode_label);

        closeButton = findViewById(R.id.close_button);

        // The camera switch exists only in portrait mode, where each camera fills one half of the
        // source frame.
        if (!portraitMode) {
            cameraSwitch.setVisibility(View.GONE);
        } else {
            cameraSwitch.setRotation(90);
        }


        // The other camera's overlay is hidden before the shared isEditingGuides flag flips, because
        // updateViews only touches the current camera's overlay.
        modeLabel.setOnClickListener((view) -> {
            if (frontCamera) {
                adasBoundView.setVisibility(View.VISIBLE);
                driverAdasBoundView.setVisibility(View.GONE);
            } else {
                adasBoundView.setVisibility(View.GONE);
                driverAdasBoundView.setVisibility(View.VISIBLE);
            }
            // XOR with true flips the flag, and it lives on the view model rather than on this
            // dialog.
            viewModel.isEditingGuides ^= true;
            updateViews();
            showGuidesCallBack.onGuidesToggled();
        });

        // Both overlays are hidden first because updateViews only touches the newly selected
        // camera's overlay; setCameraSide then moves the crop to the other half.
        cameraSwitch.setOnClickListener((view) -> {
            adasBoundView.setVisibility(View.GONE);
            driverAdasBoundView.setVisibility(View.GONE);
            frontCamera = !frontCamera;
            updateViews();

            videoView.setCameraSide(frontCamera);
        });

        closeButton.setOnClickListener((v) -> {
            // paused is set before the looper quits so requestFrame stops rescheduling; below API
            // 24 no copy thread exists, so the guard keeps copyHandler untouched.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                videoView.paused = true;
                videoView.copyHandler.getLooper().quit();
            }
            // The listener is optional and learns which camera was selected last.
            if (dismissListener != null) dismissListener.onDialogDismissed(frontCamera);
            dismiss();
        });

        adasBoundView.setRotationDegrees(90);
        driverAdasBoundView.setRotationDegrees(90);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        float videoRatio = Float.valueOf(videoWidth) / videoHeight;
        // surfaceView must already be laid out with a nonzero size, or this ratio is undefined and
        // the bitmap created below cannot be made.
        float surfaceRatio = Float.valueOf(surfaceView.getWidth()) / surfaceView.getHeight();

        // Find the ideal dimensions for the current case
        ViewGroup.LayoutParams videoViewParams = videoView.getLayoutParams();
        ViewGroup.LayoutParams adasParams = adasBoundView.getLayoutParams();
        ViewGroup.LayoutParams viewDriverParams = driverAdasBoundView.getLayoutParams();
        // The surface is taller relative to video aspect, so fit the height
        if (surfaceRatio < videoRatio) {
            // Set the maximum height minus 50px
            videoViewParams.width = videoHeight - 50;
            // Example: videoWidth 720, videoHeight 1280 give videoRatio 0.5625; surfaceRatio 0.54
            // picks this branch, giving width 1230 and height (int)(691.2) - 50 = 641.
            videoViewParams.height = (int) (videoHeight * surfaceRatio) - 50;

            // The overlays get the same two sizes with width and height exchanged, matching the 90
            // degree rotation given to them above.
            adasParams.height = videoHeight - 50;
            adasParams.width = (int) (videoHeight * surfaceRatio) - 50;
            viewDriverParams.height = videoHeight - 50;
            viewDriverParams.width = (int) (videoHeight * surfaceRatio) - 50;
        } else {
            // The surface is wider or the same as the video aspect,
            // so fit the width

            videoViewParams.width = (int) (videoWidth * surfaceRatio) - 50;
            // Example: surfaceRatio 0.6 gives width (int)(432.0) - 50 = 382 and height 670.
            videoViewParams.height = videoWidth - 50;
            adasParams.height = (int) (videoWidth * surfaceRatio) - 50;
            adasParams.width = videoWidth - 50;
            viewDriverParams.height = (int) (videoWidth * surfaceRatio) - 50;
            viewDriverParams.width = videoWidth - 50;
        }

        videoView.setLayoutParams(videoViewParams);
        adasBoundView.setLayoutParams(adasParams);
        driverAdasBoundView.setLayoutParams(viewDriverParams);

        ConstraintLayout.LayoutParams modeLabelParams = (ConstraintLayout.LayoutParams) modeLabel.getLayoutParams();
        // The margin grows by the label's old width plus height plus 90, then width and height are
        // exchanged for the rotation below; example: 200 by 60 adds 350 and becomes 60 by 200.
        modeLabelParams.bottomMargin += modeLabelParams.width + 90 + modeLabelParams.height;
        int temp = modeLabelParams.width;
        modeLabelParams.width = modeLabelParams.height;
        modeLabelParams.height = temp;
        modeLabel.setLayoutParams(modeLabelParams);

        // Account for the difference in video and view size
        adasBounds = scaleRect(adasBounds, videoViewParams.height, videoViewParams.width);
        adasBoundView.setBounds(adasBounds);

        // As with adasBounds, the view's height is passed as the new width, so x values scale by
        // height; with height 641, left 640 becomes 640 * 641 / 1280 = 320 after integer division.
        driverAdasBounds = scaleRect(driverAdasBounds, videoViewParams.height, videoViewParams.width);
        driverAdasBoundView.setBounds(driverAdasBounds);

        modeLabel.setRotation(90);

        // Below API 24 the video view stays paused, so its onDraw draws nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            videoView.sourceView = surfaceView;

            // Create the frame bitmap and pick the part of the source to show
            videoView.frameBitmap = Bitmap.createBitmap(surfaceView.getWidth(), surfaceView.getHeight(), Bitmap.Config.ARGB_8888);
            // Example with a 1080 wide frame: portrait gives cropWidth 540 and cropX 0 for the
            // front camera or 540 otherwise; landscape uses all 1080 from 0.
            if (portraitMode) {
                videoView.cropWidth = videoView.frameBitmap.getWidth() / 2;
                if (frontCamera) {
                    videoView.cropX = 0;
                } else {
                    videoView.cropX = videoView.frameBitmap.getWidth() / 2;
                }
            } else {
                videoView.cropX = 0;
                videoView.cropWidth = videoView.frameBitmap.getWidth();
            }
            videoView.cropHeight = videoView.frameBitmap.getHeight();
            videoView.rotationMatrix = new Matrix();
            videoView.rotationMatrix.setRotate(90);
            // Keep the crop inside the frame
            videoView.cropWidth = Math.min(videoView.cropWidth, videoView.frameBitmap.getWidth() - videoView.cropX);
            videoView.cropHeight = Math.min(videoView.cropHeight, videoView.frameBitmap.getHeight() - 0);
            // PixelCopy completion callbacks are delivered on this thread's looper through
            // copyHandler.
            videoView.copyThread = new HandlerThread("LiveVideoView");
            videoView.copyThread.start();
            videoView.copyHandler = new Handler(videoView.copyThread.getLooper());
            videoView.paused = false;
            // requestFrame starts the 200 ms copy loop and invalidate starts the draw loop; both
            // stop once paused is true.
            videoView.requestFrame();
            videoView.invalidate();
        }

        // Runs last so the label text and overlay visibility match isEditingGuides and the current
        // camera.
        updateViews();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Same teardown as the close button, so leaving the dialog by any path stops frame
        // copying.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            videoView.paused = true;
            videoView.copyHandler.getLooper().quit();
        }
    }

    /**
     * Scales a rect from the 1280x720 space to another size.
     *
     * @param originalRect    original rect
     * @param newScreenWidth  new screen width
     * @param newScreenHeight new screen height
     * @return new scaled rect
     */
    public final Rect scaleRect(Rect originalRect, int newScreenWidth, int newScreenHeight) {
        // A null rect passes through as null.
        if (originalRect == null) return null;

        // Each coordinate is multiplied before dividing, so integer division truncates only once.
        return new Rect(
                originalRect.left * newScreenWidth / 1280,
                originalRect.top * newScreenHeight / 720,
                originalRect.right * newScreenWidth / 1280,
                originalRect.bottom * newScreenHeight / 720
        );
    }

    /**
     * Fired after each tap on the mode label, once isEditingGuides has flipped.
     */
    public interface ShowGuidesCallBack {
        void onGuidesToggled();
    }
}
