/*
 * Single-method callback interface whose onDismiss takes no arguments and returns nothing.
 */
package com.zendalix.enjoin.dialog;

public interface OnEventPreviewDismissListener
{
    void onDismiss();
}
