/*
 * Fetches chat lists and friend lists through a replaceable FriendApi and keeps five concurrent
 * maps of weakly held result callbacks, each keyed by session id. The API references are read and
 * replaced under one shared lock, so a load that starts while updateApi runs uses a complete,
 * consistent api. Each load wraps the caller's callback together with this data source and the
 * session id, then enqueues the request asynchronously. clearSession drops the entries for one
 * session from all five maps.
 */
package com.kakao.sdk.friend.core.datasource

import com.kakao.sdk.common.util.SdkLog
import com.kakao.sdk.friend.core.model.PickerFriendFilter
import com.kakao.sdk.friend.core.network.FriendApi
import com.kakao.sdk.friend.core.network.UserScopeApi
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

class FriendDataSourceImpl(
    var friendApi: FriendApi,
    var scopesApi: UserScopeApi
) : FriendDataSource {

    val lock = Any()

    /**
     * Values are WeakReferences, so a stored callback does not stay alive just because it sits in
     * one of these maps.
     */
    val chatListCache = ConcurrentHashMap<Int, WeakReference<(List<FriendChatContext>?, Throwable?) -> Unit?>>()
    val friendListCache = ConcurrentHashMap<Int, WeakReference<(FriendListWithPermission?, Throwable?) -> Unit?>>()
    val chatListCallbackCache = ConcurrentHashMap<Int, WeakReference<(FriendContactsWithPermission?, Throwable?) -> Unit?>>()
    val friendListCallbackCache = ConcurrentHashMap<Int, WeakReference<(FriendContactsWithPermission?, Throwable?) -> Unit?>>()
    val friendListPagingCache = ConcurrentHashMap<Int, WeakReference<(List<Friend>?, Throwable?) -> Unit?>>()

    /**
     * Removing a key that is absent does nothing, so clearing an unknown or already cleared
     * session is harmless.
     */
    override fun clearSession(sessionId: Int) {
        synchronized(lock) {
            try {
                chatListCache.remove(sessionId)
                chatListCallbackCache.remove(sessionId)
                friendListCache.remove(sessionId)
                friendListCallbackCache.remove(sessionId)
                friendListPagingCache.remove(sessionId)
                SdkLog.d("DataSource cleared for sessionId: $sessionId")
            } catch (e: Exception) {
                SdkLog.e("Error clearing data for sessionId $sessionId: ${e.message}")
            }
        }
    }

    fun loadChatList(sessionId: Int, chatKeys: List<String>?, callback: (List<FriendChatContext>?) -> Unit) {
        val enqueueCallback = ChatListCallbackWrapper(callback, this, sessionId)

        // Reading friendApi under the lock means this load sees either the old api or the new one
        // from updateApi, never a partly applied update.
        val api = synchronized(lock) { friendApi }
        // A null key list is passed on as null, and a list such as ["a", "b"] becomes the single
        // string "a,b".
        api.chatList(chatKeys?.joinToString(","), 10000)
            .enqueue(ChatListEnqueueCallback(enqueueCallback))
    }

    // 친구 목록 로드
    fun loadFriends(sessionId: Int, friendFilter: PickerFriendFilter, chatKeys: List<String>?, callback: (FriendContactsWithPermission?) -> Unit) {
        val enqueueCallback = FriendListCallbackWrapper(callback, this, sessionId)

        val api = synchronized(lock) { friendApi }
        api.friends(friendFilter, 10000, chatKeys?.joinToString(","))
            .enqueue(FriendListEnqueueCallback(enqueueCallback))
    }

    /**
     * Both references are swapped inside one lock, so no reader sees a new friendApi alongside an
     * old scopesApi.
     */
    fun updateApi(friendApi: FriendApi, scopesApi: UserScopeApi) {
        synchronized(lock) {
            try {
                this.friendApi = friendApi
                this.scopesApi = scopesApi
                SdkLog.d("API updated successfully")
            } catch (e: Exception) {
                SdkLog.e("Error updating API: ${e.message}")
            }
        }
    }
}
