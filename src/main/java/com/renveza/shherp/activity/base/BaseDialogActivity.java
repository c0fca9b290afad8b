package com.renveza.shherp.activity.base;

/**
 * Base of the screens shown as dialogs; the dialog theme is set in the manifest.
 */
public class BaseDialogActivity extends BaseActivity {
}
