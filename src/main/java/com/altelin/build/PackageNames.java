package com.altelin.build;

/**
 * The base of the build profiles (MSG, Generic, ...). The profiles declare every name they
 * share themselves, so nothing is added here.
 */
public interface PackageNames {
}
