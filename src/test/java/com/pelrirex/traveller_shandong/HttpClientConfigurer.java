package com.pelrirex.traveller_shandong;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * Test host: the app's org.apache.http classes all come from httpclient, as they all come from one
 * library on a phone. android-all holds an older SSLSocketFactory of that package, and mixed with
 * httpclient's classes it can't open https. Registered in META-INF/services; httpclient comes
 * before android-all on the class path (pom.xml).
 */
public class HttpClientConfigurer extends AndroidConfigurer {

	public HttpClientConfigurer(ShadowProviders shadowProviders) {
		super(shadowProviders);
	}

	@Override
	public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
		super.configure(builder, interceptors);
		builder.doNotAcquirePackage("org.apache.http.");
	}
}
