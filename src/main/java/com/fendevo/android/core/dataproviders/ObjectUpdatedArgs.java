/*
 * Update args that wrap one model object of type Type.
 */
package com.fendevo.android.core.dataproviders;

import com.fendevo.android.core.model.Base;

public class ObjectUpdatedArgs<Type extends Base> implements UpdateArgs {
    private Type object;

    ObjectUpdatedArgs(Type object) {
        this.object = object;
    }

    public Type get() {
        return object;
    }

    /**
     * Public factory, needed because the constructor is package-private; Type is inferred from the
     * argument, so get() returns it without a cast.
     */
    public static <Type2 extends Base> ObjectUpdatedArgs<Type2> with(Type2 object) {
        return new ObjectUpdatedArgs<Type2>(object);
    }
}
