/*
 * One inject call fills an IapDialogFragment's injected fields from the component.
 */
package iap;

import app.iap.IapDialogFragment;

/**
 * Injection target for the purchase status dialog; its base casts the generated component to this.
 */
public interface IapPurchaseComponent {
  void inject(IapDialogFragment iapDialogFragment);
}
