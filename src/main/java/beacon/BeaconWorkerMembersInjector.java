/*
 * Static setters that write the config, beacon and playback repositories straight into a
 * BeaconWorker's fields once BeaconWorkerFactory has built it. The fields must stay non-private
 * for these direct writes, and a repeated call replaces the earlier value.
 */
package beacon;

import app.repository.BeaconRepository;
import app.repository.ConfigRepository;
import app.repository.PlaybackRepository;
import tv.accedo.one.app.beacon.BeaconWorker;

/**
 * Static field injectors for {@link BeaconWorker}.
 */
public final class BeaconWorkerMembersInjector {
  private BeaconWorkerMembersInjector() {
  }

  public static void injectConfigRepository(BeaconWorker instance, ConfigRepository configRepository) {
    instance.configRepository = configRepository;
  }

  public static void injectBeaconRepository(BeaconWorker instance, BeaconRepository beaconRepository) {
    instance.beaconRepository = beaconRepository;
  }

  public static void injectPlaybackRepository(BeaconWorker instance, PlaybackRepository playbackRepository) {
    instance.playbackRepository = playbackRepository;
  }
}
