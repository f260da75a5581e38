/*
 * An Activity subclass that adds no fields or methods of its own.
 */
package com.altelin.common.app.settings;

import android.app.Activity;

public class ChipUpgradeActivity extends Activity
{

}
