/*
 * Application class that extends MultiDexApplication and adds no behaviour of its own.
 */
package com.altelin;

import androidx.multidex.MultiDexApplication;

public class AcraApplication extends MultiDexApplication {



}
