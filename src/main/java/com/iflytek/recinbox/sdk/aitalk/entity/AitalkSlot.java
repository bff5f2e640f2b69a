/*
 * Describes one slot of a recognition result: a name, a confidence, and parallel arrays of item
 * ids and item texts that are meant to hold mItemCount entries. The slot is written to a Parcel
 * field by field. The Parcel constructor sizes both arrays from the count it reads just before
 * them, so the write order and the read order must stay identical.
 */
package com.iflytek.recinbox.sdk.aitalk.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 离线识别Slot结构
 *
 */
public class AitalkSlot implements Parcelable {
    public final int[] mItemIds;
    public final int mItemCount;
    public final String mName;
    public final float mConfidence;
    public final String[] mItemTexts;

    public AitalkSlot(String name, int count, int[] itemIds, String[] itemTexts,
                      float confidence) {
        mItemCount = count;
        mItemIds = itemIds;
        mItemTexts = itemTexts;
        mName = name;
        mConfidence = confidence;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeInt(mItemCount);
        dest.writeIntArray(mItemIds);
        dest.writeStringArray(mItemTexts);
        dest.writeFloat(mConfidence);
    }

    public AitalkSlot(Parcel in) {
        mName = in.readString();
        mItemCount = in.readInt();
        // Both arrays are allocated from mItemCount before reading, because readIntArray and
        // readStringArray fill an existing array rather than create one.
        mItemIds = new int[mItemCount];
        mItemTexts = new String[mItemCount];
        in.readIntArray(mItemIds);
        in.readStringArray(mItemTexts);
        mConfidence = in.readFloat();
    }

    public static final Creator<AitalkSlot> CREATOR = new Creator<AitalkSlot>() {

        @Override
        public AitalkSlot[] newArray(int size) {
            return new AitalkSlot[size];
        }

        @Override
        public AitalkSlot createFromParcel(Parcel in) {
            return new AitalkSlot(in);
        }
    };

}
