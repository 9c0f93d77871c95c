package app.model;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * App entry item.
 */
public final class AppEntry implements Comparable<AppEntry> {
    public String title;
    public String summary;
    public boolean isChecked;
    public Function0<Unit> action;

    public AppEntry(String title, String summary, boolean isChecked, Function0<Unit> action) {
        this.title = title;
        this.summary = summary;
        this.isChecked = isChecked;
        this.action = action;
    }

    public AppEntry() {
        // Empty strings and NoOp keep every field non-null, so compareTo and action calls need no
        // null checks.
        this("", "", false, NoOp.INSTANCE);
    }

    /**
     * Unchecked entries sort before checked ones. Ties are broken by the case-sensitive String
     * order of title.
     */
    @Override
    public int compareTo(AppEntry other)
    {
        if (!this.isChecked && other.isChecked) {
            return -1;
        } else if (this.isChecked && !other.isChecked) {
            return 1;
        } else {
            return this.title.compareTo(other.title);
        }
    }
}
