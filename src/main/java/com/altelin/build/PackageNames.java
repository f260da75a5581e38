package com.altelin.build;

/**
 * Base of the build profiles (Generic, MSG, OrientBlackSwan, OxfordFajar).
 */
public interface PackageNames {
}
