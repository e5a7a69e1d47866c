// Stand-in for the Brightcove player SDK, which is not served: an error from a catalog lookup.
package com.brightcove.player.edge;

public class CatalogError {
    private final String message;

    public CatalogError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "CatalogError(" + message + ")";
    }
}
