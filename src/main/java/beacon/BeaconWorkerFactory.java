/*
 * Constructs a BeaconWorker from the context and worker parameters it is given. The worker's
 * repository fields are not set here; BeaconWorkerMembersInjector fills them in afterwards.
 */
package beacon;

import android.content.Context;

import androidx.work.WorkerParameters;

import tv.accedo.one.app.beacon.BeaconWorker;

/**
 * Builds a {@link BeaconWorker} for the worker factory; its members are injected afterwards.
 */
public final class BeaconWorkerFactory {
  private BeaconWorkerFactory() {
  }

  public static BeaconWorker create(Context context, WorkerParameters workerParams) {
    return new BeaconWorker(context, workerParams);
  }
}
