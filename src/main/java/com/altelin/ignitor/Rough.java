/*
 * Declares an empty public class with no fields or methods.
 */
package com.altelin.ignitor;

public class Rough {}
