package playback;

import app.repository.ConfigRepository;
import app.userdata.UserDataStore;
import tv.accedo.one.app.playback.VideoPlayerActivity;

/**
 * Static field injectors for {@link VideoPlayerActivity}.
 */
public final class VideoPlayerActivityMembersInjector {
  private VideoPlayerActivityMembersInjector() {
  }

  public static void injectConfigRepository(VideoPlayerActivity instance, ConfigRepository configRepository) {
    instance.configRepository = configRepository;
  }

  public static void injectUserDataStore(VideoPlayerActivity instance, UserDataStore userDataStore) {
    instance.userDataStore = userDataStore;
  }
}
