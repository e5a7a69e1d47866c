/*
 * One inject call fills an IAPFragment's injected fields from the component.
 */
package iap;

import tv.accedo.one.app.iap.IAPFragment;

/**
 * Injection target for the subscription screen; its base casts the generated component to this.
 */
public interface IapComponent {
  void inject(IAPFragment iapFragment);
}
