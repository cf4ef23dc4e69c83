/*
 * Gets an image from outside the app, either from a camera app writing to a FileProvider URI made
 * in a cache "images" folder, or from a content picker for any image type. Both paths launch
 * through startIntent with one request code. The host must forward onActivityResult, which returns
 * the resulting URI or null, and onRequestPermissionsResult, which continues the gallery path
 * after the storage permission request. With a Fragment host, activities and permission requests
 * start from the fragment, so results arrive there.
 */
package com.fendevo.android.core.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Build.VERSION_CODES;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.fendevo.android.core.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Helper for fetching images from non-Incrowd apps. Also takes care of permissions.
 */
public class ExternImageHelper {

	private static final String TAG = "ExternImageHelper";
	/**
	 * Shared by the camera and gallery intents, so onActivityResult cannot tell them apart by
	 * code.
	 */
	private static final int RESULT_PICTURE = 1337;
	private static final int PERMISSION_STORAGE = 1447;
	/**
	 * This flag is static, so once any instance has asked for the permission, later fromGallery
	 * calls in the process launch the picker whether or not it was granted.
	 */
	private static boolean hasRequestedPermissions = false;
	private Activity    hostActivity;
	private Fragment hostFragment;
	/**
	 * Output URI of the last camera launch, kept so that onActivityResult can return it when the
	 * result carries no data URI.
	 */
	private Uri imageFileUri;

	public ExternImageHelper(Activity hostActivity) {
		this.hostActivity = hostActivity;
	}

	public ExternImageHelper(Fragment hostFragment) {
		this.hostFragment = hostFragment;
		// The fragment must be attached here, because hostActivity is captured once and used by
		// every later call.
		hostActivity = hostFragment.getActivity();
	}

	public void fromCamera() {

		imageFileUri = createImageUri();
		if (imageFileUri != null) {

			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
			takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			// On pre-Lollipop devices the URI is also set as ClipData and granted explicitly to
			// each package that can handle the capture intent.
			if (Build.VERSION.SDK_INT < VERSION_CODES.LOLLIPOP) {
				takePictureIntent.setClipData(ClipData.newUri(hostActivity.getContentResolver(), "photo", imageFileUri));

				List<ResolveInfo> resInfoList = hostActivity.getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
				for (ResolveInfo resolveInfo : resInfoList) {
					String packageName = resolveInfo.activityInfo.packageName;
					hostActivity.grantUriPermission(packageName, imageFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
					hostActivity.grantUriPermission(packageName, imageFileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				}
			}
			startIntent(takePictureIntent);
		}
		else {
			// createImageUri gives null when no folder or file could be made or the FileProvider
			// lookup failed.
			Toast.makeText(hostActivity, R.string.error_unknown, Toast.LENGTH_LONG).show();
		}
	}

	public void fromGallery() {
		// Asks only when the permission is missing and no instance has asked yet; otherwise the
		// picker is launched.
		if (!checkPermissions() && !hasRequestedPermissions) {
			askPermission();
			hasRequestedPermissions = true;
		}
		else {
			Intent pickPhoto = new Intent();
			pickPhoto.setType("image/*");
			pickPhoto.setAction(Intent.ACTION_GET_CONTENT);
			startIntent(pickPhoto);
		}
	}

	private void startIntent(Intent intent) {
		// Nothing happens when no activity can handle the intent, so no result will ever arrive.
		if (intent.resolveActivity(hostActivity.getPackageManager()) != null) {
			// Starting from the fragment routes the result to the fragment's onActivityResult
			// instead of the activity's.
			if (hostFragment != null) {
				hostFragment.startActivityForResult(intent, RESULT_PICTURE);
			}
			else {
				hostActivity.startActivityForResult(intent, RESULT_PICTURE);
			}
		}
	}

	public Uri onActivityResult(int requestCode, int resultCode, Intent data) {
		Uri imageUri = null;

		// Cancelled results and other request codes return null without a toast.
		if (resultCode == Activity.RESULT_OK) {
			if (RESULT_PICTURE == requestCode) {

				DLog.d(TAG, getClass().getSimpleName() + ".onActivityResult() imageFileUri:" + imageFileUri);
				DLog.d(TAG, getClass().getSimpleName() + ".onActivityResult() data:" + data);
				// A data URI in the result, which the content picker returns, overrides the stored
				// camera output URI.
				imageUri = imageFileUri;
				if (data != null && data.getData() != null) {
					DLog.d(TAG, getClass().getSimpleName() + ".onActivityResult() data.getData():" + data.getDataString());
					imageUri = data.getData();
				}

				DLog.e(TAG, getClass().getSimpleName() + ".onActivityResult() imageUri:" + imageUri);
				// Null when this instance did not set up a camera output URI and the result had no
				// data.
				if (imageUri == null) {
					Toast.makeText(hostActivity, R.string.extern_image_failed, Toast.LENGTH_LONG).show();
				}
			}
		}

		return imageUri;
	}

	private Uri createImageUri() {
		Uri imageUri = null;
		// Failures in creating the file or looking up the FileProvider URI are logged and yield
		// null.
		try {
			File imageFile = createImageFile();
			// The authority comes from the app globals and must match a FileProvider declared to
			// cover this cache path.
			imageUri = FileProvider.getUriForFile(hostActivity, LibraryApp.getGlobals().getFileProvider(), imageFile);
			DLog.i(TAG, getClass().getSimpleName() + ".createImageUri() uri:" + imageUri);
		} catch (Exception e){
			DLog.e(TAG, getClass().getSimpleName() + ".createImageUri()", e);
		}

		return imageUri;
	}

	private File createImageFile() throws IOException {

		File storageDir = getStorageDirectory();
		if (storageDir == null) {
			DLog.e(TAG, getClass().getSimpleName() + ".createImageFile() no suitable directory");
			return null;
		}
		// The name is IMG_ plus a yyyyMMdd_HHmm_ss timestamp; createTempFile adds its own unique
		// digits before ".jpg".
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmm_ss", Locale.getDefault()).format(new Date());
		String imageFileName = "IMG_" + timeStamp;

		return File.createTempFile(imageFileName, ".jpg", storageDir);
	}

	private File getStorageDirectory() {
		File baseDirectory = null;
		// Uses the external cache when storage is mounted, and falls back to the internal cache
		// when that path is unavailable.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			baseDirectory = hostActivity.getExternalCacheDir();
		}

		if (baseDirectory == null) {
			DLog.e(TAG, getClass().getSimpleName() + ".getStorageDirectory() External dir not available");
			baseDirectory = hostActivity.getCacheDir();
		}

		File dir = new File(baseDirectory, "images");
		// Null only when the images folder is missing and cannot be created.
		if (!dir.exists() && !dir.mkdirs()) {
			DLog.e(TAG, getClass().getSimpleName() + ".getStorageDirectory() no directories available /shrug ?");
			dir = null;
		}

		return dir;
	}

	private boolean checkPermissions() {
		return ContextCompat.checkSelfPermission(hostActivity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	private void askPermission() {
		String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE};
		if (hostFragment != null) {
			hostFragment.requestPermissions(perms, PERMISSION_STORAGE);
		}
		else {
			ActivityCompat.requestPermissions(hostActivity, perms, PERMISSION_STORAGE);
		}
	}

	/**
	 * Calls fromGallery again whatever the outcome; since the static flag is now set, it launches
	 * the picker rather than asking again.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Permit: only gallery
		if (requestCode == PERMISSION_STORAGE) {
			fromGallery();
		}
	}

}
