/*
 * Dialog that offers the user a first authentication module and cannot be cancelled. It lists
 * modules below a "none" row. Picking "none" turns off the offer, resets and saves the current
 * user and closes the dialog; picking a module opens that module's setup dialog as a child, and
 * success from it turns off the offer on the returned user, saves it and closes. On every dismiss,
 * the parent listener learns whether a module was set up, and errors go to the same listener.
 */
package com.fendevo.android.core.auth;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.welvodex.android.cdac.utils.FragmentUtils;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.fendevo.android.core.R;
import com.fendevo.android.core.app.IncrowdException;

/**
 * Show a dialog for picking the first auth module
 */

public class OfferAuthModulesDialog extends AppCompatDialogFragment implements AdapterView.OnItemClickListener,AuthListener {

    private AuthModuleAdapter mListAdapter;
    private FirstLoginPickerListener mListener;
    /**
     * Set only in onAuthSuccess and reported on dismiss, so it stays false when "none" is picked.
     */
    private boolean mAuthSelected = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is resolved from the parents at attach time and is used on dismiss and on
        // error.
        mListener = FragmentUtils.getParent(this,FirstLoginPickerListener.class,true);
        // Not cancelable, so the dialog closes only through dismiss after a choice.
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ListView listView = new ListView((getActivity()));
        mListAdapter = new AuthModuleAdapter(getActivity(), R.layout.cell_authentication_select_dialog);
        // Filled here so the list has rows when it is created, and again in onResume.
        mListAdapter.populateList(true);
        listView.setAdapter(mListAdapter);
        listView.setOnItemClickListener(this);
        
        return new AlertDialog.Builder(getActivity())
                .setView(listView)
                .setTitle(R.string.auth_picker_first_message)
                .create();
    }

    @Override
    public void onResume() {
        super.onResume();
        mListAdapter.populateList(true);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AuthModuleAdapter.AuthModuleContent content = mListAdapter.getItem(position);
        // Identity comparison with the shared empty row.
        if(AuthModuleAdapter.EMPTY_CONTENT==content){
            User user = LibraryApp.getCurrent().getCurrentUser();
            user.setOfferAuthModules(false);
            user.resetAuthModule();
            user.save();
            dismiss();
        }else if(content !=null){
            // Any other row opens its module's setup dialog, tagged "AuthDialog", in the child
            // fragment manager.
            content.getContent().createSetupDialog().show(getChildFragmentManager(),"AuthDialog");
        }
    }

    @Override
    public void onAuthSuccess(User user) {
        mAuthSelected = true;
        // Updates and saves the user handed back by the module, not the current user fetched on
        // the "none" path.
        user.setOfferAuthModules(false);
        user.save();
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, whether after "none" or after a successful setup.
        mListener.onOfferAuthDismiss(mAuthSelected);
    }

    @Override
    public void onError(@NonNull IncrowdException exception) {
        mListener.onOfferAuthError(exception);
    }

    public interface FirstLoginPickerListener{
        void onOfferAuthDismiss(boolean modulePicked);
        void onOfferAuthError(@NonNull final IncrowdException exception);
    }
}
