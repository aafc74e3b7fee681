/*
 * Keeps one shared, process-wide reference and hands it out cast to a_2, failing with
 * IllegalStateException when nothing has been stored yet.
 */
package com.kakao.sdk.friend.core.a;

import java.util.concurrent.atomic.AtomicReference;

import com.kakao.sdk.friend.core.datasource.a_2;

public abstract class m {
    public static final AtomicReference a = new AtomicReference(null);

    public static a_2 a() {
        a_2 dataSource = (a_2) a.get();
        if (dataSource == null) {
            throw new IllegalStateException("DataSource is not initialized");
        }
        return dataSource;
    }
}
