/*
 * The search fragment's fields are filled by the component through this single inject method.
 */
package search;

import tv.accedo.one.app.search.SearchFragment;

/**
 * Injection target of the search screen; SearchBaseFragment casts the generated component to this.
 */
public interface SearchComponent {
    void inject(SearchFragment searchFragment);
}
