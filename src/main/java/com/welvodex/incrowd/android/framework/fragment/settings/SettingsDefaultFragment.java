/*
 * Settings screen for the logged-in user, with profile, push toggle, auth module row, disclaimer,
 * licenses, logout and a hidden version dialog. onCreate looks up the UserProvider. onViewCreated
 * binds the views and click handlers. onStart and onStop add and remove this fragment as a
 * provider listener, and every provider update or error redraws through updateUI. Two user objects
 * are involved: the provider's UserApi feeds the profile display, and the app's User holds the
 * notification flag and the auth module. onResume copies the stored flag into the toggle, and
 * onPause writes any change back. As an AuthListener, a successful challenge opens the module
 * picker, and the too-many-attempts error resets the module and forces logout.
 */
package com.welvodex.incrowd.android.framework.fragment.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.app.AnalyticsController;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.app.LibraryGlobals;
import com.welvodex.incrowd.android.framework.fragment.ContentFragment;
import com.welvodex.incrowd.android.framework.fragment.dialogs.GenericDialogFragment;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.welvodex.incrowd.android.framework.utils.MultiClickListener;
import com.fendevo.android.core.R;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.app.ErrorCodes;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.auth.AuthFactory;
import com.fendevo.android.core.auth.AuthListener;
import com.fendevo.android.core.auth.AuthModule;
import com.fendevo.android.core.auth.AuthPickerFragment;
import com.fendevo.android.core.auth.User;
import com.fendevo.android.core.dataproviders.DataProvider;
import com.fendevo.android.core.dataproviders.Listener;
import com.fendevo.android.core.dataproviders.UpdateArgs;
import com.fendevo.android.core.dataproviders.UserProvider;
import com.fendevo.android.core.model.UserApi;
import com.fendevo.android.core.utils.AppCompatUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Fragment showing information about and options to manage the logged in
 * user: the profile (alias, username and avatar), the push notifications
 * preference, the disclaimer, the licenses and logging out. Additionally,
 * clicking the page several times in quick succession will show a small
 * dialog with more information about the app version and build flavour.
 *
 * Optionally, if the global setting {@link LibraryGlobals#AUTH_MODULES_ENABLED} has been
 * set, the user's authentication module is shown and can be challenged.
 */
public class SettingsDefaultFragment extends ContentFragment
	implements AuthListener, Listener {

	/**
	 * Used as the analytics screen name, the log tag and the fragment tag of the version dialog.
	 */
	private static final String TAG = "Settings";

	private static final String HTML_DISCLAIMER_FILE_NAME = "disclaimer_android.html";

	/**
	 * avatarFullscreen is an overlay; while it is GONE it counts as closed, which is the state
	 * closeFullscreenAvatar tests.
	 */
	private ImageView avatar, avatarFullscreen;
	private TextView alias, username;

	private UserProvider userProvider;

	private SwitchCompat notificationToggle;
	private TextView authModuleName;
	private View cellAuthModule;
	/**
	 * Click count and interval handed to MultiClickListener on the root view to open the version
	 * dialog.
	 */
	private static final int NO_OF_CLICKS = 4;
	private static final long INTERVAL = 1500;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Fetched once here; onStart and updateUI depend on it, and the lifecycle runs onCreate
		// before either.
		userProvider = DataProviderHolder.getInstance().get(UserProvider.class);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_settings, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);

		avatar = v.findViewById(R.id.avatar);
		avatarFullscreen = v.findViewById(R.id.avatar_fullscreen);
		username = v.findViewById(R.id.username);
		alias = v.findViewById(R.id.alias);
		notificationToggle = v.findViewById(R.id.notification_toggle);
		cellAuthModule = v.findViewById(R.id.auth_row);
		authModuleName = v.findViewById(R.id.fragment_settings_auth_name);

		// For example, app version "2.1" and library version "5.0" give "2.1 - (5.0)".
		String version = LibraryApp.getGlobals().APP_VERSION_NAME + " - " + "(" + LibraryGlobals.LIBRARY_VERSION_NAME + ")";
		((TextView)v.findViewById(R.id.fragment_settings_version_numbers)).setText(version);

		avatar.setOnClickListener(view -> showAvatarFullscreen());
		avatarFullscreen.setOnClickListener(view -> closeFullscreenAvatar());

		v.findViewById(R.id.user_row).setOnClickListener(view -> showEditProfile());
		cellAuthModule.setOnClickListener(view -> showAuthChallengeDialog());
		v.findViewById(R.id.disclaimer).setOnClickListener(view -> showDisclaimer());
		v.findViewById(R.id.licenses).setOnClickListener(view -> showLicenses());
		v.findViewById(R.id.logout).setOnClickListener(view -> logout());

		// The toggle is disabled when the notification controller reports that notifications are
		// unavailable; onResume still sets its checked state.
		notificationToggle.setEnabled(LibraryApp.getCurrent().getNotificationController().getAvailable());

		v.setOnClickListener(new MultiClickListener(NO_OF_CLICKS, INTERVAL) {
			@Override
			public void onMultiClick(View v) {
				createVersionDialog();
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registering in onStart and removing in onStop limits redraws to while the screen is
		// started. The two calls must stay paired to avoid duplicate callbacks.
		userProvider.addUpdateListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		AnalyticsController.getInstance().trackScreen(TAG);

		updateUI();
		// The toggle is reset from the stored flag on each resume; this keeps any change, because
		// onPause has already saved it.
		notificationToggle.setChecked(getAuthModuleUser().getNotificationsEnabled());
	}

	@Override
	public void onPause() {
		// keep track of notification changes
		boolean isChecked = notificationToggle.isChecked();
		// Only a real change is written. For example, if the stored value is true and the toggle
		// is off, the flag is set to false and saved, an "off" event is tracked and the settings
		// are sent to the server.
		if (null != getAuthModuleUser() && getAuthModuleUser().getNotificationsEnabled() != isChecked) {
			getAuthModuleUser().setNotificationsEnabled(isChecked);
			getAuthModuleUser().save();

			AnalyticsController.getInstance().trackEvent("Push", "changed receive-push setting",
					null, (isChecked ? "on" : "off"));

			APIServiceHelper.sendNotificationSettings(getContext());
		}

		// stop loading the avatar
		ImageLoader.getInstance().cancelDisplayTask(avatar);

		// super.onPause runs last, after the toggle and the image task have been handled.
		super.onPause();
	}

	@Override
	public void onStop() {
		userProvider.removeUpdateListener(this);
		super.onStop();
	}

	@Override
	public boolean onBackPressed() {
		// A visible fullscreen avatar takes the back press: closing it returns true and super is
		// skipped; otherwise handling falls through to super.
		return closeFullscreenAvatar() || super.onBackPressed();
	}

	@Override
	public boolean onBackItemSelected() {
		return closeFullscreenAvatar() || super.onBackItemSelected();
	}

	@Override
	public String getTitle() {
		return getString(R.string.settings_title);
	}

	@Override
	public void onUpdate(DataProvider dataProvider, UpdateArgs updateArgs) {
		// Updates and errors both redraw from the provider's current user, so the screen shows the
		// last known data either way.
		updateUI();
	}

	@Override
	public void onError(DataProvider dataProvider, IncrowdException e) {
		updateUI();
	}

	protected void updateUI() {
		UserApi u = userProvider.getCurrentUser();

		// With an empty alias the username moves into the alias field and the username field is
		// cleared; for example, alias "" and username "user1" show "user1" once.
		if (u.getAlias().isEmpty()) {
			alias.setText(u.getUsername());
			username.setText("");
		} else {
			alias.setText(u.getAlias());
			username.setText(u.getUsername());
		}

		final String profilePictureHash = userProvider.getCurrentUser().getProfilePictureHash();
		// The hash is passed to ImageLoader as the image URI; TextUtils.isEmpty also covers null,
		// which shows the placeholder.
		if (!TextUtils.isEmpty(profilePictureHash)) {
			ImageLoader.getInstance().displayImage(profilePictureHash, avatar);
		} else {
			avatar.setImageResource(R.drawable.photo_placeholder);
		}

		// When modules are disabled the row is hidden. Otherwise it shows the module name, or the
		// "none" text when the key matches no module.
		if (LibraryApp.getGlobals().AUTH_MODULES_ENABLED) {
			AuthModule module = getAuthModule(getAuthModuleUser().getAuthModuleKey());

			if (module != null) {
				authModuleName.setText(module.getName());
			} else {
				authModuleName.setText(R.string.auth_none);
			}
		} else {
			cellAuthModule.setVisibility(View.GONE);
		}
	}

	protected void showAvatarFullscreen() {
		String profilePic = userProvider.getCurrentUser().getProfilePictureHash();
		if (!TextUtils.isEmpty(profilePic)) {
			// No scaling, black shown while loading, and EXIF orientation applied. An empty hash
			// leaves this method doing nothing.
			DisplayImageOptions scaleOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.NONE)
				.showImageOnLoading(R.color.Color_Black)
				.considerExifParams(true)
				.build();

			ImageLoader.getInstance().displayImage(profilePic, avatarFullscreen, scaleOptions, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					AppCompatUtils.hideActionBar(getActivity());
					avatarFullscreen.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					DLog.e(TAG, getClass().getSimpleName() + ".onLoadingFailed()", failReason.getCause());
					closeFullscreenAvatar();
				}
			});
		}
	}

	private boolean closeFullscreenAvatar() {
		// Returning false when already closed lets the back handlers fall through; true means the
		// press was consumed.
		if (avatarFullscreen.getVisibility() == View.GONE) {
			return false;
		}

		AppCompatUtils.showActionBar(getActivity());
		avatarFullscreen.setVisibility(View.GONE);
		// Cancels any pending load into the hidden overlay.
		ImageLoader.getInstance().cancelDisplayTask(avatarFullscreen);
		return true;
	}

	protected void showEditProfile() {
		// startFragment resolves the TYPE and LAYOUT extras to a screen; the LAYOUT value picks
		// which settings screen opens.
		Intent i = new Intent();
		i.putExtra("incrowd.defines.TYPE", "settings");
		i.putExtra("incrowd.defines.LAYOUT", "_edit_profile");
		startFragment(i);
	}

	protected void showLicenses() {
		Intent i = new Intent();
		i.putExtra("incrowd.defines.TYPE", "settings");
		i.putExtra("incrowd.defines.LAYOUT", "_license");
		startFragment(i);
	}

	protected void showDisclaimer() {
		String title = getString(R.string.fragment_settings_button_disclaimer);

		Intent i = new Intent();
		i.putExtra("incrowd.defines.TYPE", "settings");
		i.putExtra("incrowd.defines.LAYOUT", "_html_presenter");
		// Reuses the HTML presenter with the disclaimer asset and a localized title.
		i.putExtra("incrowd.defines.html_file_name", HTML_DISCLAIMER_FILE_NAME);
		i.putExtra("incrowd.defines.html_presenter_title", title);
		startFragment(i);
	}

	protected void logout() {
		LibraryApp.getCurrent().logout();
	}

	protected void createVersionDialog() {
		// The message is formatted from the flavour, the version name and the long version name.
		GenericDialogFragment
			.newDialog(getString(R.string.app_info_title),
					getString(R.string.app_info_message_flavour_title, LibraryApp.getGlobals().APP_FLAVOR, LibraryApp.getGlobals().APP_VERSION_NAME, LibraryApp.getGlobals().APP_VERSION_NAME_LONG),
				R.string.app_info_ok_button)
			.show(getFragmentManager(), TAG);
	}

	/**
	 * Shows the auth dialog of the Auth Module used by the current user,
	 * or of the default module if the user has none.
	 */
	protected void showAuthChallengeDialog() {
		User user = getAuthModuleUser();
		AuthModule authModule = getAuthFactory().getModule(user.getAuthModuleKey());
		if (authModule == null) {
			// Falls back to the default module when the user's key matches no module.
			authModule = getAuthFactory().getDefaultModule();
		}

		authModule.createAuthDialog().show(getChildFragmentManager(), null);
	}

	/**
	 * Launches the {@link com.fendevo.android.core.auth.AuthPickerFragment}.
	 */
	protected void showAuthPicker() {
		startFragment(new AuthPickerFragment());
	}

	/**
	 * Returns the implementation specific user object associated. By default,
	 * this will be the currently logged in user object.
	 *
	 * @return the currently logged in user.
	 */
	protected User getAuthModuleUser() {
		return LibraryApp.getCurrent().getCurrentUser();
	}

	/**
	 * Returns the associated {@link AuthModule} for this
	 * identified by moduleKey.
	 *
	 * @param moduleKey the name of the module
	 * @return the AuthModule
	 */
	protected AuthModule getAuthModule(String moduleKey) {
		return getAuthFactory().getModule(moduleKey);
	}

	/**
	 * getAuthModule and showAuthChallengeDialog both resolve modules through this, so overriding
	 * it changes both.
	 */
	protected AuthFactory getAuthFactory() {
		return LibraryApp.getCurrent().getAuthFactory();
	}

	@Override
	public void onAuthSuccess(User user) {
		// After a successful challenge the picker opens so the user can choose a module.
		showAuthPicker();
	}

	@Override
	public void onError(@NonNull IncrowdException ie) {
		// 25: too many failed authentication attempts
		if (ErrorCodes.APP_USER_TOO_MUCH_ATTEMPTS == ie.getCode()) {
			User user = LibraryApp.getCurrent().getCurrentUser();

			// Read before the reset, so the offer flag reflects whether a module was set before.
			boolean hadAuthModule = user.hasAuthModule();
			// Reset auth modules
			user.resetAuthModule();
			// If a user had set an auth module, offer them the choice of
			// another one.
			user.setOfferAuthModules(hadAuthModule);

			// Save it
			user.save();

			// The positive button logs the user out.
			GenericDialogFragment bruteForceDialogFragment = GenericDialogFragment.newDialog((dialogInterface, i) -> {
				// ... and logout
				LibraryApp.getCurrent().logout();
			}, null, getString(R.string.auth_error_max_attempts), R.string.ok);

			// Back and outside touches cannot dismiss it, so the user leaves only through the
			// button that logs out.
			bruteForceDialogFragment.setCancelable(false);
			// Retained, so the logout listener outlives a rotation.
			bruteForceDialogFragment.setRetainInstance(true);
			bruteForceDialogFragment.show(getFragmentManager(), "BruteForceDialog");
		} else {
			// Any other error is handed to the host activity's handler.
			getHostActivity().onError(ie);
		}
	}
}
