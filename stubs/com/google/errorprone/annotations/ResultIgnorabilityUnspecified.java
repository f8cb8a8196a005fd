// Stands in for the ResultIgnorabilityUnspecified marker that Google Play services carries in this
// package (the served error_prone_annotations has no such class).
package com.google.errorprone.annotations;

import java.lang.annotation.Documented;

/** Marks a method whose result callers may or may not use. */
@Documented
public @interface ResultIgnorabilityUnspecified {
}
