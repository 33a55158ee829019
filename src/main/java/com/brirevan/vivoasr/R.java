package com.brirevan.vivoasr;

public final class R {
    private R() {}
}
