/*
 * Base for loaders that read bundled resources through a ClassLoader each subclass supplies via
 * getClassLoader, keeping the Context passed in at construction.
 */
package com.valdaria.weme.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

public abstract class AbResourceLoader {
	private final Context context;

	protected AbResourceLoader(Context context) {
		this.context = context;
	}

	private final InputStream getResourceAsStream(String resourcePath) {
		return getClassLoader().getResourceAsStream(resourcePath);
	}

	protected abstract ClassLoader getClassLoader();

	public final String getString() {
		return null;

	}
	
	public final Drawable getDrawable() {
		return null;

	}

	public final int getColor() {
		return -1;
	}
}
