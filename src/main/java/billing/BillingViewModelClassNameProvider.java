/*
 * Returns the class name as a string literal, so renaming or moving that view model class requires
 * changing this string as well.
 */
package billing;

/**
 * Fully qualified name of the plans screen's view model, its key in the view model map.
 */
public final class BillingViewModelClassNameProvider {
  private BillingViewModelClassNameProvider() {
  }

  public static String provide() {
    return "tv.accedo.one.app.iap.billing.BillingViewModel";
  }
}
