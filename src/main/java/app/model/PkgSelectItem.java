/*
 * A selectable app entry for one package and user, ordered for a selection list. Checked items
 * come first, sorted by index, and unchecked items follow in the locale's collation order of
 * appName. Identity is the package and user pair only, so a set or map keeps one item per pair
 * whatever its checked state or index.
 */
package app.model;

import app.text.Strings;

import java.text.Collator;
import java.util.Objects;

public final class PkgSelectItem implements Comparable<PkgSelectItem> {

	public UserPkgExtraInfo extraInfo;
	public final String pkgName;
	public final int userId;
	public final String appName;
	public boolean isChecked;
	public int index;

	public PkgSelectItem(String pkgName, int userId, String appName, boolean isChecked, int index) {
		this.pkgName = pkgName;
		this.userId = userId;
		this.appName = appName;
		this.isChecked = isChecked;
		this.index = index;
	}

	public final UserPkgExtraInfo getExtraInfo() {
		return extraInfo;
	}

	@Override
	public int compareTo(PkgSelectItem other) {
		if (isChecked == other.isChecked) {
			if (!isChecked) {
				return Collator.getInstance().compare(appName, other.appName);
			} else {
				// Ascending index: indices 2 and 5 give -3, so the item at 2 comes first.
				return index - other.index;
			}
		} else if (isChecked && !other.isChecked) {
			return -1;
		} else {
			return 1;
		}
	}

	@Override
	public boolean equals(Object other) {
		// Equal when both pkgName and userId match. appName, isChecked, index and extraInfo are
		// ignored.
		return other instanceof PkgSelectItem && userId == ((PkgSelectItem) other).userId
				&& Objects.equals(pkgName, ((PkgSelectItem) other).pkgName);
	}

	@Override
	public int hashCode() {
		// Hashes the concatenation, so "pkg" with user 10 gives "pkg10"; equal items build the
		// same string, matching equals.
		return (pkgName + userId).hashCode();
	}

	@Override
	public String toString() {
		return Strings.newBuilder("PkgSelectItem(pkgName=")
			.append(pkgName)
			.append(", userId=")
			.append(userId)
			.append(", appName=")
			.append(appName)
			.append(", isChecked=")
			.append(isChecked)
			.append(", index=")
			.append(index)
			.append(")")
			.toString();
	}
}
