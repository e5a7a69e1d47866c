package tv.accedo.one.app.authentication.pages.login;

import ac.c_2;
import ac.d_2;
import ac.e_2;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import app.auth.AuthBaseFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import login.LoginComponent;

import ub.a_2;

/**
 * Hilt base for the login screen: wraps the context and injects LoginFragment once.
 */
public abstract class BaseLoginFragment extends AuthBaseFragment {
	
	public boolean injected = false;
	public ContextWrapper componentContext;
	public boolean getContextFixDisabled;
	
	/**
	 * A retained fragment reattached to a different activity would keep a wrapper bound to the old
	 * one, so this check rejects it.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		d_2.d(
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
	
	/**
	 * Builds the wrapper only once, so later attaches reuse it and keep the first flag value.
	 */
	private void initializeComponentContext() {
		if (componentContext == null) {
			componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
			getContextFixDisabled = a_2.a(super.getContext());
		}
	}
	
	/**
	 * Returns null while detached unless the flag from a_2 allows handing back the cached wrapper.
	 */
	@Override
	public Context getContext() {
		if(super.getContext() == null && !getContextFixDisabled) {
			return null;
		}
		
		initializeComponentContext();
		return componentContext;
	}
	
	/**
	 * The flag is set before injecting so repeated onAttach calls inject only once.
	 */
	@Override
	public void inject() {
		if (!injected) {
			injected = true;
			((LoginComponent)
					((c_2) e_2.a(this)).generatedComponent(
					)).inject((LoginFragment) e_2.a(this));
		}
	}
	
	/**
	 * The inflater is cloned with a wrapper so inflated views can reach this fragment's component.
	 */
	@Override
	public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
		LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
		return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
	}
}
