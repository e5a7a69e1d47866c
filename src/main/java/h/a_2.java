package h;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * The non-abstract methods are defaults that return false or null or do nothing. Subclasses
 * override them as needed.
 */
public abstract class a_2 {
    public boolean g() {
        return false;
    }

    public boolean l() {
        return false;
    }

    public void m(Configuration configuration) {}

    public void n() {}

    public boolean p(KeyEvent event) {
        return false;
    }

    public boolean q() {
        return false;
    }

    public androidx.appcompat.view.ActionMode z(androidx.appcompat.view.ActionMode.Callback callback) {
        return null;
    }

    public abstract boolean h();

    public abstract void i(boolean value);

    public abstract int j();

    public abstract Context k();

    public abstract boolean o(int code, KeyEvent event);

    public abstract void r(boolean value);

    public abstract void s(boolean value);

    public abstract void t(boolean value);

    public abstract void u(int value);

    public abstract void v(boolean value);

    public abstract void w(CharSequence text);

    public abstract void x(CharSequence text);

    public abstract void y(CharSequence text);

    /**
     * Margin layout params plus an int gravity, whose starting value depends on which constructor runs.
     */
    public static class a_3 extends ViewGroup.MarginLayoutParams {
        public int gravity;

        public a_3(int width, int height) {
            super(width, height);
            gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        }

        public a_3(Context context, AttributeSet attrs) {
            super(context, attrs);
            gravity = 0;
            // If attribute ActionBarLayout_android_layout_gravity is absent, gravity stays 0. The typed array is recycled right after
            // the read and must not be used afterwards.
            TypedArray array = context.obtainStyledAttributes(attrs, androidx.appcompat.R.styleable.ActionBarLayout);
            gravity = array.getInt(androidx.appcompat.R.styleable.ActionBarLayout_android_layout_gravity, 0);
            array.recycle();
        }

        /**
         * Copying from plain layout params carries no value for gravity, so it is reset to 0.
         */
        public a_3(ViewGroup.LayoutParams source) {
            super(source);
            gravity = 0;
        }

        public a_3(a_3 source) {
            super(source);
            // Unlike the plain-params copy, this constructor keeps the source's gravity.
            gravity = 0;
            gravity = source.gravity;
        }
    }

    @Deprecated
    public abstract static class c_2 {
        public abstract CharSequence a();

        public abstract View b();

        public abstract Drawable c();

        public abstract CharSequence d();

        public abstract void e();
    }

    public interface b_2 {
        void a(boolean value);
    }
}
