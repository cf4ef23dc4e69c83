/*
 * List adapter that shows authentication modules as rows with a title and a subtitle. populateList
 * rebuilds the rows from the factory's modules, skips unavailable ones and can put a shared "none"
 * row first. The base adapter creates holders of the given class from the layout and calls
 * populate for each row, which passes the row's texts to its holder.
 */
package com.fendevo.android.core.auth;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.fendevo.android.core.R;
import com.fendevo.android.core.ui.adapters.ContentAdapter;

import java.util.ArrayList;
import java.util.Map;

public class AuthModuleAdapter extends ContentAdapter<AuthModule ,AuthModuleAdapter.AuthModuleContent, AuthModuleAdapter.AuthModuleViewHolder> {
    
    /**
     * One shared instance, so callers can spot the "none" row by identity with ==; its module is
     * null.
     */
    public final static AuthModuleContent EMPTY_CONTENT =new EmptyModule();
    
    public AuthModuleAdapter(Context context, @LayoutRes int layout) {
        super(context, layout, AuthModuleViewHolder.class,new ArrayList<AuthModuleContent>());
    }
    
    public void populateList(boolean addEmpty){
        // Clearing first means repeated calls, such as one on every resume, never duplicate rows.
        clear();

        if(addEmpty) {
            add(AuthModuleAdapter.EMPTY_CONTENT);
        }
        
        Map<String,AuthModule> modules = LibraryApp.getCurrent().getAuthFactory().getModules();
        // Rows follow the iteration order of a HashMap copy, so modules appear in no fixed order.
        for(AuthModule module: modules.values()){
            if(module.isAvailable()) {
                add(new AuthModuleContent(module));
            }
        }
    }

    @Override
    public void populate(AuthModuleAdapter.AuthModuleContent content, AuthModuleAdapter.AuthModuleViewHolder viewHolder, int position) {
        viewHolder.populateFrom(getContext(),content);
    }
    
    public static class AuthModuleContent implements ContentAdapter.Content<AuthModule>{
        
        final AuthModule mContent;

        public AuthModuleContent(AuthModule module) {
            mContent = module;
        }

        public String getTitle(Context context) {
            // A null module falls back to the "none" strings, so any row built with null reads
            // like the empty row.
            return mContent != null ? context.getString(mContent.getName()) :context.getString(R.string.auth_none);
        }
        
        public String getSubTitle(Context context) {
            return mContent != null ? context.getString(mContent.getDescription()) :context.getString(R.string.auth_none_description);
        }

        @Override
        public AuthModule getContent() {
            return mContent;
        }
    }
    
    /**
     * The private constructor makes EMPTY_CONTENT the only instance, which keeps the identity
     * check reliable.
     */
    private static class EmptyModule extends AuthModuleContent{
        
        private EmptyModule() {
            super(null);
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.auth_none);
        }

        @Override
        public String getSubTitle(Context context) {
            return context.getString(R.string.auth_none_description);
        }
    }
    
    public static class AuthModuleViewHolder extends ContentAdapter.ViewHolder{
        
        private final TextView title;
        private final TextView subtitle;

        public AuthModuleViewHolder(View itemView) {
            super(itemView);
            // The row layout handed to the adapter must contain views with the ids title and
            // subtitle.
            title = (TextView) itemView.findViewById(R.id.title);
            subtitle = (TextView) itemView.findViewById(R.id.subtitle);
        }

        public void populateFrom(Context context, AuthModuleAdapter.AuthModuleContent content) {
            // Texts are resolved against the context on each bind.
            title.setText(content.getTitle(context));
            subtitle.setText(content.getSubTitle(context));
        }
    }
}
