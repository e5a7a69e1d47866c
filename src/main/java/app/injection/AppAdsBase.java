package app.injection;

import scope.AdComponent;
import viewmodel.AdComponents;
import component.ComponentRegistry;

/**
 * Component contract that combines the ad entry points.
 */
public abstract class AppAdsBase implements
        AdComponent,
        AdComponents.AdProvider,
        ComponentRegistry {}
