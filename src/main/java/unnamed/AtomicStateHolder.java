/*
 * Holds one value in a volatile field, storing null as the NULL_MARKER sentinel, and counts
 * updates in a version number guarded by the object's lock. Reads go through Unsafe at the field
 * offset found in the static block, and writes go through the field updater.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class AtomicStateHolder {
    public static final long stateOffset;
    public static final AtomicReferenceFieldUpdater stateUpdater;
    public int version;

    private volatile Object _state$volatile;

    public AtomicStateHolder(Object _v) {
        _state$volatile = _v;
    }

    public final Object get() {
        // Maps the sentinel back to null, so callers get the value that was passed to set.
        Symbol nullMarker = Util.NULL_MARKER;
        Object value = UnsafeHolder.unsafe.getObjectVolatile(this, stateOffset);
        return value == nullMarker ? null : value;
    }

    public final void set(Object _v) {
        if (_v == null) {
            _v = Util.NULL_MARKER;
        }

        int sequence;
        synchronized (this) {
            AtomicReferenceFieldUpdater _u = stateUpdater;
            // Setting a value equal to the current one leaves both the value and the version
            // untouched.
            if (Checks.areEqual(_u.get(this), _v)) {
                return;
            }

            _u.set(this, _v);
            sequence = version;
            // An odd version means another update is in progress
            if ((sequence & 1) != 0) {
                // Adding 2 keeps the version odd and signals the running update's loop that the
                // value changed again, so only that loop returns the version to even.
                version = sequence + 2;
                return;
            }

            ++sequence;
            version = sequence;
        }

        // Repeats until no other set has changed the version since the last check, then makes it
        // even: for example, 0 becomes 1 above and 2 here.
        while (true) {
            synchronized (this) {
                int current = version;
                if (current == sequence) {
                    version = sequence + 1;
                    return;
                }

                sequence = current;
            }
        }
    }

    static {
        AtomicReferenceFieldUpdater uf = AtomicReferenceFieldUpdater.newUpdater(AtomicStateHolder.class, Object.class, "_state$volatile");
        stateUpdater = uf;

        try {
            stateOffset = UnsafeHolder.unsafe.objectFieldOffset(AtomicStateHolder.class.getDeclaredField("_state$volatile"));
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable _t) throws T {
        throw (T) _t;
    }
}
