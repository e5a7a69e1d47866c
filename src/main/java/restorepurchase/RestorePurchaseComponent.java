/*
 * Declares the injection entry point for the restore-purchase fragment's members.
 */
package restorepurchase;

import tv.accedo.one.app.iap.restore.RestorePurchaseFragment;

public interface RestorePurchaseComponent {
  void inject(RestorePurchaseFragment restorePurchaseFragment);
}
