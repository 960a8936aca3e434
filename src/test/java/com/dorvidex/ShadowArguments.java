/*
 * Robolectric shadow that makes Arguments.createMap return a JavaOnlyMap. It applies only where
 * Robolectric is configured with this shadow.
 */
package com.dorvidex;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.WritableMap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The host's maps: a JVM map where React Native would make a native one (its native libraries don't load here). */
@Implements(Arguments.class)
public class ShadowArguments {
    @Implementation
    protected static WritableMap createMap() {
        return new JavaOnlyMap();
    }
}
