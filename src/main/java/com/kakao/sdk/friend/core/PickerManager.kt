/*
 * Starts friend, tab and chat pickers and builds embeddable picker fragments on top of one
 * process-wide friend data source. Construction installs that data source in DataSourceHolder or
 * points the existing one at the given APIs. Every start method first validates its params through
 * InternalPickerManager and reports a ClientError straight to the callback. Activity-style pickers
 * then open a session whose key travels in PickerRequestParams, while embedded ones skip the
 * session. Each ends by asking the data source to load data, and a callback object carries the
 * request params forward.
 */
package com.kakao.sdk.friend.core

import android.content.Context
import com.kakao.sdk.common.model.ClientError
import com.kakao.sdk.friend.core.a.ChatPickerCallback
import com.kakao.sdk.friend.core.a.DataSourceHolder
import com.kakao.sdk.friend.core.manager.FragmentCallback
import com.kakao.sdk.friend.core.a.FriendPickerCallback
import com.kakao.sdk.friend.core.a.InternalPickerManager
import com.kakao.sdk.friend.core.a.TabPickerCallback
import com.kakao.sdk.friend.core.datasource.FriendDataSource
import com.kakao.sdk.friend.core.datasource.FriendDataSourceImpl
import com.kakao.sdk.friend.core.params.PickerRequestParams
import com.kakao.sdk.friend.core.params.createPickerParams
import com.kakao.sdk.friend.core.params.createSectionPickerParams
import com.kakao.sdk.friend.core.internal.InternalChatParams
import com.kakao.sdk.friend.core.internal.InternalFriendsParams
import com.kakao.sdk.friend.core.internal.InternalTabParams
import com.kakao.sdk.friend.core.internal.PickerViewType
import com.kakao.sdk.friend.core.model.CustomSection
import com.kakao.sdk.friend.core.model.PickerChatFilter
import com.kakao.sdk.friend.core.model.SelectedChat
import com.kakao.sdk.friend.core.model.SelectedUsers
import com.kakao.sdk.friend.core.network.FriendApi
import com.kakao.sdk.friend.core.network.UserScopeApi
import com.kakao.sdk.friend.core.util.ParameterConverter
import com.kakao.sdk.friend.core.view.PickerFragment

/**
 * Each instance wraps one InternalPickerManager bound to the shared FriendDataSourceImpl.
 */
class PickerManager(friendApi: FriendApi, scopesApi: UserScopeApi) {
    private val internalPickerManager: InternalPickerManager

    init {
        // Reuse the shared data source with the new APIs, or install a fresh one atomically
        var dataSource: FriendDataSource?
        while (true) {
            val reference = DataSourceHolder.dataSource
            dataSource = reference.get()
            if (dataSource is FriendDataSourceImpl) {
                // The existing instance is reused and only its APIs are replaced, so the holder
                // keeps a single data source.
                dataSource.updateApi(friendApi, scopesApi)
                break
            }
            val newDataSource = FriendDataSourceImpl(friendApi, scopesApi)
            // This fails if another thread changed the reference after get(); the loop then
            // rereads it and either reuses the winner or tries again.
            if (reference.compareAndSet(dataSource, newDataSource)) {
                dataSource = newDataSource
                break
            }
        }
        // Both ways out of the loop leave a FriendDataSourceImpl in dataSource, so the cast cannot
        // fail.
        internalPickerManager = InternalPickerManager(dataSource as FriendDataSourceImpl)
    }

    @Suppress("LongParameterList")
    fun startActivityForFriend(
        context: Context,
        isSingle: Boolean,
        viewType: PickerViewType,
        param: InternalFriendsParams,
        selectedUuids: List<String>? = null,
        customSection: CustomSection? = null,
        callback: (SelectedUsers?, Throwable?) -> Unit
    ) {
        internalPickerManager.startFriendPicker(
            context,
            isSingle,
            viewType,
            param,
            selectedUuids,
            customSection,
            callback
        )
    }

    fun startActivityForTab(
        context: Context,
        viewType: PickerViewType,
        params: InternalTabParams,
        callback: (SelectedUsers?, SelectedChat?, Throwable?) -> Unit
    ) {
        // checkParams signals bad params by throwing ClientError, which reaches the caller with
        // both results null. The early return means no session is created and nothing is loaded.
        try {
            internalPickerManager.checkParams(params, withChatScope = false)
        } catch (e: ClientError) {
            return callback(null, null, e)
        }

        // The returned key is stored as channelKey, which ties this callback to the picker that
        // loadFriends eventually starts.
        val key = internalPickerManager.createSession("Tab Picker", callback)
        // The combined tab params are split into friend, chat and view-setting parts for
        // PickerRequestParams.
        val internalFriendParams = ParameterConverter.toFriendsParams(params)
        val internalChatParams = ParameterConverter.toChatParams(params)
        val viewSettingParams = ParameterConverter.toViewSettingParams(params)

        val pickerParams = PickerRequestParams(
            tabParams = params,
            friendsParams = internalFriendParams,
            chatParams = internalChatParams,
            viewSettingParams = viewSettingParams,
            pickerType = viewType,
            channelKey = key
        )

        // Only friends are loaded here, filtered by the tab's friend settings. TabPickerCallback
        // receives the manager, the params and the context for the next steps.
        internalPickerManager.dataSource.loadFriends(
            pickerParams.requestId,
            params.friendsParams.friendFilter,
            params.friendsParams.countryCodeFilters,
            TabPickerCallback(callback, internalPickerManager, params, pickerParams, context)
        )
    }

    @Suppress("FunctionMinLength")
    fun startActivityForChat(
        context: Context,
        viewType: PickerViewType,
        param: InternalChatParams,
        callback: (SelectedUsers?, SelectedChat?, Throwable?) -> Unit
    ) {
        try {
            // Unlike the tab picker, this check asks for the chat scope as well.
            internalPickerManager.checkParams(param, withChatScope = true)
        } catch (e: ClientError) {
            return callback(null, null, e)
        }

        val key = internalPickerManager.createSession("Chat Picker", callback)
        val viewSettingParams = ParameterConverter.toViewSettingParams(param)
        val pickerParams = PickerRequestParams(
            channelKey = key,
            viewSettingParams = viewSettingParams,
            pickerType = viewType,
            chatParams = param
        )

        val chatFilters = param.chatFilters
        // A null or empty filter list becomes [REGULAR], while a given list such as [A, B] is used
        // unchanged.
        val filters = if (chatFilters.isNullOrEmpty()) listOf(PickerChatFilter.REGULAR) else chatFilters

        internalPickerManager.dataSource.loadChatList(
            pickerParams.requestId,
            filters,
            ChatPickerCallback(callback, context, pickerParams)
        )
    }

    /**
     * Embedded pickers open no session. The callback receives a PickerFragment or an error.
     */
    fun createEmbedChatMemberPicker(
        isSingle: Boolean,
        chatId: Long,
        params: InternalFriendsParams,
        selectedUuids: List<String>?,
        friendsOnly: Boolean?,
        callback: (PickerFragment?, Throwable?) -> Unit
    ) {
        try {
            internalPickerManager.checkParams(params, withChatScope = false)
        } catch (e: ClientError) {
            return callback(null, e)
        }
        // Built with the EMBED view type and no channel key, so only requestId links the later
        // load to these params.
        val pickerRequestParams = createPickerParams(
            pickerType = PickerViewType.EMBED,
            friendFilterParams = params,
            isSingle = isSingle,
            friendsUuids = selectedUuids
        )

        // friendsOnly is passed through as-is, including null.
        internalPickerManager.dataSource.chatMembers(
            pickerRequestParams.requestId,
            chatId,
            friendsOnly,
            FragmentCallback(callback, pickerRequestParams)
        )
    }

    @Suppress("LongParameterList")
    fun createEmbedFriendPicker(
        params: InternalFriendsParams,
        isSingle: Boolean,
        selectedUuids: List<String>?,
        customSection: CustomSection?,
        customUuids: List<String>? = null,
        callback: (PickerFragment?, Throwable?) -> Unit
    ) {
        try {
            internalPickerManager.checkParams(params, withChatScope = false)
        } catch (e: ClientError) {
            return callback(null, e)
        }

        // No standard section is set, and the caller's selectedUuids are passed as deselectUuids
        // next to the custom section and customUuids.
        val pickerRequestParams = createSectionPickerParams(
            pickerType = PickerViewType.EMBED,
            friendFilterParams = params,
            isSingle = isSingle,
            section = null,
            customSection = customSection,
            deselectUuids = selectedUuids,
            customUuids = customUuids
        )

        // FriendPickerCallback pairs the loaded friends with these params to build the fragment
        // for the callback.
        internalPickerManager.dataSource.loadFriends(
            pickerRequestParams.requestId,
            params.friendFilter,
            params.countryCodeFilters,
            FriendPickerCallback(callback, pickerRequestParams)
        )
    }
}
