package app.injection;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponent;
import app.auth.args.AuthArgsComponent;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import playerhost.PlayerHostComponent;
import videoplayer.VideoPlayerHostComponent;

/**
 * Component contract that combines the entry points listed below.
 */
public
abstract class AppComponentsBase implements
        ActivityComponent,
        DefaultViewModelFactories.ActivityEntryPoint,
        FragmentComponentManager.FragmentComponentBuilderEntryPoint,
        GeneratedComponent,
        AuthArgsComponent,
        PlayerHostComponent,
        VideoPlayerHostComponent {}
