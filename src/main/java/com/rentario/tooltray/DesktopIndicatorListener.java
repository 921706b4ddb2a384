/*
 * Receives clicks on a DesktopIndicator; fireClicked calls each registered listener.
 */
package com.rentario.tooltray;

public interface DesktopIndicatorListener
{
    void onDesktopIndicatorClicked(DesktopIndicator source);
}
