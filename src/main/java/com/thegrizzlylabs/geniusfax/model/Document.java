/*
 * Describes a file to fax, with its page count, type and title. The fields cannot change after
 * construction. When parcelled, the file travels as its absolute path and the type as its enum
 * name, and both are read back in write order.
 */
package com.thegrizzlylabs.geniusfax.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.thegrizzlylabs.common.FileType;

import java.io.File;

public class Document implements Parcelable {

	public final File file;
	public final int pageCount;
	public final FileType fileType;
	public final String title;

	public Document(File file, int pageCount, FileType fileType, String title) {
		this.file = file;
		this.pageCount = pageCount;
		this.fileType = fileType;
		this.title = title;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Both file and fileType must be non-null here, because both are dereferenced.
		dest.writeString(file.getAbsolutePath());
		dest.writeInt(pageCount);
		dest.writeString(fileType.name());
		dest.writeString(title);
	}

	protected Document(Parcel in) {
		String fileAbsolutePath = in.readString();
		// A null path gives back a null file instead of an error.
		this.file = fileAbsolutePath == null ? null : new File(fileAbsolutePath);
		this.pageCount = in.readInt();
		// valueOf throws IllegalArgumentException for a name that matches no FileType constant.
		this.fileType = FileType.valueOf(in.readString());
		this.title = in.readString();
	}

	public static final Parcelable.Creator<Document> CREATOR = new Parcelable.Creator<Document>() {
		@Override
		public Document createFromParcel(Parcel source) {
			return new Document(source);
		}

		@Override
		public Document[] newArray(int size) {
			return new Document[size];
		}
	};
}
