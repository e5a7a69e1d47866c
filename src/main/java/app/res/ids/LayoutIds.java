/*
 * Holds one int layout resource id constant, layoutIdMain, for lookup by code.
 */
package app.res.ids;

public final class LayoutIds {
  public static final int layoutIdMain = 2131558675;
}
