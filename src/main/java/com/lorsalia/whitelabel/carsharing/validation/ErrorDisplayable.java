/*
 * Lets validation code show an error without knowing the widget, as TextViewErrorDisplay does.
 */
package com.lorsalia.whitelabel.carsharing.validation;

public interface ErrorDisplayable {
    void showError();
}
