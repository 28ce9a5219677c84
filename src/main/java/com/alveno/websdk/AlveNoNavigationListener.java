package com.alveno.websdk;

import com.alveno.websdk.model.AlveNoLocation;

/**
 * Set through AlveNoWebSDK.setNaviNavigationListener; told when the web map ends a navigation.
 */
public interface AlveNoNavigationListener {
    void didFinishNavigation(AlveNoLocation location);
}
