package com.quarofen.plateforme.mobile;

public final class R {
    private R() {}
    public static final class xml {
        private xml() {}
        public static int plateforme_mobile_fichiers = 0x7f100004;
    }
}
