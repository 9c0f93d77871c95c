/*
 * Identifies an app by package name and user id, carries a UserPkgExtraInfo, and can be sorted and
 * passed through a Parcel. Equality and hashing use only the package and user, so extraInfo can
 * change without affecting lookups. writeToParcel writes package, user and then extraInfo. CREATOR
 * reads them in the same order and throws NullPointerException on a null package or extraInfo.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.text.Strings;

import java.text.Collator;
import java.util.Objects;

public final class UserPkgName implements Comparable<UserPkgName>, Parcelable {

	public final String pkgName;
	public final int userId;

	public UserPkgExtraInfo extraInfo;

	public UserPkgName(String pkgName, int userId) {
		this.pkgName = pkgName;
		this.userId = userId;
		// A new name starts with index -1 and multi-instance on until a stored value replaces
		// extraInfo.
		this.extraInfo = new UserPkgExtraInfo(-1, true);
	}

	@Override
	public int compareTo(UserPkgName other) {
		if (pkgName.equals(other.pkgName)) {//Equals
			// For the same package the higher user id sorts first, so user 10 comes before user 0;
			// different packages are compared by the locale Collator.
			if (other.userId < userId) {
				return -1;
			} else if (other.userId == userId) {
				return 0;
			} else {
				return 1;
			}
		} else {
			Collator c = Collator.getInstance();
			return c.compare(this.pkgName, other.pkgName);
		}
	}

	@Override
	public boolean equals(Object other) {
		// Equal when both pkgName and userId match. extraInfo is ignored.
		return other instanceof UserPkgName && userId == ((UserPkgName) other).userId
				&& Objects.equals(pkgName, ((UserPkgName) other).pkgName);
	}

	@Override
	public int hashCode() {
		return (pkgName + userId).hashCode();
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(pkgName);
		parcel.writeInt(userId);
		parcel.writeParcelable(extraInfo, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return Strings.newBuilder("UserPkgName(pkgName=").append(pkgName).append(", userId=")
			.append(userId).append(")").toString();
	}

	public static final Parcelable.Creator<UserPkgName> CREATOR = new Parcelable.Creator<UserPkgName>() {
		@Override
		public UserPkgName createFromParcel(Parcel parcel) {
			UserPkgName result = new UserPkgName(
				Objects.requireNonNull(parcel.readString()),
				parcel.readInt()
			);
			UserPkgExtraInfo info = parcel.readParcelable(UserPkgExtraInfo.class.getClassLoader());
			result.extraInfo = Objects.requireNonNull(info);
			return result;
		}

		@Override
		public UserPkgName[] newArray(int size) {
			return new UserPkgName[size];
		}
	};
}
