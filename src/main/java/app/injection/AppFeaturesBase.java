package app.injection;

import scope.FeatureComponent;
import viewmodel.ViewModelComponents;
import component.ComponentRegistry;
import app.auth.AuthComponent;
import app.auth.AuthFlowComponent;
import deleteuser.DeleteUserComponent;
import forgotpassword.ForgotPasswordComponent;
import login.LoginComponent;
import profile.ProfileComponent;
import player.PlayerComponent;
import player.PlayerControlsComponent;
import player.PlaybackComponent;
import app.registration.RegistrationComponent;
import secondscreen.SecondScreenLoginComponent;
import subscription.SubscriptionComponent;
import subscription.PurchaseComponent;
import subscription.ReceiptComponent;
import app.dialogs.HiltFragmentComponent;
import app.dialogs.LegalDialogComponent;
import dialog.DialogComponent;
import dialog.DialogHostComponent;
import settings.SettingsComponent;
import app.epg.EpgDetailsFragmentInjector;
import app.epg.EpgFragmentInjector;
import iap.IapComponent;
import iap.IapPurchaseComponent;
import restorepurchase.RestorePurchaseComponent;
import moreitems.MoreItemsComponent;
import moreitems.MoreItemsListComponent;
import pageargs.PageArgsComponent;
import misc.MiscComponent;
import videoplayer.VideoPlayerComponent;
import diagnostic.DiagnosticComponent;
import notification.NotificationComponent;
import search.SearchComponent;

/**
 * Component contract that combines the fragment-level entry points of the features.
 */
public abstract class AppFeaturesBase implements
    FeatureComponent,
    ViewModelComponents.FragmentProvider,
    ComponentRegistry,
    AuthComponent,
    AuthFlowComponent,
    DeleteUserComponent,
    ForgotPasswordComponent,
    LoginComponent,
    ProfileComponent,
    PlayerComponent,
    PlayerControlsComponent,
    PlaybackComponent,
    RegistrationComponent,
    SecondScreenLoginComponent,
    SubscriptionComponent,
    PurchaseComponent,
    ReceiptComponent,
    HiltFragmentComponent,
    LegalDialogComponent,
    DialogComponent,
    DialogHostComponent,
    SettingsComponent,
    EpgDetailsFragmentInjector,
    EpgFragmentInjector,
    IapComponent,
    IapPurchaseComponent,
    PageArgsComponent,
    MiscComponent,
    VideoPlayerComponent,
    DiagnosticComponent,
    NotificationComponent,
    SearchComponent,
    MoreItemsComponent,
    MoreItemsListComponent,
    RestorePurchaseComponent {}
