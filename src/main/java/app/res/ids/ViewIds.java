/*
 * Holds three int view id constants for code that finds views by id.
 */
package app.res.ids;

public final class ViewIds {
  public static final int viewIdFirst = 2131362181;

  public static final int viewIdSecond = 2131362556;

  public static final int viewIdThird = 2131362604;
}
