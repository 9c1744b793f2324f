/*
 * Condition for appendIf that requests a '?' only while the builder contains no '?' anywhere, so
 * this check adds at most one.
 */
package com.selrelio.rediradvertminsdk;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

final class QuestionMarkCheck extends Lambda implements Function0 {
    final StringBuilder builder;

    QuestionMarkCheck(StringBuilder sb) {
        super(0);
        builder = sb;
    }

    @Override
    public Object invoke() {
        return needsQuestionMark();
    }

    public final boolean needsQuestionMark() {
        return !StringsKt.contains((CharSequence) builder, '?', false);
    }
}
