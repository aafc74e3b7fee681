/*
 * Builds PickerRequestParams for two picker modes from the same InternalFriendsParams. Both modes
 * derive viewConfig from those params through ParameterConverter. The friend picker marks the
 * request as a friend request and accepts an optional session id. The section picker always draws
 * a fresh random session id and also carries a CustomSection and two string key lists.
 */
package com.kakao.sdk.friend.core.params

import android.os.ResultReceiver
import com.kakao.sdk.friend.core.internal.InternalFriendsParams
import com.kakao.sdk.friend.core.internal.PickerViewType
import com.kakao.sdk.friend.core.receiver.ResultCallbackReceiver
import com.kakao.sdk.friend.core.model.CustomSection
import com.kakao.sdk.friend.core.util.ParameterConverter
import kotlin.random.Random

/**
 * 피커 파라미터 생성을 담당하는 팩토리
 */
object PickerParamsFactory {

    /**
     * 친구 피커 파라미터 생성
     */
    fun createPickerParams(
        viewType: PickerViewType,
        params: InternalFriendsParams,
        sessionId: Int = Random.nextInt(),
        multiSelect: Boolean,
        callbackReceiver: ResultReceiver? = null,
        chatKeys : List<String>? = null,
    ): PickerRequestParams {
        // When sessionId is not given, every call gets a new Random.nextInt() value, and nothing
        // checks it against ids already in use.
        return PickerRequestParams(
            sessionId = sessionId,
            multiSelect = multiSelect,
            isFriend = true,
            viewType = viewType,
            viewConfig = ParameterConverter.toViewSettingParams(params),
            friendParams = params,
            resultCallback = callbackReceiver,
            sectionSessionKeys = chatKeys
        )
    }

    /**
     * 섹션 피커 파라미터 생성
     */
    fun createSectionPickerParams(
        viewType: PickerViewType,
        params: InternalFriendsParams,
        multiSelect: Boolean,
        callbackReceiver: ResultCallbackReceiver? = null,
        section: CustomSection?,
        sessionId : List<String>?,
        chatKeys : List<String>? = null,
    ): PickerRequestParams {
        // The sessionId parameter here is a list of strings and goes to sectionSessionKeys, so the
        // request's own numeric id comes only from this random draw.
        val currentSessionId = Random.nextInt()
        return PickerRequestParams(
            sessionId = currentSessionId,
            multiSelect = multiSelect,
            viewType = viewType,
            viewConfig = ParameterConverter.toViewSettingParams(params),
            friendParams = params,
            resultCallback = callbackReceiver,
            section = section,
            sectionSessionKeys = sessionId,
            chatKeys = chatKeys
        )
    }
}
