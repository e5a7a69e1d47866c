package app.injection;

import tv.accedo.one.app.FireTvCapabilityRequestReceiver;

/**
 * Provides member-injection functionality for fire tv receiver.
 */
public interface FireTvReceiverInjector {
    /**
     * Injection point for FireTV Capability Receiver.
     *
     * @param receiver the receiver to inject
     */
    void injectReceiver(FireTvCapabilityRequestReceiver receiver);
}
