/*
 * Stores users in secure preferences: each user is a Java-serialized object, Base64 encoded, under
 * the key "user." followed by the user name. Lookup by name checks the key and then deserializes
 * it; lookup by server id loads each stored user in turn. A record that fails to deserialize is
 * deleted when read, so that user then counts as missing.
 */
package com.fendevo.android.core.auth;

import android.content.Context;
import android.util.Base64;

import androidx.annotation.Nullable;

import com.welvodex.android.cdac.secure.SecurePreferences;
import com.welvodex.android.cdac.utils.DLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PreferencesUserStorage implements UserStorage {

    private static final String TAG = "PreferencesUserStorage";
    
    SecurePreferences mSecurePrefs;
    
    public PreferencesUserStorage(Context context) {
        // Only the application context is used to open the store.
        context = context.getApplicationContext();
        this.mSecurePrefs = new SecurePreferences(context);
    }

    /**
     * Create a new non persisted User
     */
    @Override
    public User createUser(String userName) {
        return new User(userName);
    }

    @Nullable
    @Override
    public User getUser(String userName) {
        String key = generateKey(userName);
        User user;
        if(mSecurePrefs.contains(key)){
            // load can still return null, and delete the key, when the stored data cannot be read
            // back as a User.
            user = load(userName);
        }else{
            user=null;
        }
        return user;
    }
    
    
    @Nullable
    @Override
    public User getUser(int id) {
        // A linear scan that deserializes each stored user until the first one whose api user id
        // matches; returns null if none matches, and may delete unreadable records along the way.
        User user = null;
        List<String> users = getAvailableUsers();
        for(String key:users) {
            User checkUser = getUser(key);
            if(checkUser!=null && checkUser.getApiUserId()==id) {
                user=checkUser;
                break;
            }
        }
        return user;
    }

    @Override
    public List<String> getAvailableUsers() {
        List<String> users = new ArrayList<>();
        for(String key: mSecurePrefs.getAll().keySet()){
            // Keys without the prefix belong to other entries in the same store and are skipped;
            // substring(5) strips the five characters of "user.", so "user.anna" yields "anna".
            if(key !=null && key.startsWith("user.")){
                users.add(key.substring(5));
            }
        }
        return users;
    }

    @Override
    public boolean save(User user) {
        boolean isSuccess;
        try {
            DLog.e(TAG, "PreferencesUserStorage.save() user:"+user);
            // Keyed by user name, so saving a user with an existing name overwrites that record.
            String key = generateKey(user.getUserName());
            SecurePreferences.Editor edit = mSecurePrefs.edit();
            edit.putString(key,toString(user));
            edit.apply();
            isSuccess=true;
        } catch (IOException e) {
            DLog.e(TAG, "PreferencesUserStorage.save() unable to save user",e);
            isSuccess = false;
        }
        return isSuccess;
    }


    @Nullable
    private User load(String key) {
        User user=null;
        String prefsKey = generateKey(key);
        try {
            // The cast throws ClassCastException when the stored object is not a User, which is
            // handled below like any other read failure.
            user = (User) fromString(mSecurePrefs.getString(prefsKey, ""));
        } catch (ClassNotFoundException|ClassCastException|IOException  e) {
            
            // Removing user from stoage
            DLog.e(TAG, "PreferencesUserStorage.load() loading user failed removing from storage:"+key,e);
            // After removal, lookups by name return null without trying to read the record again.
            mSecurePrefs.edit().remove(prefsKey).apply();
        }
        return user;
    }

    private static String generateKey(String key){
        return "user."+key;
    }
    
    private static String toString(Serializable object) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream( baos );
        oos.writeObject( object );
        // Closing flushes the object stream before its bytes are read out.
        oos.close();
        // Base64.DEFAULT may add line breaks; decoding with the same flag in fromString reverses
        // that.
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    /** Read the object from Base64 string. */
    private static Object fromString( String string)  throws IOException, ClassNotFoundException {
        byte [] data = Base64.decode( string, Base64.DEFAULT );
        ObjectInputStream ois = new ObjectInputStream(
                new ByteArrayInputStream(  data ) );
        Object object  = ois.readObject();
        ois.close();
        return object;
    }
    
}
