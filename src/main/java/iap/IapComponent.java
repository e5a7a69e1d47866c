package iap;

import tv.accedo.one.app.iap.IAPFragment;

/**
 * Injector the fragment component implements; the Hilt base of IAPFragment casts the component to it.
 */
public interface IapComponent {
    void inject(IAPFragment iapFragment);
}
