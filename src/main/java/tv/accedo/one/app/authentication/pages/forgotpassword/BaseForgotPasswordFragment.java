/*
 * Abstract fragment base that wires Hilt injection into an AuthBaseFragment. On attach it wraps
 * the host context once, reads the FragmentGetContextFix flag, then injects itself through
 * ForgotPasswordComponent as a ForgotPasswordFragment, at most once per instance. A lazily built
 * FragmentComponentManager supplies that component, and getContext and onGetLayoutInflater hand
 * out Hilt-wrapped contexts so lookups and inflated views reach the same component.
 */
package tv.accedo.one.app.authentication.pages.forgotpassword;


import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import app.auth.AuthBaseFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import androidx.lifecycle.ViewModelProvider;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.flags.FragmentGetContextFix;

import forgotpassword.ForgotPasswordComponent;


public abstract class BaseForgotPasswordFragment extends AuthBaseFragment implements GeneratedComponentManagerHolder {
	/**
	 * Built lazily by componentManager; volatile so a thread that reads it non-null also sees the
	 * finished manager.
	 */
	private volatile FragmentComponentManager componentManager;
	private final Object componentManagerLock = new Object();

	@Override
	public final FragmentComponentManager componentManager() {
		// Double-checked: the outer test skips locking after creation, the inner one keeps two
		// racing threads from each building a manager.
		if (componentManager == null) {
			synchronized (componentManagerLock) {
				if (componentManager == null) {
					componentManager = new FragmentComponentManager(this);
				}
			}
		}
		return componentManager;
	}

	@Override
	public final Object generatedComponent() {
		return componentManager().generatedComponent();
	}

	@Override
	public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
		// Hands the superclass factory to Hilt's DefaultViewModelFactories as the delegate it
		// wraps.
		return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
	}

	
	/**
	 * Set before the inject call, so a second attach skips injection.
	 */
	public boolean injected = false;
	public ContextWrapper componentContext;
	public boolean getContextFixDisabled;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Once a wrapper exists, the new activity must be the one it was built from; otherwise
		// checkState throws with this message.
		Preconditions.checkState(
				componentContext == null || FragmentComponentManager.findActivity(componentContext) == activity,
				"onAttach called multiple times with different Context! "
						+ "Hilt Fragments should not be retained.");
		initializeComponentContext();
		inject();
	}
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		initializeComponentContext();
		inject();
	}
	
	private void initializeComponentContext() {
		// Only the first call builds the wrapper and reads the flag, so both stay from the first
		// attach even after detach.
		if (componentContext == null) {
			componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
			getContextFixDisabled = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
		}
	}
	
	/**
	 * Returns null while detached unless the flag from FragmentGetContextFix allows handing back the cached wrapper.
	 */
	@Override
	public Context getContext() {
		if(super.getContext() == null && !getContextFixDisabled) {
			return null;
		}
		
		// Normally the wrapper already exists from onAttach; this covers a call made before any
		// attach.
		initializeComponentContext();
		return componentContext;
	}
	
	public void inject() {
		if (!injected) {
			injected = true;
			((ForgotPasswordComponent)
					generatedComponent()).inject(UnsafeCasts.<ForgotPasswordFragment>unsafeCast(this));
		}
	}
	
	@Override
	public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
		LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
		// Clones the inflater around a Hilt wrapper so views it inflates can reach this fragment's
		// component.
		return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
	}
}
