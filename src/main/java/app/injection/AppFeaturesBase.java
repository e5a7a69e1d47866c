package app.injection;

import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponent;
import app.auth.AuthComponent;
import app.auth.AuthFlowComponent;
import deleteuser.DeleteUserComponent;
import forgotpassword.ForgotPasswordComponent;
import login.LoginComponent;
import profile.ProfileComponent;
import player.PlayerComponent;
import player.PlaybackComponent;
import app.registration.RegistrationComponent;
import secondscreen.SecondScreenLoginComponent;
import app.dialogs.ComponentR;
import app.dialogs.ComponentV;
import app.dialogs.HiltFragmentComponent;
import app.dialogs.LegalDialogComponent;
import settings.SettingsComponent;
import app.epg.EpgDetailsFragmentInjector;
import app.epg.EpgFragmentInjector;
import garvetec.ProvidersFragmentInjector;
import garvetec.TabsFragmentInjector;
import garvetec.WebViewFragmentInjector;
import iap.IapComponent;
import iap.IapPurchaseComponent;
import restorepurchase.RestorePurchaseComponent;
import moreitems.MoreItemsComponent;
import app.pageargs.PageFragmentComponent;
import app.prinetia.PrineTiaFragmentComponent;
import misc.MiscComponent;
import diagnostic.DiagnosticComponent;
import search.SearchComponent;
import videoplayer.VideoPlayerComponent;
import downloads.DownloadsFragmentInjector;
import programlist.ProgramListFragmentInjector;
import user.UserAssetsFragmentInjector;

/**
 * Component contract that combines the fragment-level entry points of the features.
 */
public abstract class AppFeaturesBase implements
    FragmentComponent,
    DefaultViewModelFactories.FragmentEntryPoint,
    GeneratedComponent,
    AuthComponent,
    AuthFlowComponent,
    DeleteUserComponent,
    ForgotPasswordComponent,
    LoginComponent,
    ProfileComponent,
    PlayerComponent,
    PlaybackComponent,
    RegistrationComponent,
    SecondScreenLoginComponent,
    ComponentR,
    ComponentV,
    HiltFragmentComponent,
    LegalDialogComponent,
    SettingsComponent,
    EpgDetailsFragmentInjector,
    EpgFragmentInjector,
    ProvidersFragmentInjector,
    TabsFragmentInjector,
    WebViewFragmentInjector,
    IapComponent,
    IapPurchaseComponent,
    PageFragmentComponent,
    PrineTiaFragmentComponent,
    MiscComponent,
    DiagnosticComponent,
    SearchComponent,
    MoreItemsComponent,
    RestorePurchaseComponent,
    VideoPlayerComponent,
    DownloadsFragmentInjector,
    ProgramListFragmentInjector,
    UserAssetsFragmentInjector {}
