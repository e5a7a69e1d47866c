package app.injection;

import scope.ScreenComponent;
import viewmodel.ViewModelComponents;
import component.ComponentRegistry;
import app.auth.args.AuthArgsComponent;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import playerhost.PlayerHostComponent;
import videoplayer.VideoPlayerHostComponent;

/**
 * Component contract that combines the entry points listed below.
 */
public
abstract class AppComponentsBase implements
        ScreenComponent,
        ViewModelComponents.ActivityProvider,
        FragmentComponentManager.a_2,
        ComponentRegistry,
        AuthArgsComponent,
        PlayerHostComponent,
        VideoPlayerHostComponent {}
