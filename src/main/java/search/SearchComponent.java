package search;

import tv.accedo.one.app.search.SearchFragment;

/**
 * Injector the fragment component implements; the Hilt base of SearchFragment casts the component to it.
 */
public interface SearchComponent {
    void inject(SearchFragment searchFragment);
}
