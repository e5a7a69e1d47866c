/*
 * One inject call fills an IAPValidationService's injected fields from the component.
 */
package iap;

import tv.accedo.one.app.iap.IAPValidationService;

/**
 * Injection target for the background purchase validation service.
 */
public interface IapNavigationComponent {
  void inject(IAPValidationService iapValidationService);
}
