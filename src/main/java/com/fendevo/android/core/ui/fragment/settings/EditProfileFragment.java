/*
 * Shows the user's profile for editing: avatar, alias, and a list of contact-extra rows built from
 * definitions the presenter delivers. On first start the presenter is asked to load the user and
 * the definitions, and it answers through setUser and setContactDefinitions. Text watchers and
 * switch listeners write field edits into the shared pendingChanges map, while avatar edits only
 * change avatarUri. Saving hands both to the presenter behind a non-cancelable progress dialog,
 * which onPendingChangesSaved or onError dismisses. Back navigation is held while saving and, when
 * changes are pending, replaced by a save-or-discard prompt.
 */
package com.fendevo.android.core.ui.fragment.settings;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.android.cdac.utils.KeyboardUtils;
import com.welvodex.incrowd.android.framework.fragment.dialogs.GenericDialogFragment;
import com.google.android.material.textfield.TextInputLayout;
import com.fendevo.android.core.R;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.ContactProvider;
import com.fendevo.android.core.dataproviders.UserProvider;
import com.fendevo.android.core.model.ContactDefinition;
import com.fendevo.android.core.model.UserApi;
import com.fendevo.android.core.presenters.EditProfilePresenter;
import com.fendevo.android.core.ui.dialogs.ProgressDialogFragment;
import com.fendevo.android.core.ui.fragment.ScreenFragment;
import com.fendevo.android.core.ui.screens.EditProfileScreen;
import com.fendevo.android.core.utils.BooleanUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class EditProfileFragment extends ScreenFragment<EditProfileScreen, EditProfilePresenter> implements EditProfileScreen {

    private static final String TAG = "Settings";
    private ExtrasTextWatcher aliasWatcher;
    /**
     * Maps "alias" or an extra's key to its edited string value. The same instance is passed to
     * every ExtrasTextWatcher and switch listener, so it is the single record of field edits that
     * saving sends.
     */
    private HashMap<String, String> pendingChanges = new HashMap<>();
    private LinearLayout list;
    /**
     * Starts as the user's profile picture hash, becomes a Uri string when a new picture is
     * picked, and becomes null when the picture is deleted.
     */
    private String avatarUri;
    private ImageView avatar;
    /**
     * Non-null only while a save is in flight; mayClose and closeFragment both refuse to close
     * while it is set.
     */
    private ProgressDialogFragment saveProgressDialog;
    private TextInputLayout alias;
    private UserApi user;
    private List<ContactDefinition> contactDefinitions;

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_profile_details, container, false);
    }

    @Override public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        list = (LinearLayout) view.findViewById(R.id.list);
        avatar = view.findViewById(R.id.avatar);
        alias = view.findViewById(R.id.alias_input);

        avatar.setOnClickListener(view1 -> changeAvatarDialog());
    }

    @Override
    public void onStart() {
        super.onStart();
        // A loaded user means the view already holds data, so a later restart does not reload and
        // overwrite unsaved edits.
        if (user == null) {
            getPresenter().loadUser();
            getPresenter().loadContactExtrasDefinitions();
        }
    }

    @Override
    public void onDestroyView() {
        KeyboardUtils.hideKeyboard(getView());
        // Stops a pending image load from writing into an avatar view that is being destroyed.
        ImageLoader.getInstance().cancelDisplayTask(avatar);
        super.onDestroyView();
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_edit_profile, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The save action stays hidden until a user is loaded and for locked users; setUser
        // invalidates the menu so this check runs again.
        menu.findItem(R.id.action_save).setVisible(user != null && !user.isLocked());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (R.id.action_save == item.getItemId()) {
            savePendingChanges();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override public EditProfilePresenter createPresenter() {
        UserProvider userProvider = DataProviderHolder.getInstance().get(UserProvider.class);
        ContactProvider contactProvider = DataProviderHolder.getInstance().get(ContactProvider.class);
        return new EditProfilePresenter(userProvider, contactProvider);
    }

    /**
     * The result is the inverse of mayClose: true while closing must be held back, false when
     * default back handling may proceed.
     */
    @Override public boolean onBackItemSelected() {
        return !mayClose();
    }

    @Override public boolean onBackPressed() {
        return !mayClose();
    }

    private boolean mayClose() {
        // Don't allow if a save progress dialog is being displayed
        if (saveProgressDialog != null) return false;

        // Ask to save changes if there're any pending changes
        if (hasPendingChanges()) {
            showDiscardChangesDialog();
            return false;
        }

        // We're good to close the fragment
        return true;
    }

    @Override public String getTitle() {
        return getString(R.string.edit_profile_title);
    }

    /**
     * The alias text is set before the watcher is first attached, so the loaded alias does not
     * count as an edit. The null check keeps repeated calls from stacking watchers.
     */
    @Override public void setUser(@NonNull UserApi user) {
        //Initialize current and initial av/alias values
        this.user = user;
        this.avatarUri = user.getProfilePictureHash();
        this.reloadAvatar();
        getActivity().invalidateOptionsMenu();

        alias.getEditText().setText(user.getAlias());
        //Enable/disable alias text
        if (user.canEditAlias() && !user.isLocked()) {
            if (aliasWatcher == null) {
                aliasWatcher = new ExtrasTextWatcher("alias", user.getAlias(), pendingChanges);
                alias.getEditText().addTextChangedListener(aliasWatcher);
                alias.getEditText().addTextChangedListener(new CharacterCountWatcher(alias, 255));
            }
            alias.setEnabled(true);
        } else {
            alias.setEnabled(false);
        }
    }

    @Override public void setContactDefinitions(@NonNull List<ContactDefinition> contactDefinitions) {
        this.contactDefinitions = contactDefinitions;
        populateDefinitionsOnScreen();
    }

    /**
     * Reads user in each cell builder, so setUser must have run first. Types "header" and "bool"
     * get their own cells, matched case-insensitively, and any other type gets a text value cell.
     */
    private void populateDefinitionsOnScreen() {
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View cell;
        // The rows are built once: a later contact update keeps them and what was typed in them.
        if (list.getChildCount() > 0) return;
        for (ContactDefinition contactDefinition : contactDefinitions) {
            if ("header".equalsIgnoreCase(contactDefinition.getType())) {
                cell = createHeaderCell(layoutInflater, contactDefinition);
            } else if ("bool".equalsIgnoreCase(contactDefinition.getType())) {
                cell = createBooleanCell(layoutInflater, contactDefinition);
            } else {
                cell = createValueCell(layoutInflater, contactDefinition);
            }

            if (cell != null) {
                list.addView(cell);
            }
        }
    }

    private View createHeaderCell(LayoutInflater layoutInflater, ContactDefinition data) {
        View cell = layoutInflater.inflate(R.layout.cell_edit_profile_header, list, false);
        ((TextView) cell.findViewById(R.id.title)).setText(data.getDisplayName());
        return cell;
    }

    private View createBooleanCell(LayoutInflater layoutInflater, ContactDefinition data) {
        View cell = layoutInflater.inflate(R.layout.cell_edit_profile_boolean, list, false);
        ((TextView)cell.findViewById(R.id.title)).setText(data.getDisplayName());
        SwitchCompat switcher = (SwitchCompat) cell.findViewById(R.id.value);

        final String key = data.getKey();
        // The stored extra is a string, converted here to the switch's starting state.
        switcher.setChecked(BooleanUtils.fromString(user.extraForKey(key)));
        if (data.isWritable() && !user.isLocked()) {
            switcher.setOnCheckedChangeListener((compoundButton, b) -> {
                // Stored as the strings "true" and "false" so switch values travel in the same
                // string map as text values.
                pendingChanges.put(key, b ? "true" : "false");
            });
        } else {
            switcher.setEnabled(false);
        }

        return cell;
    }

    private View createValueCell(LayoutInflater layoutInflater, ContactDefinition data) {
        View cell = layoutInflater.inflate(R.layout.cell_edit_profile_value, list, false);
        TextInputLayout inputLayout = (TextInputLayout) cell;

        // Animation is off while the text and hint are set so the prefilled value shows with its
        // hint already in place. It is turned back on afterwards for later edits.
        inputLayout.setHintAnimationEnabled(false);
        final String key = data.getKey();
        final String value = user.extraForKey(key);
        // Set before the watcher is attached, so the prefilled value is not recorded as a pending
        // change.
        inputLayout.getEditText().setText(value);
        if (data.isWritable() && !user.isLocked()) {
            ExtrasTextWatcher watcher = new ExtrasTextWatcher(key, value, pendingChanges);
            inputLayout.getEditText().addTextChangedListener(watcher);
            inputLayout.getEditText().addTextChangedListener(new CharacterCountWatcher(inputLayout, 255));
        } else {
            inputLayout.setEnabled(false);
        }
        inputLayout.setHint(data.getDisplayName());
        inputLayout.setHintAnimationEnabled(true);

        return cell;
    }

    private boolean hasPendingChanges() {
        // TextUtils.equals treats two nulls as equal, so a user with no picture who changes
        // nothing has no avatar change. Deleting an existing picture gives null versus a hash,
        // which counts as pending.
        boolean equalAvatars = TextUtils.equals(avatarUri, user.getProfilePictureHash());
        return pendingChanges.size() > 0 || !equalAvatars;
    }

    private void showDiscardChangesDialog() {
        GenericDialogFragment.newDialog((dialog, which) -> {
            // Save goes through the normal save path; discard closes without saving; dismissing
            // the dialog any other way leaves the screen open.
            if (DialogInterface.BUTTON_POSITIVE == which) {
                savePendingChanges();
            } else if (DialogInterface.BUTTON_NEGATIVE == which) {
                closeFragment();
            }
        }, null, getString(R.string.edit_profile_discard_dialog), R.string.edit_profile_save, R.string.edit_profile_discard)
                .show(getFragmentManager(), "discardChangesDialog");
    }

    private void savePendingChanges() {
        // With nothing to save, the save action simply closes the screen.
        if (!hasPendingChanges()) {
            closeFragment();
            return;
        }
        // Any earlier progress dialog is dismissed first so only one is tracked in
        // saveProgressDialog.
        closeSaveChangesDialog();
        saveProgressDialog = ProgressDialogFragment.newInstance(R.string.edit_profile_saving);
        saveProgressDialog.setCancelable(false);
        saveProgressDialog.show(this.getChildFragmentManager(), "SavingProgressDialog");
        // The presenter answers with onPendingChangesSaved or onError, and both clear the progress
        // dialog.
        getPresenter().saveChanges(pendingChanges, avatarUri);
    }

    @Override public void onPendingChangesSaved() {
        // The dialog must be cleared before closeFragment, which refuses to pop while
        // saveProgressDialog is set.
        pendingChanges.clear();
        closeSaveChangesDialog();
        closeFragment();
    }

    @Override
    public void onError(IncrowdException e) {
        // Dismissing the progress dialog lets the user retry or leave; pendingChanges is kept for
        // the retry.
        closeSaveChangesDialog();
        super.onError(e);
    }

    private void closeSaveChangesDialog() {
        if (saveProgressDialog != null) {
            saveProgressDialog.dismiss();
            saveProgressDialog = null;
        }
    }

    private void closeFragment() {
        // Blocks closing from the discard dialog while a save is running.
        if (saveProgressDialog != null) return;
        getFragmentManager().popBackStack();
    }

    ChangeAvatarDialogFragment.ChangeAvatarDialogListener changeAvatarDialogListener
            = imageUri -> {
        if (imageUri == null) {
            deleteAvatar();
        } else {
            updateAvatar(imageUri);
        }
    };

    private void reloadAvatar() {
        // A null or empty avatarUri shows the placeholder instead of calling the image loader.
        if (!TextUtils.isEmpty(avatarUri)) {
            ImageLoader.getInstance().displayImage(avatarUri, avatar);
        } else {
            avatar.setImageResource(R.drawable.photo_placeholder);
        }
    }

    private void updateAvatar(@NonNull Uri imageUri) {
        DLog.d(TAG, getClass().getSimpleName() + ".reloadAvatar() ImageUri:" + imageUri);

        this.avatarUri = imageUri.toString();
        reloadAvatar();
    }

    private void deleteAvatar() {
        avatarUri = null;
        reloadAvatar();
    }

    public void changeAvatarDialog() {
        // The picker opens only for a loaded, unlocked user who may edit the profile picture.
        if (user != null && user.canEditProfilePicture() && !user.isLocked()) {
            ChangeAvatarDialogFragment fragment = ChangeAvatarDialogFragment.newDialog(changeAvatarDialogListener);
            fragment.show(getFragmentManager(), "ChangeAvatarFragment");
        }
    }
}
