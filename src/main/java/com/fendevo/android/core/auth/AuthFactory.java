/*
 * Registry of authentication modules, indexed by each module's own key, with the password module
 * serving as the default.
 */
package com.fendevo.android.core.auth;

import java.util.HashMap;
import java.util.Map;

public class AuthFactory {
    
    public static final String AUTH_KEY_PASSWORD="password_auth_module";
    public static final String AUTH_KEY_PIN="pin_code_auth_module";

    final Map<String,AuthModule> mModules = new HashMap<>();

    public void registerModule(AuthModule module){
        // A module whose key is already present replaces the earlier one.
        mModules.put(module.getKey(),module);
    }

    public Map<String,AuthModule> getModules() {
        // Callers get a copy, so changing the returned map leaves the registry as it is.
        return new HashMap<>(mModules);
    }

    public AuthModule getModule(String key) {
        return mModules.get(key);
    }

    public AuthModule getDefaultModule(){
        // Returns null until a module with the password key is registered.
        return mModules.get(AUTH_KEY_PASSWORD);
    }
}
