// Stand-in for the Mapbox Maps SDK's com.mapbox.mapboxsdk.annotations.Annotation (the real SDK needs a native renderer).
package com.mapbox.mapboxsdk.annotations;

/**
 * Something drawn on a map; the map gives it an id when it is added.
 */
public abstract class Annotation implements Comparable<Annotation> {
    private long id = -1;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public int compareTo(Annotation annotation) {
        return Long.compare(id, annotation.getId());
    }
}
