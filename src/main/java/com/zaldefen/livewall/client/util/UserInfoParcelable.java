/*
 * Wraps the shared UserInfo as an Android Parcelable so a user can be passed between components.
 * The copy constructor fills it from a UserInfo, writeToParcel writes eight string fields in a
 * fixed order, and the private constructor, reached through CREATOR, reads them back in that
 * order.
 */
package com.zaldefen.livewall.client.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldefen.livewall.common.UserInfo;

public class UserInfoParcelable extends UserInfo implements Parcelable, Comparable {

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(getAuthToken());
		out.writeString(getFbId());
		out.writeString(getGoogleId());
		// The numeric id travels as a string so a null id survives the round trip; the parcel
		// constructor turns it back with Long.valueOf, and the invite count is handled the same
		// way.
		out.writeString(getId() == null ? null : String.valueOf(getId()));
		out.writeString(getLastName());
		out.writeString(getName());
		out.writeString(getPhotoUrl());
		out.writeString(getInviteCount() != null ? String.valueOf(getInviteCount()) : null);
	}

	public static final Parcelable.Creator<UserInfoParcelable> CREATOR = new Parcelable.Creator<UserInfoParcelable>() {
		@Override
		public UserInfoParcelable createFromParcel(Parcel in) {
			return new UserInfoParcelable(in);
		}

		@Override
		public UserInfoParcelable[] newArray(int size) {
			return new UserInfoParcelable[size];
		}
	};

	/**
	 * Reads must keep exactly the order writeToParcel writes, since Parcel fields carry no names.
	 */
	private UserInfoParcelable(Parcel parcel) {
		super();
		setAuthToken(parcel.readString());
		setFbId(parcel.readString());
		setGoogleId(parcel.readString());
		String id = parcel.readString();
		setId((id == null ? null : Long.valueOf(id)));
		setLastName(parcel.readString());
		setName(parcel.readString());
		setPhotoUrl(parcel.readString());
		String inviteCount = parcel.readString();
		setInviteCount((inviteCount != null ? Integer.valueOf(inviteCount) : null));
	}
	

	public UserInfoParcelable(UserInfo info) {
		super();
		setAuthToken(info.getAuthToken());
		setFbId(info.getFbId());
		setGoogleId(info.getGoogleId());
		setId(info.getId());
		setLastName(info.getLastName());
		setName(info.getName());
		setPhotoUrl(info.getPhotoUrl());
		setInviteCount(info.getInviteCount());
	}

	@Override
	public int compareTo(Object another) {
		// Orders users by name, case-sensitively; the cast requires the other object to be a
		// UserInfoParcelable.
		UserInfoParcelable theOther = (UserInfoParcelable) another; 
		return this.getName().compareTo(theOther.getName());
	}
}
