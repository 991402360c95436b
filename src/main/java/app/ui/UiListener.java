/*
 * Package-private callback for the navigation button click, extended by the help and toggle
 * listener interfaces.
 */
package app.ui;

interface UiListener {
    void onUiAction();
}
