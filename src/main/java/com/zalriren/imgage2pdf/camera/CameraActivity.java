/*
 * Full-screen camera that takes a JPEG and returns it to the caller. The capture button is tapped,
 * CameraView calls onPictureTaken, the bytes go to a temporary file, and because autoSubmit is
 * true, useMedia sets the file Uri as the result and finishes. The gallery tab starts
 * GalleryActivity instead, and onActivityResult forwards its result unchanged apart from a type
 * and a gallery flag. The camera is started in onResume, stopped in onPause and released in
 * onDestroy. mCapturingImage blocks the back button and other clicks while a capture is pending.
 */
package com.zalriren.imgage2pdf.camera;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraLogger;
import com.otaliastudios.cameraview.CameraOptions;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.Flash;
import com.otaliastudios.cameraview.SessionType;
import com.otaliastudios.cameraview.SizeSelector;
import com.otaliastudios.cameraview.SizeSelectors;
import com.zalriren.imgage2pdf.R;
import com.zalriren.imgage2pdf.imageresizer.ImageResizer;
import com.zalriren.imgage2pdf.imageresizer_utils.ImageWriter;
import com.zalriren.imgage2pdf.utils.ImageUtils;
import com.zalriren.imgage2pdf.utils.MediaFileInfo;
import com.zalriren.imgage2pdf.utils.MediaType;

import java.io.File;
import java.util.ArrayList;

public class CameraActivity extends AppCompatActivity implements CaptureInterface, View.OnClickListener {

    protected ImageButton ivCapture;
    private LinearLayout switchLay;
    protected ImageButton ivFacing;
    protected ImageButton ivFlash;
    protected TextView cameraTxt;
    protected TextView galleryTxt;

    private CameraView camera;
    private static final int REQUEST_GALLERY = 108;
    private static final int REQUEST_SELECT_LOCAL_FILE = 105;
    /**
     * The last temporary capture file. Back navigation deletes it if it exists.
     */
    private File imageSavePath = null;
    private long mStartTime = 0;
    private boolean mIsErrorThrow = false;
    /**
     * True from capturePhoto until onPictureTaken runs.
     */
    private boolean mCapturingImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(R.layout.activity_camera);

        CameraLogger.setLogLevel(0);
        setGUI();
    }




    @Override
    public void addMedia(ArrayList<MediaFileInfo> arrPath) {

    }

    private void setGUI() {
        camera = findViewById(R.id.camera);
        // Picks the biggest size that meets both minimums: the width and area of the default
        // 1024 × 1365 bounds that addMedia resizes to.
        SizeSelector width = SizeSelectors.minWidth(StorageLoaction.DEFAULT_IMAGE_WIDTH_SIZE);
        // Minimum area is 1024 × 1365 = 1,397,760 pixels.
        SizeSelector area = SizeSelectors.minArea(StorageLoaction.DEFAULT_IMAGE_WIDTH_SIZE * StorageLoaction.DEFAULT_IMAGE_HEIGHT_SIZE);
        SizeSelector result = SizeSelectors.biggest();

        // Biggest size with a minimal width and a minimal area
        camera.setPictureSize(SizeSelectors.and(width, area, result));

        cameraTxt = findViewById(R.id.cameraTxt);
        galleryTxt = findViewById(R.id.galleryTxt);
        ivCapture = findViewById(R.id.ivCapture);
        ivFacing = findViewById(R.id.ivFacing);
        ivFlash = findViewById(R.id.ivFlash);
        switchLay = findViewById(R.id.switchLay);

        ivFacing.setOnClickListener(this);
        ivFlash.setOnClickListener(this);

        findViewById(R.id.leftIcon).setOnClickListener(this);
        galleryTxt.setOnClickListener(this);

        ivCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (camera.getSessionType() == SessionType.PICTURE) {
                    capturePhoto();
                }
            }
        });
        // Kept disabled until onCameraOpened, so no capture can be requested before the camera is
        // ready.
        ivCapture.setClickable(false);
        camera.addCameraListener(
                new CameraListener() {
                    @Override
                    public void onCameraOpened(CameraOptions options) {
                        ivCapture.setClickable(true);
                    }

                    @Override
                    public void onPictureTaken(byte[] picture) {
                        // Capture state is reset before the null check, so the button comes back
                        // even when no picture bytes arrive.
                        mCapturingImage = false;
                        ivCapture.setAlpha(1f);
                        ivCapture.setClickable(true);
                        imageSavePath = getOutputPictureFile();
                        if (picture == null) return;
                        // If the write fails, nothing is returned and the screen stays open for
                        // another try.
                        if (ImageWriter.writeToFile(picture, imageSavePath)) {
                            // autoSubmit always returns true here, so the useMedia branch is
                            // taken. The addMedia branch runs only when autoSubmit returns false.
                            if (autoSubmit()) useMedia(Uri.fromFile(imageSavePath).toString());
                            else
                                addMedia(Uri.fromFile(imageSavePath).toString(), MediaType.IMAGE, 0, "jpg", true);
                        }

                    }


                    @Override
                    public void onVideoTaken(File video) {
                    }
                });

        setCameraOptions();
    }

    /**
     * Creates a new temporary file with the "IMG_" prefix and ".jpg" suffix in the capture-images
     * folder.
     */
    protected final File getOutputPictureFile() {

        return ImageUtils.makeTempFile(this, StorageLoaction.SnapHW_Capture_Images, "IMG_", ".jpg");
    }

    /**
     * Highlights the camera tab, dims the gallery tab, shows the facing and flash controls, and
     * refreshes the flash icon to match the current mode.
     */
    private void setCameraOptions() {
        cameraTxt.setTextColor(Color.WHITE);
        cameraTxt.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.camera_selected_tab, 0, 0);
        galleryTxt.setTextColor(ContextCompat.getColor(this, R.color.trans_white));
        galleryTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        switchLay.setVisibility(View.VISIBLE);
        setupFlash();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a capture is pending, so the callback still finds the activity
        // open.
        if (mCapturingImage)
            return;
        if (imageSavePath != null && imageSavePath.exists())
            imageSavePath.delete();
        super.onBackPressed();
    }

    private void capturePhoto() {
        if (camera.getSessionType() != SessionType.PICTURE) {
            return;
        }
        // Dims the button to half opacity and disables it until onPictureTaken re-enables it.
        ivCapture.setAlpha(0.5f);
        mCapturingImage = true;
        ivCapture.setClickable(false);
        camera.capturePicture();
    }

    @Override
    protected void onResume() {
        super.onResume();
        camera.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        camera.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        camera.destroy();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The camera starts only if every permission was granted. An empty grantResults array
        // leaves valid true, so the camera starts then as well.
        boolean valid = true;
        for (int grantResult : grantResults) {
            valid = valid && grantResult == PackageManager.PERMISSION_GRANTED;
        }
        if (valid && !camera.isStarted()) {
            camera.start();
        }
    }

    @Override
    public void useMedia(String pathImg) {
        if (pathImg != null) {
            // Puts the result on the launching intent. The MIME type is image/jpeg for a picture
            // session and video/mp4 otherwise. A null path sets no result and leaves the activity
            // open.
            setResult(RESULT_OK, getIntent().setDataAndType(Uri.parse(pathImg), camera.getSessionType() == SessionType.PICTURE ? "image/jpeg" : "video/mp4"));
            finish();
        }
    }


    @Override
    public boolean autoSubmit() {
        return true;
    }

    @Override
    public void addMedia(String path, int type, int duration, String extension, boolean deleteSource) {
        // Only images are handled. The image is resized to fit within 1024×1365, rotated, and saved
        // at quality 85. The source is deleted only after a successful save.
        if (type == MediaType.IMAGE) {
            // The resized copy goes into the notes folder under a name built from the current time
            // in milliseconds.
            File mediaStorageDir = new File(StorageLoaction.SnapHW_Notes);
            mediaStorageDir.mkdirs();
            // The path arrives as a file Uri string, so getPath turns it back into a file-system
            // path.
            File imageFile = new File(Uri.parse(path).getPath());
            File mediaFile = new File(mediaStorageDir, "IMG_" + System.currentTimeMillis() + ".jpg");
            Bitmap bm = ImageResizer.resize(imageFile, StorageLoaction.DEFAULT_IMAGE_WIDTH_SIZE, StorageLoaction.DEFAULT_IMAGE_HEIGHT_SIZE);
            bm = ImageUtils.rotateBitmap(imageFile.getAbsolutePath(), bm);
            if (bm != null && ImageResizer.saveToFile(bm, mediaFile, 85)) {
                if (deleteSource)
                    imageFile.delete();
                mediaFile.getAbsolutePath();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The gallery result is forwarded as type "other", the same value as
        // CameraIntentKey.OTHER. isFromGallery is always true in this branch, because requestCode
        // was already checked.
        if (requestCode == REQUEST_GALLERY && resultCode == RESULT_OK) {
            data.setType("other");
            boolean isFromGallery = requestCode == CameraActivity.REQUEST_GALLERY;
            data.putExtra(CameraIntentKey.GALLERY, isFromGallery);
            setResult(RESULT_OK, data);
            finish();
        } else if (requestCode == REQUEST_SELECT_LOCAL_FILE && resultCode == RESULT_OK) {
            // Results from the local-file request are forwarded with the DOCS type.
            data.setType(CameraIntentKey.DOCS);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void toggleFlashMode() {

    }

    @Override
    public int getActivityType() {
        return 0;
    }

    public void recordAudio() {
    }

    private void captureVideo() {
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while a capture is pending.
        if (mIsErrorThrow || mCapturingImage) return;

        // Disables the tapped view for 100 ms to swallow double taps.
        v.setClickable(false);
        v.postDelayed(new Runnable() {

            @Override
            public void run() {
                v.setClickable(true);
            }
        }, 100);

        int id = v.getId();
        if (id == R.id.ivFacing) {
            toggleCamera();
        } else if (id == R.id.ivFlash) {
            // Flash cycles AUTO → ON → OFF → AUTO. Any other mode stays as it is. Either way the
            // icon is refreshed afterwards.
            switch (camera.getFlash()) {
                case AUTO:
                    camera.setFlash(Flash.ON);
                    break;
                case ON:
                    camera.setFlash(Flash.OFF);
                    break;
                case OFF:
                    camera.setFlash(Flash.AUTO);
                    break;
            }
            setupFlash();
        } else if (id == R.id.leftIcon) {
            onBackPressed();
        } else if (id == R.id.cameraTxt) {
            // Does nothing if the camera is already in picture mode. Otherwise it switches to
            // picture mode and restores the camera tab styling.
            if (camera.getSessionType() == SessionType.PICTURE) {
                return;
            }
            camera.setSessionType(SessionType.PICTURE);
            setCameraOptions();
        } else if (id == R.id.galleryTxt) {
            Intent intent = new Intent(this, GalleryActivity.class);
            // Opens the gallery with MAX_LIMIT 2000 and ONLY_IMAGE true.
            intent.putExtra("MAX_LIMIT", 2000);
            intent.putExtra("ONLY_IMAGE", true);
            startActivityForResult(intent, REQUEST_GALLERY);
        }

    }

    private void toggleCamera() {
        // toggleFacing returns the new facing, and the icon is set to match it.
        switch (camera.toggleFacing()) {
            case BACK:
                ivFacing.setImageResource(R.drawable.camera_back);
                break;
            case FRONT:
                ivFacing.setImageResource(R.drawable.camera_front);
                break;
        }
    }

    private void setupFlash() {
        switch (camera.getFlash()) {
            case AUTO:
                ivFlash.setImageResource(R.drawable.flash_auto);
                break;
            case ON:
                ivFlash.setImageResource(R.drawable.flash_on);
                break;
            case OFF:
                ivFlash.setImageResource(R.drawable.flash_off);
                break;
        }
    }

}
