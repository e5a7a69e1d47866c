/*
 * Returns the fully qualified class name of the restore-purchase ViewModel.
 */
package restorepurchase;

public final class RestorePurchaseViewModelClassName {

  public static String viewModelClassName() {
    return "tv.accedo.one.app.iap.restore.RestorePurchaseViewModel";
  }
}
