/*
 * Per package-and-user settings, a list position and a multi-instance flag, that can be sent
 * through a Parcel; UserPkgName carries one inside its own parcel. writeToParcel writes the int
 * and then a byte, and CREATOR reads them back in that order, turning any nonzero byte into true.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.text.Strings;

public final class UserPkgExtraInfo implements Parcelable {

	public int index;
	public boolean isMultiInstance;

	public UserPkgExtraInfo(int index, boolean isMultiInstance) {
		this.index = index;
		this.isMultiInstance = isMultiInstance;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof UserPkgExtraInfo && this.hashCode() == other.hashCode();
	}

	@Override
	public int hashCode() {
		// Builds a string such as "3true" for index 3 and true; equals compares these hashes.
		return ("" + index + isMultiInstance).hashCode();
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(index);
		parcel.writeByte(isMultiInstance ? (byte) 1 : (byte) 0);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<UserPkgExtraInfo> CREATOR = new Parcelable.Creator<UserPkgExtraInfo>() {
		@Override
		public UserPkgExtraInfo createFromParcel(Parcel parcel) {
			return new UserPkgExtraInfo(parcel.readInt(), parcel.readByte() != (byte) 0);
		}

		@Override
		public UserPkgExtraInfo[] newArray(int size) {
			return new UserPkgExtraInfo[size];
		}
	};

	@Override
	public String toString() {
		return Strings.newBuilder("UserPkgExtraInfo(index=")
			.append(index)
			.append(", isMultiInstance=").append(isMultiInstance).append(")")
			.toString();
	}

}
