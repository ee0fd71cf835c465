/*
 * Declares an empty public class with no fields or methods.
 */
package com.melnodex.child.story.request;

public class EmptyHolder {}
