// Stand-in for the Readium SDK's native Package (org.readium.sdk.android, not served): the
// reader only keeps a field of this type, so it carries nothing.
package org.readium.sdk.android;

public class Package {
}
