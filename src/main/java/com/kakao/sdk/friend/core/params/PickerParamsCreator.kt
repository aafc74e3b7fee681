/*
 * Rebuilds PickerRequestParams from a Parcel by reading its fields in a fixed sequence. That
 * sequence must match the order in which the fields were written. Each nullable nested object is
 * preceded by an int flag: nonzero means the object follows, and zero means it is null and nothing
 * is read for it.
 */
package com.kakao.sdk.friend.core.params

import android.os.Parcel
import android.os.Parcelable
import com.kakao.sdk.friend.core.internal.InternalChatParams
import com.kakao.sdk.friend.core.internal.InternalFriendsParams
import com.kakao.sdk.friend.core.internal.InternalTabParams
import com.kakao.sdk.friend.core.internal.PickerViewType
import com.kakao.sdk.friend.core.model.CustomSection

/**
 * Creator class
 */
internal class PickerParamsCreator : Parcelable.Creator<PickerRequestParams> {
    override fun createFromParcel(parcel: Parcel): PickerRequestParams {
        // Named arguments do not change evaluation order here; the reads still run top to bottom
        // and so consume the parcel in that order.
        return PickerRequestParams(
            sessionId = parcel.readInt(),
            multiSelect = parcel.readInt() != 0,
            isFriend = parcel.readInt() != 0,
            viewType = PickerViewType.valueOf(parcel.readString()!!),
            viewConfig = if (parcel.readInt() != 0) ViewSettingParams.CREATOR.createFromParcel(parcel) else null,
            friendParams = if (parcel.readInt() != 0) InternalFriendsParams.CREATOR.createFromParcel(parcel) else null,
            chatParams = if (parcel.readInt() != 0) InternalChatParams.CREATOR.createFromParcel(parcel) else null,
            tabParams = if (parcel.readInt() != 0) InternalTabParams.CREATOR.createFromParcel(parcel) else null,
            resultCallback = parcel.readParcelable(PickerRequestParams::class.java.classLoader),
            section = if (parcel.readInt() != 0) CustomSection.CREATOR.createFromParcel(parcel) else null,
            sectionSessionKeys = parcel.createStringArrayList(),
            chatKeys = parcel.createStringArrayList(),
        )
    }

    /**
     * Returns an array of the requested size with every slot null, as Parcelable.Creator requires.
     */
    override fun newArray(size: Int): Array<PickerRequestParams?> {
        return arrayOfNulls(size)
    }
}
