/*
 * Stand-in for the vendor's lazily created singleton (miuix.core.util): create runs on the first get,
 * and again only after the garbage collector cleared the softly held instance.
 */
package miuix.core.util;

import java.lang.ref.SoftReference;

public abstract class SoftReferenceSingleton<T> {
    private SoftReference<T> reference;

    protected abstract T create(Object param);

    public final synchronized T get(Object param) {
        T instance = reference == null ? null : reference.get();
        if (instance == null) {
            instance = create(param);
            reference = new SoftReference<>(instance);
        }
        return instance;
    }
}
