package com.selrelio.rediradvertminsdk;

import b.c.a.a_2;
import app.util.internal.h;
import b.f.d;

final class AmpersandCheck extends h implements a_2 {
    final StringBuilder builder;

    AmpersandCheck(StringBuilder sb) {
        super(0);
        builder = sb;
    }

    @Override
    public Object a() {
        return b();
    }

    public final boolean b() {
        return (d.d((CharSequence) builder) == '&' || d.d((CharSequence) builder) == '?') ? false : true;
    }


}
