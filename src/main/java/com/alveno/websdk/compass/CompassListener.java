package com.alveno.websdk.compass;

/**
 * Receives the heading that Compass computes, at most once every 100 ms.
 */
public interface CompassListener {
    void updateHeading(float heading);
}
