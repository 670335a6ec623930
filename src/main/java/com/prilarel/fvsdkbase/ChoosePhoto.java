/*
 * Runs a permission, pick and optional crop sequence across activity callbacks. A pick call
 * records shouldCrop and then either asks for the permission or launches the camera or gallery.
 * The result handlers later read shouldCrop to decide on a crop, and the picked and cropped URIs
 * are read back through the getters. All of this state lives in one instance, so the same
 * ChoosePhoto must receive the results of the requests it started.
 */
package com.prilarel.fvsdkbase;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Picks a picture from the camera or the gallery for a page, optionally cropped to a square. The
 * activity passes its results back: CHOOSE_PHOTO_INTENT to handleGalleryResult or
 * handleCameraResult, then SELECTED_IMG_CROP when cropping; the permission answers to
 * doPickImageFromCamera or doPickImageFromGallery.
 */
public class ChoosePhoto {
    /**
     * These codes tell this class's intents and permission requests apart in the activity's
     * callbacks, so they must differ from every other request code the activity uses.
     */
    public static final int CHOOSE_PHOTO_INTENT = 0x40140;
    public static final int SELECTED_IMG_CROP = 0x40141;
    public static final int REQUEST_CAMERA_PERMISSION = 0x40142;
    public static final int REQUEST_GALLERY_PERMISSION = 0x40143;

    private final Activity activity;
    private boolean shouldCrop = false;
    /** The picture taken or picked, once there is one. */
    private Uri cameraUri = null;
    private Uri cropImageUri = null;

    public ChoosePhoto(Activity activity) {
        this.activity = activity;
    }

    public void pickImageFromCamera(boolean crop) {
        shouldCrop = crop;
        if (activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        } else {
            doPickImageFromCamera();
        }
    }

    public void pickImageFromGallery(boolean crop) {
        shouldCrop = crop;
        // From API 33, reading images needs READ_MEDIA_IMAGES; older versions check
        // READ_EXTERNAL_STORAGE instead.
        String permission = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{permission}, REQUEST_GALLERY_PERMISSION);
        } else {
            doPickImageFromGallery();
        }
    }

    public void doPickImageFromCamera() {
        // The target file is chosen and kept before launching because the camera writes the photo
        // there. The caller reads it back through getCameraUri.
        cameraUri = Uri.fromFile(newImageFile("camera_"));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        activity.startActivityForResult(intent, CHOOSE_PHOTO_INTENT);
    }

    public void doPickImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.fv_choose_photo_title)), CHOOSE_PHOTO_INTENT);
    }

    public void handleGalleryResult(Intent data) {
        // A gallery pick overwrites cameraUri, so getCameraUri gives the chosen picture on either
        // path. data must not be null here.
        cameraUri = data.getData();
        if (shouldCrop) {
            cropImage(cameraUri);
        }
    }

    public void handleCameraResult(Uri uri) {
        if (shouldCrop) {
            cropImage(uri);
        }
    }

    private void cropImage(Uri uri) {
        // The crop goes to a new file of its own, which is read back through getCropImageUrl once
        // SELECTED_IMG_CROP returns. The extras ask for a 1:1 area scaled to 300x300, written to
        // that file rather than returned in the intent.
        cropImageUri = Uri.fromFile(newImageFile("crop_"));
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, SELECTED_IMG_CROP);
    }

    private File newImageFile(String prefix) {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // The prefix keeps camera and crop files apart, and the millisecond timestamp separates
        // successive files in the app's pictures folder, which mkdirs creates on first use.
        return new File(dir, prefix + System.currentTimeMillis() + ".jpg");
    }

    public Uri getCameraUri() {
        return cameraUri;
    }

    public boolean getShouldCrop() {
        return shouldCrop;
    }

    public Uri getCropImageUrl() {
        return cropImageUri;
    }
}
