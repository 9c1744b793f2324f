/*
 * Condition for appendIf that requests a '&' separator unless the builder currently ends in '&' or
 * '?'.
 */
package com.selrelio.rediradvertminsdk;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

final class AmpersandCheck extends Lambda implements Function0 {
    final StringBuilder builder;

    AmpersandCheck(StringBuilder sb) {
        super(0);
        builder = sb;
    }

    @Override
    public Object invoke() {
        return needsAmpersand();
    }

    public final boolean needsAmpersand() {
        // last throws on an empty builder; buildUrl's '?' step keeps it non-empty.
        return StringsKt.last(builder) != '&' && StringsKt.last(builder) != '?';
    }


}
