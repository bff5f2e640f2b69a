/*
 * Holds one offline recognition hypothesis: a sentence id, an overall confidence, a slot count and
 * a list of AitalkSlot entries. It can be passed between processes as a Parcelable. The recognizer
 * builds it with the three-value constructor and fills it through addSlot, and it may also be
 * tagged with a caller package. The Parcel constructor must read in exactly the order
 * writeToParcel writes: caller, sentence id, confidence, slot count, then the slot list.
 */
package com.iflytek.recinbox.sdk.aitalk.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线识别结果
 *
 */
public class AitalkResult implements Parcelable {

    public final int mSentenceId;
    public final float mConfidence;
    public final int mSlot;
    /**
     * mSlot and mSlotList.size() are set independently, and nothing in this class keeps them
     * equal.
     */
    public final List<AitalkSlot> mSlotList;

    public static final Creator<AitalkResult> CREATOR = new Creator<AitalkResult>() {

        @Override
        public AitalkResult[] newArray(int size) {
            return new AitalkResult[size];
        }

        @Override
        public AitalkResult createFromParcel(Parcel in) {
            return new AitalkResult(in);
        }
    };

    public AitalkResult(Parcel in) {
        mCaller = in.readString();
        mSentenceId = in.readInt();
        mConfidence = in.readFloat();
        mSlot = in.readInt();
        mSlotList = new ArrayList<AitalkSlot>();
        // Passing AitalkSlot's class loader lets readList rebuild each element as an AitalkSlot.
        in.readList(mSlotList, AitalkSlot.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mCaller);
        out.writeInt(mSentenceId);
        out.writeFloat(mConfidence);
        out.writeInt(mSlot);
        out.writeList(mSlotList);
    }

    public AitalkResult(int sentenceId, float confidence, int slots) {
        mSentenceId = sentenceId;
        mConfidence = confidence;
        mSlot = slots;
        mSlotList = new ArrayList<AitalkSlot>();
    }

    public void addSlot(String name, int slot_number, int[] slot_Ids,
                        String[] slot_str, float confidence) {
        mSlotList.add(new AitalkSlot(name, slot_number, slot_Ids, slot_str,
                confidence));
    }

    @Override
    public String toString() {
        // Only the number of slots is printed, not their contents.
        String ret = "[mSentenceId=" + mSentenceId + ", mConfidence="
                + mConfidence + ", mSlot=" + mSlot + ", mSlotList="
                + mSlotList.size() + "]";
        return ret;
    }

    // 调用方包名
    public String mCaller = null;

    /**
     * Can be called after construction. A null caller is written as a null string and read back as
     * null.
     */
    public void setCallerPkg(String pkg) {
        mCaller = pkg;
    }
}
