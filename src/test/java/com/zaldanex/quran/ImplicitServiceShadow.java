package com.zaldanex.quran;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/** A device lets apps below targetSdk 21 start services by implicit intents; so does this. */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ImplicitServiceShadow extends ShadowContextImpl {

	@Implementation
	@Override
	protected void validateServiceIntent(Intent service) {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21) {
			super.validateServiceIntent(service);
		}
	}
}
