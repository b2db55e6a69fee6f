/*
 * Value key that pairs a Resources with a Theme for hash-based lookup, with equality and hash both
 * covering the two fields.
 */
package app.ui.util;

import android.content.res.Resources;

import androidx.core.util.ObjectsCompat;

public final class ResourcesThemeKey {
    public final Resources resources;
    public final Resources.Theme theme;

    public ResourcesThemeKey(Resources resources, Resources.Theme theme) {
        this.resources = resources;
        this.theme = theme;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        ResourcesThemeKey otherKey = (ResourcesThemeKey) obj;
        // Resources must be non-null because equals is called on it, while theme may be null on
        // either side through ObjectsCompat.
        return resources.equals(otherKey.resources)
                && ObjectsCompat.equals(theme, otherKey.theme);
    }

    @Override
    public final int hashCode() {
        return ObjectsCompat.hash(resources, theme);
    }
}
