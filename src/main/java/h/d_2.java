/*
 * Abstract delegate API with a static registry. c, y and z maintain a lock-guarded collection of
 * weak references to delegates, g and h build e_2 instances from an activity or a dialog, and the
 * abstract methods are left to subclasses.
 */
package h;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import java.lang.ref.WeakReference;
import java.util.Iterator;

public abstract class d_2 {
    /**
     * Starts at -100, the same value that l returns by default; j only reads it.
     */
    public static int a = -100;
    public static final v.b_2<WeakReference<d_2>> b = new v.b_2<>();
    public static final Object c = new Object();

    /**
     * Removes any existing entry for this delegate before adding, so registering it twice leaves
     * one reference; cleared references are pruned on every registration too.
     */
    public static void c(d_2 delegate) {
        synchronized (c) {
            z(delegate);
            b.add(new WeakReference<>(delegate));
        }
    }

    public static d_2 g(Activity activity, c_2 callback) {
        return new e_2(activity, callback);
    }

    public static d_2 h(Dialog dialog, c_2 callback) {
        return new e_2(dialog, callback);
    }

    public static int j() {
        return a;
    }

    public static void y(d_2 delegate) {
        synchronized (c) {
            z(delegate);
        }
    }

    // Drops the given delegate and every reference that has already been cleared.
    public static void z(d_2 delegate) {
        synchronized (c) {
            Iterator<WeakReference<d_2>> iterator = b.iterator();
            // Example: with entries for A, B and one cleared reference, z(A) leaves only B.
            // Re-locking c is allowed because Java monitors are reentrant when c or y already hold
            // it.
            while (iterator.hasNext()) {
                d_2 other = iterator.next().get();
                if (other == delegate || other == null) {
                    iterator.remove();
                }
            }
        }
    }

    public void F(int i) {}

    @Deprecated
    public void e(Context context) {}

    /**
     * Calls the e hook, which is empty here, then returns the argument unchanged.
     */
    public Context f(Context context) {
        e(context);
        return context;
    }

    public int l() {
        return -100;
    }

    public abstract boolean A(int id);

    public abstract void B(int id);

    public abstract void C(View view);

    public abstract void D(View view, ViewGroup.LayoutParams params);

    public abstract void E(Toolbar toolbar);

    public abstract void G(CharSequence text);

    public abstract m.b_2 H(m.b_2.a_2 callback);

    public abstract void d(View view, ViewGroup.LayoutParams params);

    public abstract <T extends View> T i(int id);

    public abstract b_2 k();

    public abstract MenuInflater m();

    public abstract a_2 n();

    public abstract void o();

    public abstract void p();

    public abstract void q(Configuration configuration);

    public abstract void r(Bundle bundle);

    public abstract void s();

    public abstract void t(Bundle bundle);

    public abstract void u();

    public abstract void v(Bundle bundle);

    public abstract void w();

    public abstract void x();
}
