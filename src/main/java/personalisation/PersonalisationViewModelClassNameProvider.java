package personalisation;

/**
 * Name of the view model class the component keys its provider map with.
 */
public final class PersonalisationViewModelClassNameProvider {
  public static String provide() {
    return "tv.accedo.one.app.personalisation.PersonalisationViewModel";
  }
}
