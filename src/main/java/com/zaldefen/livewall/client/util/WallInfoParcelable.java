/*
 * Wraps the shared WallInfo as an Android Parcelable and gives walls a sort order. writeToParcel
 * sends eight fields in a fixed order that the private constructor, reached through CREATOR, reads
 * back; the member list is copied only by the WallInfo constructor and is not parcelled. compareTo
 * puts connected walls first, then sorts by name, then by id.
 */
package com.zaldefen.livewall.client.util;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.zaldefen.livewall.common.WallInfo;

import java.util.ArrayList;

public class WallInfoParcelable extends WallInfo implements Parcelable, Comparable {

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		Log.w("Ludus", "This is not tested and I don't know when it is used.");
		out.writeLong(getWallId());
		out.writeString(getName());
		// The connected flag is written as the text "true" or "false" and restored with
		// Boolean.parseBoolean.
		out.writeString(""+isConnected());
		out.writeString(getPath());
		out.writeLong(getOwnerId());
		out.writeString(getOwnerName());
		out.writeLong(getInstalls());
		out.writeLong(getLikes());
	}

	public static final Parcelable.Creator<WallInfoParcelable> CREATOR = new Parcelable.Creator<WallInfoParcelable>() {
		@Override
		public WallInfoParcelable createFromParcel(Parcel in) {
			return new WallInfoParcelable(in);
		}

		@Override
		public WallInfoParcelable[] newArray(int size) {
			return new WallInfoParcelable[size];
		}
	};

	/**
	 * Reads must match writeToParcel's order field for field.
	 */
	private WallInfoParcelable(Parcel parcel) {
		super();
		Log.w("Ludus", "This is not tested and I don't know when it is used.");
		setWallId(parcel.readLong());
		setName(parcel.readString());
		setConnected(Boolean.parseBoolean(parcel.readString()));
		setPath(parcel.readString());
		setOwnerId(parcel.readLong());
		setOwnerName(parcel.readString());
		setInstalls(parcel.readLong());
		setLikes(parcel.readLong());
	}
	

	public WallInfoParcelable(WallInfo info) {
		super();
		setName(info.getName());
		setWallId(info.getWallId());
		setConnected(info.isConnected());
		setPath(info.getPath());
		// The members are copied into a new ArrayList, so later changes to the source list do not
		// reach this object.
		if (info.getMembers() != null) setMembers(new ArrayList<>(info.getMembers()));
		setOwnerId(info.getOwnerId());
		setOwnerName(info.getOwnerName());
		setLikes(info.getLikes());
		setInstalls(info.getInstalls());
	}

	@Override
	public int compareTo(Object another) {
		WallInfoParcelable theOther = (WallInfoParcelable) another; 
		if (this.isConnected() && !theOther.isConnected()) { //If this one is connected but the other is not, then it goes first.
			return -1;
		}else if (!this.isConnected() && theOther.isConnected()) { //If this one is not connected, but the other is, then it goes last.
			return 1;
		}
		// Non-null names that differ are compared lowercased, so "art" sorts before "Beach"; names
		// differing only in case, such as "Sea" and "sea", give 0 here, and equal or null names
		// fall through to the wall id.
		if (this.getName() != null && theOther.getName() != null && !this.getName().equals(theOther.getName())) return this.getName().toLowerCase().compareTo(theOther.getName().toLowerCase());
		return this.getWallId().compareTo(theOther.getWallId());
	};
	
	public String toString() {
		return "WallInfoParcelabe: id = "+getWallId()+", background = "+getPath();
	}
}
