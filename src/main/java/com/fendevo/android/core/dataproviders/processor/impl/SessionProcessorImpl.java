/*
 * Signs a user in and out by driving LibraryApp's session and encrypted per-user storage, then
 * telling SessionProvider listeners through sendUpdate. Login runs in a fixed order: close the
 * open storage, build the Session and current user, derive that user's database name and password,
 * delete the database if the user's last significant change differs from the saved one, open
 * storage, and only then publish the session. SecurePreferences holds two kinds of state shared
 * across logins: one storage password per database name and one last-significant-change value per
 * user id.
 */
package com.fendevo.android.core.dataproviders.processor.impl;

import com.welvodex.android.cdac.secure.CryptographyUtils;
import com.welvodex.android.cdac.secure.SecurePreferences;
import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.fendevo.android.core.api.responsemodels.SessionResponses;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.dataproviders.SessionProvider;
import com.fendevo.android.core.dataproviders.UserProvider;
import com.fendevo.android.core.dataproviders.processor.SessionLoginProcessor;
import com.fendevo.android.core.dataproviders.processor.SessionLogoutProcessor;
import com.fendevo.android.core.model.Session;
import com.fendevo.android.core.model.UserApi;

public class SessionProcessorImpl extends BaseProcessor implements SessionLoginProcessor, SessionLogoutProcessor {

	@Override
	public void processLogout(Session session) {
		// Logout only clears the session and notifies; it does not close or delete storage.
		LibraryApp.getCurrent().setSession(null);
		// Notify
		sendUpdate(new ProcessorUpdate(SessionProvider.class, this));
	}

	@Override
	public void processLogin(SessionResponses.SessionJson response) {
		final LibraryApp library = LibraryApp.getCurrent();	
		// Storage is closed first so that the delete and open below act on no database still held
		// open from an earlier login.
		library.closeStorage();
		
		// Create the session
		final Session session = new Session();
		response.updateModel(session);

		// Create the current user and provider
		final UserApi currentUser = response.createUser();
		final DataProviderHolder providerHolder = DataProviderHolder.getInstance();
		UserProvider userProvider = providerHolder.get(UserProvider.class);
		// The current user is set before the storage calls, so if password generation throws, the
		// user stays set but no session is published.
		userProvider.setCurrentUser(currentUser);
		
		// Generate the storage name and get the password
		final String dbName = generateStorageName(currentUser.getUsername());
		// The same username always gives the same file name and so reuses the same saved password.
		final String dbPassword = getStoragePassword(library, dbName);
		
		// Check if we should delete the database
		if (true == verifyLastSignificantChange(library, currentUser)) {
			// Runs while storage is closed and before openStorage, so the wipe happens before the
			// database is opened again.
			library.deleteDatabase(dbName);
		}
		
		// Open the database
		library.openStorage(dbName, dbPassword);

		// Set the session
		library.setSession(session);

		// Send update
		sendUpdate(new ProcessorUpdate(SessionProvider.class, this));
	}

	/**
	 * Returns true and saves the new value when the user's value is non-null and differs, ignoring
	 * case, from the saved one. On a first login the saved value is null, so any non-null value
	 * returns true and the database is deleted. A null user value always returns false and saves
	 * nothing.
	 */
	public boolean verifyLastSignificantChange(LibraryApp library, UserApi currentUser) {
		final SecurePreferences prefs = new SecurePreferences(library);
		final SecurePreferences.Editor editor = prefs.edit();
		final String savedLastSigChangeKey = NUKE_PREF_KEY_PREFIX + currentUser.getObjectId();
		final String savedLastSigChangeDate = prefs.getString(savedLastSigChangeKey, null);
		final String userLastSigChangeDate = currentUser.getLastSignificantChange();
		
		// If the last change has changed
		if (null != userLastSigChangeDate && false == userLastSigChangeDate.equalsIgnoreCase(savedLastSigChangeDate)) {
			DLog.i(TAG, getClass().getSimpleName() + ".verifyLastSignificantChange()" 
					+ String.format("Last significant change mismatch. Saved LSC:%s \tUser LSC:%s", savedLastSigChangeDate, userLastSigChangeDate));
			// commit writes synchronously, so the new value is stored before the caller deletes
			// the database.
			editor.putString(savedLastSigChangeKey, userLastSigChangeDate).commit();
			return true;
		}
		
		return false;
	}
	
	protected String generateStorageName(final String username) {
		// For example, a username whose hash is h gives the name DB_h.db.
		final String file = String.format("DB_%s.db", CryptographyUtils.createMD5ForString(username));
		return file;
	}

	protected String getStoragePassword(final LibraryApp library, final String dbName) {
		// For dbName DB_h.db the key is __db_key_DB_h.db__.
		final String passwordKey = String.format("__db_key_%s__", dbName);
		final SecurePreferences prefs = new SecurePreferences(library);
		String storagePassword = prefs.getString(passwordKey, null);
		if (null == storagePassword) {
			try {
				// Create a password
				storagePassword = CryptographyUtils.generateAesSecretValue();
	
				// Save the password
				prefs.edit().putString(passwordKey, storagePassword).apply();
			} catch (Exception e) {
				// A generation failure aborts the whole login, because processLogin does not catch
				// this.
				throw new RuntimeException("Unable to generate password!", e);
			}
		}
		return storagePassword;
	}
	
	private static final String TAG = "DataProcessor";
	private static final String NUKE_PREF_KEY_PREFIX = "incrowd.framework.PreferenceDefines__store_nuke__";
}
