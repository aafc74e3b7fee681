/*
 * Four entry points open a friend picker with the same setup, differing only in the selection mode
 * (single or multiple) and the view type (FULL or POPUP). Each call builds a new PickerManager
 * from two network interfaces, turns the public request params into internal ones and hands the
 * caller's callback straight through. The result or error arrives only through that callback.
 */
package com.kakao.sdk.friend.client

import android.content.Context
import com.kakao.sdk.auth.network.kapiWithOAuthNoLog
import com.kakao.sdk.friend.core.PickerClient
import com.kakao.sdk.friend.core.PickerManager
import com.kakao.sdk.friend.core.internal.PickerViewType
import com.kakao.sdk.friend.core.model.OpenPickerFriendRequestParams
import com.kakao.sdk.friend.core.model.SelectedUsers
import com.kakao.sdk.friend.core.network.FriendApi
import com.kakao.sdk.friend.core.network.UserScopeApi
import com.kakao.sdk.friend.core.util.ParameterConverter
import com.kakao.sdk.network.ApiFactory

fun PickerClient.selectFriend(
    context: Context,
    params: OpenPickerFriendRequestParams,
    callback: (SelectedUsers?, Throwable?) -> Unit
) {
    // FriendApi comes from kapiWithOAuthNoLog while UserScopeApi comes from kapiNoLog. A new
    // manager per call still reuses the shared data source, which its init updates with these two
    // APIs.
    val pickerManager = PickerManager(
        ApiFactory.kapiWithOAuthNoLog.create(FriendApi::class.java),
        ApiFactory.kapiNoLog.create(UserScopeApi::class.java)
    )
    // true fills isSingle, so this variant allows one friend and uses the full-screen view type.
    pickerManager.startActivityForFriend(
        context, true, PickerViewType.FULL, ParameterConverter.toInternalParams(params), callback = callback
    )
}

fun PickerClient.selectFriends(
    context: Context,
    params: OpenPickerFriendRequestParams,
    callback: (SelectedUsers?, Throwable?) -> Unit
) {
    val pickerManager = PickerManager(
        ApiFactory.kapiWithOAuthNoLog.create(FriendApi::class.java),
        ApiFactory.kapiNoLog.create(UserScopeApi::class.java)
    )
    // false fills isSingle, so several friends may be picked.
    pickerManager.startActivityForFriend(
        context, false, PickerViewType.FULL, ParameterConverter.toInternalParams(params), callback = callback
    )
}

fun PickerClient.selectFriendPopup(
    context: Context,
    params: OpenPickerFriendRequestParams,
    callback: (SelectedUsers?, Throwable?) -> Unit
) {
    val pickerManager = PickerManager(
        ApiFactory.kapiWithOAuthNoLog.create(FriendApi::class.java),
        ApiFactory.kapiNoLog.create(UserScopeApi::class.java)
    )
    // Same single-selection request as selectFriend, shown with the POPUP view type.
    pickerManager.startActivityForFriend(
        context,
        true,
        PickerViewType.POPUP,
        ParameterConverter.toInternalParams(params),
        callback = callback
    )
}

fun PickerClient.selectFriendsPopup(
    context: Context,
    params: OpenPickerFriendRequestParams,
    callback: (SelectedUsers?, Throwable?) -> Unit
) {
    val pickerManager = PickerManager(
        ApiFactory.kapiWithOAuthNoLog.create(FriendApi::class.java),
        ApiFactory.kapiNoLog.create(UserScopeApi::class.java)
    )
    // Multiple selection with the POPUP view type.
    pickerManager.startActivityForFriend(
        context,
        false,
        PickerViewType.POPUP,
        ParameterConverter.toInternalParams(params),
        callback = callback
    )
}
