/**
 * Restricts every type in this helper package to use within its own library group.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
package com.obtarel.camera.helper;

import android.support.annotation.RestrictTo;
