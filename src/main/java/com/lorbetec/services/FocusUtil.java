package com.lorbetec.services;

import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

public class FocusUtil {

    /**
     * Sends a focus event to the container or, failing that, to its first child; nothing happens
     * if neither qualifies.
     */
    public static void focus(ViewGroup container) {
        if (container.isImportantForAccessibility()) {
            // Das Eltern-Layout ist für die Barrierefreiheit relevant, wir können es direkt fokussieren.
            container.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        } else {
            // Sonst das erste Kind fokussieren, sofern es für die Barrierefreiheit relevant ist.
            View firstChild = container.getChildAt(0);
            // getChildAt returns null for an empty container, so the null check covers that case.
            if (firstChild != null && firstChild.isImportantForAccessibility()) {
                firstChild.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
        }
    }
}
