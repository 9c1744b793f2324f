package com.selrelio.rediradvertminsdk;

import b.c.a.a_2;
import app.util.internal.h;
import b.f.d;

final class QuestionMarkCheck extends h implements a_2 {
    final StringBuilder builder;

    QuestionMarkCheck(StringBuilder sb) {
        super(0);
        builder = sb;
    }

    @Override
    public Object a() {
        return b();
    }

    public final boolean b() {
        return !d.a((CharSequence) builder, '?', false, 2, (Object) null);
    }
}
